/* Stand-in for the repository host, not the real one: written from this project's calls. */
package org.alfresco.service.cmr.security;

import java.io.Serializable;
import java.util.Map;

import org.alfresco.service.cmr.repository.NodeRef;
import org.alfresco.service.namespace.QName;

public interface PersonService {
    /** The cm:person whose cm:userName is the given one. */
    NodeRef getPerson(String userName);

    NodeRef createPerson(Map<QName, Serializable> properties);
}
