/* Stand-in for the repository host, not the real one: written from this project's calls. */
package org.alfresco.service.cmr.model;

import org.alfresco.service.cmr.repository.ContentReader;
import org.alfresco.service.cmr.repository.NodeRef;
import org.alfresco.service.namespace.QName;

public interface FileFolderService {
    /** Creates a child named cm:&lt;name&gt; in the parent's cm:contains. */
    FileInfo create(NodeRef parentNodeRef, String name, QName typeQName);

    /** Moves the node under the target folder with the new name. */
    FileInfo move(NodeRef sourceNodeRef, NodeRef targetParentRef, String newName) throws FileNotFoundException;

    ContentReader getReader(NodeRef nodeRef);
}
