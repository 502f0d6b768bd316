/* Stand-in for the repository host, not the real one: written from this project's calls. */
package org.alfresco.service.namespace;

import org.alfresco.error.AlfrescoRuntimeException;

public class InvalidQNameException extends AlfrescoRuntimeException {
    public InvalidQNameException(String message) {
        super(message);
    }
}
