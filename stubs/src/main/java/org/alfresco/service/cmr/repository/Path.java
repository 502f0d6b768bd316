/* Stand-in for the repository host, not the real one: written from this project's calls. */
package org.alfresco.service.cmr.repository;

import java.util.List;
import java.util.stream.Collectors;

import org.alfresco.model.ContentModel;
import org.alfresco.service.cmr.security.PermissionService;
import org.alfresco.service.namespace.NamespacePrefixResolver;

/** The primary associations from the store root down to a node. */
public final class Path {
    private final List<ChildAssociationRef> elements;

    public Path(List<ChildAssociationRef> elements) {
        this.elements = elements;
    }

    public List<ChildAssociationRef> getElements() {
        return elements;
    }

    /** The association names from the root, such as "/app:company_home/cm:Finance". */
    public String toPrefixString(NamespacePrefixResolver resolver) {
        return elements.stream().map(e -> "/" + e.getQName().toPrefixString(resolver)).collect(Collectors.joining());
    }

    /** The names of the node's ancestors below the root, not of the node: "/Company Home/Finance". */
    public String toDisplayPath(NodeService nodeService, PermissionService permissionService) {
        return elements.stream().skip(1).map(e -> "/" + nodeService.getProperty(e.getParentRef(), ContentModel.PROP_NAME))
            .collect(Collectors.joining());
    }
}
