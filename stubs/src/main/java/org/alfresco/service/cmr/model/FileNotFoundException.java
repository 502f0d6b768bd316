/* Stand-in for the repository host, not the real one: written from this project's calls. */
package org.alfresco.service.cmr.model;

import org.alfresco.service.cmr.repository.NodeRef;

public class FileNotFoundException extends Exception {
    public FileNotFoundException(NodeRef nodeRef) {
        super("No such file or folder: " + nodeRef);
    }
}
