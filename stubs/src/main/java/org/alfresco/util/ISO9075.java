/* Stand-in for the repository host, not the real one: written from this project's calls. */
package org.alfresco.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Escapes the characters that may not stand in an XML name as _xHHHH_, as search paths need. */
public final class ISO9075 {
    private static final Pattern ESCAPED = Pattern.compile("_x([0-9A-Fa-f]{4})_");

    private ISO9075() {
    }

    public static String encode(String s) {
        StringBuilder out = new StringBuilder();
        for (char c : s.toCharArray()) {
            boolean plain = Character.isLetterOrDigit(c) || c == '.' || c == '-' || c == '_';
            out.append(plain ? String.valueOf(c) : String.format("_x%04X_", (int) c));
        }
        return out.toString();
    }

    public static String decode(String s) {
        Matcher m = ESCAPED.matcher(s);
        StringBuilder out = new StringBuilder();
        while (m.find()) {
            m.appendReplacement(out, Matcher.quoteReplacement(String.valueOf((char) Integer.parseInt(m.group(1), 16))));
        }
        return m.appendTail(out).toString();
    }
}
