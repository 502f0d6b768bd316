/* Stand-in for the repository host, not the real one: written from this project's calls. */
package org.alfresco.service.cmr.repository;

import org.alfresco.error.AlfrescoRuntimeException;

public class InvalidNodeRefException extends AlfrescoRuntimeException {
    public InvalidNodeRefException(NodeRef nodeRef) {
        super("Node does not exist: " + nodeRef);
    }
}
