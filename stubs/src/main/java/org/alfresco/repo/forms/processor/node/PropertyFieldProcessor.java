/* Stand-in for the repository host, not the real one: written from this project's calls. */
package org.alfresco.repo.forms.processor.node;

import org.alfresco.repo.forms.Field;
import org.alfresco.service.cmr.dictionary.DictionaryService;
import org.alfresco.service.namespace.NamespaceService;
import org.alfresco.service.namespace.QName;

public class PropertyFieldProcessor {
    private final NamespaceService namespaceService;

    public PropertyFieldProcessor(NamespaceService namespaceService, DictionaryService dictionaryService) {
        this.namespaceService = namespaceService;
    }

    /** The field of a property that the item defines, named "p:name" with data key "prop_p_name"; else null. */
    public Field generateField(String fieldName, ContentModelItemData<?> itemData) {
        QName name = QName.createQName(fieldName, namespaceService);
        if (itemData.getPropertyDefinition(name) == null) {
            return null;
        }
        String prefixed = name.toPrefixString(namespaceService);
        return new Field(prefixed, "prop_" + prefixed.replace(':', '_'), getValue(name, itemData));
    }

    public Object getValue(QName name, ContentModelItemData<?> itemData) {
        return itemData.getPropertyValue(name);
    }
}
