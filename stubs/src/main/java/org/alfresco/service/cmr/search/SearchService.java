/* Stand-in for the repository host, not the real one: written from this project's calls. */
package org.alfresco.service.cmr.search;

import org.alfresco.service.cmr.repository.StoreRef;

public interface SearchService {
    String LANGUAGE_LUCENE = "lucene";
    String LANGUAGE_FTS_ALFRESCO = "fts-alfresco";

    ResultSet query(StoreRef store, String language, String query);
}
