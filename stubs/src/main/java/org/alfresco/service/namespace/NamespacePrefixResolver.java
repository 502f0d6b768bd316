/* Stand-in for the repository host, not the real one: written from this project's calls. */
package org.alfresco.service.namespace;

import java.util.Collection;

public interface NamespacePrefixResolver {
    /** @throws NamespaceException for a prefix that no model declares */
    String getNamespaceURI(String prefix);

    Collection<String> getPrefixes(String namespaceURI);
}
