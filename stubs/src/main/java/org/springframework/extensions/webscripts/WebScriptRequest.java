/* Stand-in for the repository host, not the real one: written from this project's calls. */
package org.springframework.extensions.webscripts;

public interface WebScriptRequest {
    /** The query string's parameter, URL-decoded, or null. */
    String getParameter(String name);

    String getQueryString();
}
