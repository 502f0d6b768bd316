/* Stand-in for the repository host, not the real one: written from this project's calls. */
package org.alfresco.repo.forms.processor.node;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.alfresco.repo.forms.Field;
import org.alfresco.repo.forms.processor.FieldProcessorRegistry;
import org.alfresco.repo.forms.processor.FormCreationData;
import org.alfresco.service.namespace.NamespaceService;

/** Builds a field for each property that the item defines, less the ignored ones. */
public class DefaultFieldBuilder {
    private final FormCreationData data;
    private final FieldProcessorRegistry registry;
    private final NamespaceService namespaceService;
    private final List<String> ignoredFields;

    public DefaultFieldBuilder(FormCreationData data, FieldProcessorRegistry registry, NamespaceService namespaceService,
                               List<String> ignoredFields) {
        this.data = data;
        this.registry = registry;
        this.namespaceService = namespaceService;
        this.ignoredFields = ignoredFields;
    }

    public List<Field> buildDefaultFields() {
        ContentModelItemData<?> itemData = (ContentModelItemData<?>) data.getItemData();
        return itemData.getAllPropertyDefinitionNames().stream().map(name -> name.toPrefixString(namespaceService))
            .filter(name -> !ignoredFields.contains(name)).map(name -> registry.buildField(name, data))
            .filter(Objects::nonNull).collect(Collectors.toList());
    }
}
