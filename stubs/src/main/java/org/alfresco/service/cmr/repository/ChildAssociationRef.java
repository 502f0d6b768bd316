/* Stand-in for the repository host, not the real one: written from this project's calls. */
package org.alfresco.service.cmr.repository;

import java.util.Objects;

import org.alfresco.service.namespace.QName;

/**
 * Holds no primary flag or sibling index, unlike the Alfresco class, which has isPrimary and
 * getNthSibling.
 */
public final class ChildAssociationRef {
    private final QName typeQName;
    private final NodeRef parentRef;
    private final QName qName;
    private final NodeRef childRef;

    public ChildAssociationRef(QName typeQName, NodeRef parentRef, QName qName, NodeRef childRef) {
        this.typeQName = typeQName;
        this.parentRef = parentRef;
        this.qName = qName;
        this.childRef = childRef;
    }

    public QName getTypeQName() {
        return typeQName;
    }

    public NodeRef getParentRef() {
        return parentRef;
    }

    public QName getQName() {
        return qName;
    }

    public NodeRef getChildRef() {
        return childRef;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ChildAssociationRef)) {
            return false;
        }
        ChildAssociationRef other = (ChildAssociationRef) o;
        return Objects.equals(typeQName, other.typeQName) && Objects.equals(parentRef, other.parentRef)
            && Objects.equals(qName, other.qName) && Objects.equals(childRef, other.childRef);
    }

    @Override
    public int hashCode() {
        return Objects.hash(typeQName, parentRef, qName, childRef);
    }
}
