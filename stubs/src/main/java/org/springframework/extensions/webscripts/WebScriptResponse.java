/* Stand-in for the repository host, not the real one: written from this project's calls. */
package org.springframework.extensions.webscripts;

import java.io.IOException;
import java.io.Writer;

public interface WebScriptResponse {
    void setStatus(int status);

    Writer getWriter() throws IOException;
}
