/* Stand-in for the repository host, not the real one: written from this project's calls. */
package org.alfresco.service.cmr.dictionary;

import org.alfresco.service.namespace.QName;

public interface DictionaryService {
    /** A type or an aspect, or null. */
    ClassDefinition getClass(QName name);

    /** An aspect, or null. */
    AspectDefinition getAspect(QName name);

    /** Whether the class is the other one or below it. */
    boolean isSubClass(QName className, QName ofClassName);
}
