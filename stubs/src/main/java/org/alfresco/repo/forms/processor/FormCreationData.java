/* Stand-in for the repository host, not the real one: written from this project's calls. */
package org.alfresco.repo.forms.processor;

public interface FormCreationData {
    Object getItemData();
}
