/* Stand-in for the repository host, not the real one: written from this project's calls. */
package org.alfresco.repo.node;

import org.alfresco.service.namespace.QName;

/** The policies that the node service fires; a behaviour's method takes the arguments named here. */
public interface NodeServicePolicies {
    String POLICY_URI = "http://www.alfresco.org";

    /** onCreateNode(ChildAssociationRef childAssocRef) */
    interface OnCreateNodePolicy {
        QName QNAME = QName.createQName(POLICY_URI, "onCreateNode");
    }

    /** onUpdateNode(NodeRef nodeRef) */
    interface OnUpdateNodePolicy {
        QName QNAME = QName.createQName(POLICY_URI, "onUpdateNode");
    }

    /** onUpdateProperties(NodeRef nodeRef, Map before, Map after) */
    interface OnUpdatePropertiesPolicy {
        QName QNAME = QName.createQName(POLICY_URI, "onUpdateProperties");
    }
}
