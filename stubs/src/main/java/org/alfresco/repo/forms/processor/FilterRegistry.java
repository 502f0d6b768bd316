/* Stand-in for the repository host, not the real one: written from this project's calls. */
package org.alfresco.repo.forms.processor;

import java.util.ArrayList;
import java.util.List;

public class FilterRegistry<ItemType, PersistType> {
    private final List<Filter<ItemType, PersistType>> filters = new ArrayList<>();

    public List<Filter<ItemType, PersistType>> getFilters() {
        return filters;
    }
}
