/* Stand-in for the repository host, not the real one: written from this project's calls. */
package org.springframework.extensions.webscripts;

import java.io.IOException;

/** A web script that writes its own answer; the container finds it by its descriptor's bean name. */
public abstract class AbstractWebScript {
    public abstract void execute(WebScriptRequest req, WebScriptResponse res) throws IOException;
}
