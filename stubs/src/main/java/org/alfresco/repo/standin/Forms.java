/* Stand-in for the repository host, not the real one: written from this project's calls. */
package org.alfresco.repo.standin;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.alfresco.repo.forms.Form;
import org.alfresco.repo.forms.FormData;
import org.alfresco.repo.forms.FormNotFoundException;
import org.alfresco.repo.forms.FormService;
import org.alfresco.repo.forms.Item;
import org.alfresco.repo.forms.processor.FormProcessor;

/** The form service: it hands each item to the processor registered for the item's kind. */
public class Forms implements FormService {
    private final Map<String, FormProcessor> processors = new HashMap<>();

    public void addProcessor(String kind, FormProcessor processor) {
        processors.put(kind, processor);
    }

    private FormProcessor processor(Item item) {
        FormProcessor processor = processors.get(item.getKind());
        if (processor == null) {
            throw new FormNotFoundException(item, null);
        }
        return processor;
    }

    @Override
    public Form getForm(Item item) {
        return getForm(item, null);
    }

    @Override
    public Form getForm(Item item, List<String> fields) {
        return processor(item).generate(item, fields, null, null);
    }

    @Override
    public Object saveForm(Item item, FormData data) {
        return processor(item).persist(item, data);
    }
}
