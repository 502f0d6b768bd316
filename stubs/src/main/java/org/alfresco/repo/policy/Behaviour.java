/* Stand-in for the repository host, not the real one: written from this project's calls. */
package org.alfresco.repo.policy;

public interface Behaviour {
    enum NotificationFrequency {
        /** Once, when the unit of work ends, for each distinct call. */
        TRANSACTION_COMMIT
    }

    void invoke(Object... args);
}
