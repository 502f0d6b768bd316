/* Stand-in for the repository host, not the real one: written from this project's calls. */
package org.alfresco.repo.policy;

import org.alfresco.service.namespace.QName;

public interface PolicyComponent {
    /** Binds the behaviour to the policy for the class and every class below it. */
    void bindClassBehaviour(QName policy, QName classRef, Behaviour behaviour);
}
