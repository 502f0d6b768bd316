/* Stand-in for the repository host, not the real one: written from this project's calls. */
package org.alfresco.repo.forms.processor;

import org.alfresco.repo.forms.Field;
import org.alfresco.repo.forms.processor.node.ContentModelItemData;
import org.alfresco.repo.forms.processor.node.PropertyFieldProcessor;
import org.alfresco.service.cmr.dictionary.DictionaryService;
import org.alfresco.service.namespace.NamespaceService;

/** Builds a named field of an item; properties are the only fields that this host builds. */
public class FieldProcessorRegistry {
    private final PropertyFieldProcessor properties;

    public FieldProcessorRegistry(NamespaceService namespaceService, DictionaryService dictionaryService) {
        this.properties = new PropertyFieldProcessor(namespaceService, dictionaryService);
    }

    /** The field for a name such as "cm:title" or "prop:cm:title", or null when the item has none. */
    public Field buildField(String fieldName, FormCreationData data) {
        return properties.generateField(fieldName.replaceFirst("^prop:", ""), (ContentModelItemData<?>) data.getItemData());
    }
}
