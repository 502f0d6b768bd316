/* Stand-in for the repository host, not the real one: written from this project's calls. */
package org.alfresco.service;

import org.alfresco.service.cmr.dictionary.DictionaryService;
import org.alfresco.service.cmr.model.FileFolderService;
import org.alfresco.service.cmr.repository.NodeService;
import org.alfresco.service.cmr.search.SearchService;
import org.alfresco.service.cmr.security.PermissionService;
import org.alfresco.service.namespace.NamespaceService;

public interface ServiceRegistry {
    NodeService getNodeService();

    FileFolderService getFileFolderService();

    SearchService getSearchService();

    PermissionService getPermissionService();

    DictionaryService getDictionaryService();

    NamespaceService getNamespaceService();
}
