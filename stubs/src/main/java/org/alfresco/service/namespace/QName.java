/* Stand-in for the repository host, not the real one: written from this project's calls. */
package org.alfresco.service.namespace;

import java.io.Serializable;
import java.util.Collection;

/** A name in a namespace. It keeps the prefix it was made with, which plays no part in equality. */
public final class QName implements Serializable {
    private final String prefix;
    private final String namespaceURI;
    private final String localName;

    private QName(String prefix, String namespaceURI, String localName) {
        this.prefix = prefix;
        this.namespaceURI = namespaceURI;
        this.localName = localName;
    }

    public static QName createQName(String namespaceURI, String localName) {
        // The local name is not checked in this stub, so an empty or null one still makes a QName,
        // while the repository's QName throws InvalidQNameException for it.
        return new QName(null, namespaceURI, localName);
    }

    public static QName createQName(String prefix, String namespaceURI, String localName) {
        return new QName(prefix, namespaceURI, localName);
    }

    /** Reads the "{uri}local" form. */
    public static QName createQName(String qname) {
        int end = qname.indexOf('}');
        if (!qname.startsWith("{") || end < 0 || end == qname.length() - 1) {
            throw new InvalidQNameException("Not a valid QName: " + qname);
        }
        return new QName(null, qname.substring(1, end), qname.substring(end + 1));
    }

    /** Reads the "prefix:local" form. */
    public static QName createQName(String qname, NamespacePrefixResolver resolver) {
        int colon = qname.indexOf(':');
        String prefix = colon < 0 ? "" : qname.substring(0, colon);
        String localName = qname.substring(colon + 1);
        if (localName.isEmpty()) {
            throw new InvalidQNameException("Not a valid QName: " + qname);
        }
        return new QName(prefix, resolver.getNamespaceURI(prefix), localName);
    }

    public static String createValidLocalName(String name) {
        return name.replaceAll("[:/{}\\\\]", "_");
    }

    public String getLocalName() {
        return localName;
    }

    public String toPrefixString() {
        return prefix == null ? toString() : prefix + ":" + localName;
    }

    public String toPrefixString(NamespacePrefixResolver resolver) {
        Collection<String> prefixes = resolver.getPrefixes(namespaceURI);
        if (prefixes.isEmpty()) {
            throw new NamespaceException("No prefix for namespace " + namespaceURI);
        }
        return prefixes.iterator().next() + ":" + localName;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof QName && ((QName) o).namespaceURI.equals(namespaceURI) && ((QName) o).localName.equals(localName);
    }

    @Override
    public int hashCode() {
        return namespaceURI.hashCode() * 31 + localName.hashCode();
    }

    @Override
    public String toString() {
        return "{" + namespaceURI + "}" + localName;
    }
}
