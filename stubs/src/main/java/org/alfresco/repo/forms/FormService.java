/* Stand-in for the repository host, not the real one: written from this project's calls. */
package org.alfresco.repo.forms;

import java.util.List;

public interface FormService {
    /** The form with a field for each of the item's properties. */
    Form getForm(Item item);

    /** The form with just the named fields. */
    Form getForm(Item item, List<String> fields);

    /** Persists the data through the item's processor and returns what it made. */
    Object saveForm(Item item, FormData data);
}
