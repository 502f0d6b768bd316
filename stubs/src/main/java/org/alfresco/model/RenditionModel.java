/* Stand-in for the repository host, not the real one: written from this project's calls. */
package org.alfresco.model;

import org.alfresco.service.namespace.QName;

public interface RenditionModel {
    QName ASSOC_RENDITION = QName.createQName("rn", "http://www.alfresco.org/model/rendition/1.0", "rendition");
}
