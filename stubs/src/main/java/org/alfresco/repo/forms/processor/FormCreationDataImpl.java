/* Stand-in for the repository host, not the real one: written from this project's calls. */
package org.alfresco.repo.forms.processor;

import java.util.List;
import java.util.Map;

public class FormCreationDataImpl implements FormCreationData {
    private final Object itemData;

    public FormCreationDataImpl(Object itemData, List<String> forcedFields, Map<String, Object> context) {
        this.itemData = itemData;
    }

    @Override
    public Object getItemData() {
        return itemData;
    }
}
