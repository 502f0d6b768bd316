/* Stand-in for the repository host, not the real one: written from this project's calls. */
package org.alfresco.service.cmr.dictionary;

import org.alfresco.service.namespace.QName;

public interface PropertyDefinition {
    QName getName();

    /** The data type, such as d:text or d:date. */
    QName getDataType();
}
