/* Stand-in for the repository host, not the real one: written from this project's calls. */
package org.alfresco.repo.forms.processor;

import java.util.List;
import java.util.Map;

import org.alfresco.repo.forms.Form;
import org.alfresco.repo.forms.FormData;
import org.alfresco.repo.forms.Item;

public interface FormProcessor {
    Form generate(Item item, List<String> fields, List<String> forcedFields, Map<String, Object> context);

    Object persist(Item item, FormData data);
}
