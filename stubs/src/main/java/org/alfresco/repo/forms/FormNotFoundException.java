/* Stand-in for the repository host, not the real one: written from this project's calls. */
package org.alfresco.repo.forms;

public class FormNotFoundException extends FormException {
    public FormNotFoundException(Item item, Throwable cause) {
        super("No form for " + item, cause);
    }
}
