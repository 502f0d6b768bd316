/* Stand-in for the repository host, not the real one: written from this project's calls. */
package org.alfresco.repo.forms;

import org.alfresco.error.AlfrescoRuntimeException;

public class FormException extends AlfrescoRuntimeException {
    public FormException(String message) {
        super(message);
    }

    public FormException(String message, Throwable cause) {
        super(message, cause);
    }
}
