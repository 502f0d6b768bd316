/* Stand-in for the repository host, not the real one: written from this project's calls. */
package org.alfresco.service.cmr.dictionary;

import java.util.Map;
import java.util.Set;

import org.alfresco.service.namespace.QName;

public interface ClassDefinition {
    QName getName();

    boolean isAspect();

    Map<QName, PropertyDefinition> getProperties();

    Map<QName, AssociationDefinition> getAssociations();

    Set<QName> getDefaultAspectNames();
}
