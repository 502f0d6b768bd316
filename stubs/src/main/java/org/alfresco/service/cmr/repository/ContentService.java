/* Stand-in for the repository host, not the real one: written from this project's calls. */
package org.alfresco.service.cmr.repository;

import org.alfresco.service.namespace.QName;

public interface ContentService {
    ContentWriter getWriter(NodeRef nodeRef, QName propertyQName, boolean update);
}
