/* Stand-in for the repository host, not the real one: written from this project's calls. */
package org.alfresco.service.cmr.repository;

import java.io.Serializable;

/** A node's address, "protocol://store/id"; two refs are equal when their strings are. */
public final class NodeRef implements Serializable {
    private final String ref;

    public NodeRef(String ref) {
        this.ref = ref;
    }

    public NodeRef(StoreRef store, String id) {
        this(store + "/" + id);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof NodeRef && ((NodeRef) o).ref.equals(ref);
    }

    @Override
    public int hashCode() {
        return ref.hashCode();
    }

    @Override
    public String toString() {
        return ref;
    }
}
