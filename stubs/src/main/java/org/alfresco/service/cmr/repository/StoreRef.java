/* Stand-in for the repository host, not the real one: written from this project's calls. */
package org.alfresco.service.cmr.repository;

public final class StoreRef {
    public static final StoreRef STORE_REF_WORKSPACE_SPACESSTORE = new StoreRef("workspace", "SpacesStore");

    private final String protocol;
    private final String identifier;

    public StoreRef(String protocol, String identifier) {
        this.protocol = protocol;
        this.identifier = identifier;
    }

    @Override
    public String toString() {
        return protocol + "://" + identifier;
    }
}
