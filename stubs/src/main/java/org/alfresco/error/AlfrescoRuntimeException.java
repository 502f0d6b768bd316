/* Stand-in for the repository host, not the real one: written from this project's calls. */
package org.alfresco.error;

public class AlfrescoRuntimeException extends RuntimeException {
    public AlfrescoRuntimeException(String message) {
        super(message);
    }

    public AlfrescoRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }
}
