/* Stand-in for the repository host, not the real one: written from this project's calls. */
package org.alfresco.service.cmr.search;

import java.util.List;

import org.alfresco.service.cmr.repository.NodeRef;

public interface ResultSet {
    int length();

    NodeRef getNodeRef(int n);

    List<NodeRef> getNodeRefs();

    void close();
}
