/* Stand-in for the repository host, not the real one: written from this project's calls. */
package org.alfresco.repo.forms.processor;

import java.util.List;
import java.util.Map;

import org.alfresco.repo.forms.Form;

/** Sees a form before and after its processor builds it. */
public interface Filter<ItemType, PersistType> {
    void beforeGenerate(ItemType item, List<String> fields, List<String> forcedFields, Form form, Map<String, Object> context);

    void afterGenerate(ItemType item, List<String> fields, List<String> forcedFields, Form form, Map<String, Object> context);
}
