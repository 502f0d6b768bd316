/* Stand-in for the repository host, not the real one: written from this project's calls. */
package org.alfresco.service.cmr.repository;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.alfresco.service.namespace.QName;

public interface NodeService {
    boolean exists(NodeRef nodeRef);

    ChildAssociationRef createNode(NodeRef parentRef, QName assocTypeQName, QName assocQName, QName nodeTypeQName,
                                   Map<QName, Serializable> properties);

    QName getType(NodeRef nodeRef);

    Path getPath(NodeRef nodeRef);

    ChildAssociationRef getPrimaryParent(NodeRef nodeRef);

    List<ChildAssociationRef> getChildAssocs(NodeRef nodeRef);

    /** The child whose cm:name equals the name, ignoring case, or null. */
    NodeRef getChildByName(NodeRef nodeRef, QName assocTypeQName, String childName);

    Serializable getProperty(NodeRef nodeRef, QName qname);

    Map<QName, Serializable> getProperties(NodeRef nodeRef);

    void setProperty(NodeRef nodeRef, QName qname, Serializable value);

    /** Replaces all of the node's properties. */
    void setProperties(NodeRef nodeRef, Map<QName, Serializable> properties);

    void removeProperty(NodeRef nodeRef, QName qname);

    boolean hasAspect(NodeRef nodeRef, QName aspectTypeQName);

    Set<QName> getAspects(NodeRef nodeRef);

    /** Removes the aspect and the properties that it defines. */
    void removeAspect(NodeRef nodeRef, QName aspectTypeQName);
}
