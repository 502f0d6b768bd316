/* Stand-in for the repository host, not the real one: written from this project's calls. */
package org.alfresco.service.cmr.security;

public interface AuthenticationService {
    /** The user that the current unit of work runs as. */
    String getCurrentUserName();
}
