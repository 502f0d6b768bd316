/* Stand-in for the repository host, not the real one: written from this project's calls. */
package org.alfresco.util;

import java.util.UUID;

public final class GUID {
    private GUID() {
    }

    public static String generate() {
        return UUID.randomUUID().toString();
    }
}
