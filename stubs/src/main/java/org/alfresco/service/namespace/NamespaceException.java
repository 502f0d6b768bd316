/* Stand-in for the repository host, not the real one: written from this project's calls. */
package org.alfresco.service.namespace;

import org.alfresco.error.AlfrescoRuntimeException;

public class NamespaceException extends AlfrescoRuntimeException {
    public NamespaceException(String message) {
        super(message);
    }
}
