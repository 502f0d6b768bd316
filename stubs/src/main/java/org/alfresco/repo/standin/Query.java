/* Stand-in for the repository host, not the real one: written from this project's calls. */
package org.alfresco.repo.standin;

import java.io.Serializable;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.alfresco.error.AlfrescoRuntimeException;
import org.alfresco.service.cmr.repository.ChildAssociationRef;
import org.alfresco.service.cmr.repository.NodeRef;
import org.alfresco.service.cmr.repository.NodeService;
import org.alfresco.service.namespace.QName;
import org.alfresco.util.ISO9075;

/**
 * Reads a query into a test on nodes. Terms: PATH:"/p:a/p:b" (exact; "/*" for the children, "//*"
 * for all below), TYPE:"p:t" (that type or below), p:prop:"value" (equal, ignoring case) and
 * p:prop:[MIN TO NOW] (a date range; MIN, MAX, NOW or an ISO date at either end), joined by AND
 * and OR in any case, AND binding tighter, with parentheses.
 */
final class Query {
    private final String text;
    private final NodeService nodes;
    private final Dictionary dictionary;
    private int pos;

    Query(String text, NodeService nodes, Dictionary dictionary) {
        this.text = text;
        this.nodes = nodes;
        this.dictionary = dictionary;
    }

    Predicate<NodeRef> parse() {
        Predicate<NodeRef> p = or();
        if (skipSpace() < text.length()) {
            throw error();
        }
        return p;
    }

    private Predicate<NodeRef> or() {
        Predicate<NodeRef> p = and();
        while (word("OR")) {
            p = p.or(and());
        }
        return p;
    }

    private Predicate<NodeRef> and() {
        Predicate<NodeRef> p = term();
        while (word("AND")) {
            p = p.and(term());
        }
        return p;
    }

    private int skipSpace() {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
            pos++;
        }
        return pos;
    }

    /** Takes the word when it stands next, followed by a space or a parenthesis. */
    private boolean word(String w) {
        int end = skipSpace() + w.length();
        if (text.regionMatches(true, pos, w, 0, w.length()) && end < text.length()
            && (Character.isWhitespace(text.charAt(end)) || text.charAt(end) == '(')) {
            pos = end;
            return true;
        }
        return false;
    }

    private AlfrescoRuntimeException error() {
        return new AlfrescoRuntimeException("Can't read the query at " + pos + ": " + text);
    }

    private Predicate<NodeRef> term() {
        if (skipSpace() < text.length() && text.charAt(pos) == '(') {
            pos++;
            Predicate<NodeRef> p = or();
            if (skipSpace() >= text.length() || text.charAt(pos) != ')') {
                throw error();
            }
            pos++;
            return p;
        }
        int quote = text.indexOf(":\"", pos);
        int range = text.indexOf(":[", pos);
        int colon = quote < 0 || (range >= 0 && range < quote) ? range : quote;
        // A term that is not field:"…" or field:[…] is rejected, whereas Alfresco's query language
        // also accepts bare words, NOT, wildcards and other forms.
        if (colon < 0) {
            throw error();
        }
        String field = text.substring(pos, colon);
        char close = text.charAt(colon + 1) == '"' ? '"' : ']';
        int end = text.indexOf(close, colon + 2);
        if (end < 0) {
            throw error();
        }
        String value = text.substring(colon + 2, end);
        pos = end + 1;
        if (close == ']') {
            return dateRange(QName.createQName(field, dictionary), value.split("\\s+TO\\s+"));
        }
        if (field.equals("PATH")) {
            return path(value);
        }
        if (field.equals("TYPE")) {
            QName type = QName.createQName(value, dictionary);
            return ref -> dictionary.isSubClass(nodes.getType(ref), type);
        }
        // The whole value must equal the text, ignoring case, whereas Alfresco's full-text search
        // tokenizes text properties and finds the phrase within a value.
        QName property = QName.createQName(field, dictionary);
        return ref -> {
            Serializable v = nodes.getProperty(ref, property);
            return v != null && v.toString().equalsIgnoreCase(value);
        };
    }

    private Predicate<NodeRef> path(String value) {
        boolean all = value.endsWith("//*");
        boolean children = !all && value.endsWith("/*");
        String base = all ? value.substring(0, value.length() - 3) : children ? value.substring(0, value.length() - 2) : value;
        List<QName> wanted = Arrays.stream(base.split("/")).filter(s -> !s.isEmpty())
            .map(s -> QName.createQName(ISO9075.decode(s), dictionary)).collect(Collectors.toList());
        return ref -> {
            List<QName> path = nodes.getPath(ref).getElements().stream().map(ChildAssociationRef::getQName)
                .collect(Collectors.toList());
            int extra = path.size() - wanted.size();
            boolean depth = all ? extra > 0 : children ? extra == 1 : extra == 0;
            return depth && path.subList(0, wanted.size()).equals(wanted);
        };
    }

    private Predicate<NodeRef> dateRange(QName property, String[] bounds) {
        if (bounds.length != 2) {
            throw error();
        }
        Date from = date(bounds[0].trim());
        Date to = date(bounds[1].trim());
        return ref -> {
            Serializable v = nodes.getProperty(ref, property);
            return v instanceof Date && (from == null || !((Date) v).before(from)) && (to == null || !((Date) v).after(to));
        };
    }

    private static Date date(String bound) {
        switch (bound.toUpperCase()) {
            case "MIN":
            case "MAX":
                return null;
            case "NOW":
                return new Date();
            default:
                return bound.contains("T") ? Date.from(Instant.parse(bound))
                    : Date.from(LocalDate.parse(bound).atStartOfDay(ZoneId.systemDefault()).toInstant());
        }
    }
}
