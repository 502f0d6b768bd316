/* Stand-in for the repository host, not the real one: written from this project's calls. */
package org.alfresco.service.cmr.security;

/** Read rights on the path are not checked here: every user may read every node. */
public interface PermissionService {
}
