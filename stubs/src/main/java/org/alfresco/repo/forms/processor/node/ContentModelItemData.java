/* Stand-in for the repository host, not the real one: written from this project's calls. */
package org.alfresco.repo.forms.processor.node;

import java.io.Serializable;
import java.util.Map;
import java.util.Set;

import org.alfresco.service.cmr.dictionary.AssociationDefinition;
import org.alfresco.service.cmr.dictionary.PropertyDefinition;
import org.alfresco.service.namespace.QName;

/** An item with its property definitions and, where it has them, its property values. */
public class ContentModelItemData<ItemType> {
    private final Map<QName, PropertyDefinition> propDefs;
    private final Map<QName, Serializable> propValues;

    public ContentModelItemData(ItemType item, Map<QName, PropertyDefinition> propDefs,
                                Map<QName, AssociationDefinition> assocDefs, Map<QName, Serializable> propValues,
                                Map<QName, Serializable> assocValues, Map<String, Object> transientValues) {
        this.propDefs = propDefs;
        this.propValues = propValues;
    }

    public Set<QName> getAllPropertyDefinitionNames() {
        return propDefs.keySet();
    }

    public PropertyDefinition getPropertyDefinition(QName name) {
        return propDefs.get(name);
    }

    public Object getPropertyValue(QName name) {
        return propValues == null ? null : propValues.get(name);
    }
}
