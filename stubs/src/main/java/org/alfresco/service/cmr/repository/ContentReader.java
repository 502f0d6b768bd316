/* Stand-in for the repository host, not the real one: written from this project's calls. */
package org.alfresco.service.cmr.repository;

public interface ContentReader {
    String getContentString();
}
