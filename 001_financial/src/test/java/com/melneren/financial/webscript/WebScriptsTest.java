/*
 * Drives the module's web scripts through the WebScripts bean. That bean takes an HTTP method, a
 * URL with query string and a user name, and returns a status and a body. The tests cover the
 * document lifecycle script, the drop-down options script, the current user's profile and the
 * logging script. Folders, documents and people come from RepositoryTest's helpers, and the
 * lifecycle and profile tests also check the stored properties.
 */
package com.melneren.financial.webscript;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.Serializable;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.alfresco.model.ContentModel;
import org.alfresco.repo.standin.WebScripts;
import org.alfresco.service.cmr.repository.NodeRef;
import org.alfresco.service.namespace.QName;
import org.junit.jupiter.api.Test;

import com.melneren.financial.RepositoryTest;

class WebScriptsTest extends RepositoryTest {
    private static final String LIFECYCLE = "/financial/documentLifeCycle";
    private static final String OPTIONS = "/financial/queryDropDownOptionsFromRepo";

    /** Calls the web script by method and URL, with the parameters as name and value pairs. */
    private WebScripts.Response call(String method, String url, String... params) {
        // The first pair is joined with '?' and the rest with '&'. Only values are URL-encoded, in
        // UTF-8, so a node ref's "://" arrives intact. An odd number of params throws on params[i
        // + 1].
        StringBuilder u = new StringBuilder(url);
        for (int i = 0; i < params.length; i += 2) {
            u.append(i == 0 ? '?' : '&').append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], StandardCharsets.UTF_8));
        }
        return context.getBean(WebScripts.class).execute(method, u.toString(), USER);
    }

    /**
     * Fails the test unless the script answered 200, and then returns only the body.
     */
    private String options(String... params) {
        WebScripts.Response r = call("GET", OPTIONS, params);
        assertEquals(200, r.status);
        return r.body;
    }

    private NodeRef person(String userName, String firstName, String lastName) {
        // Map.of is immutable and rejects nulls, so it is copied into a HashMap. A null name is
        // then simply left out.
        Map<QName, Serializable> props = new HashMap<>(Map.of(ContentModel.PROP_USERNAME, userName));
        if (firstName != null) {
            props.put(ContentModel.PROP_FIRSTNAME, firstName);
        }
        if (lastName != null) {
            props.put(ContentModel.PROP_LASTNAME, lastName);
        }
        return store.createPerson(props);
    }

    @Test
    void lifecycleStepsThroughTheStatesAndStopsAtBothEnds() {
        String doc = document(folder(null, "Legal"), "a.pdf", "tyt:legal", null).toString();
        NodeRef ref = new NodeRef(doc);
        // attach adds ent:documentLifecycle, starts it at Draft and answers "SUCCESS!".
        WebScripts.Response r = call("POST", LIFECYCLE, "nodeRef", doc, "action", "attach");
        assertEquals("SUCCESS!", r.body);
        assertTrue(store.hasAspect(ref, q("ent:documentLifecycle")));
        assertEquals("Draft", store.getProperty(ref, q("ent:documentState")));
        // Draft is the lowest state, so a demote leaves it unchanged.
        call("POST", LIFECYCLE, "nodeRef", doc, "action", "demote");
        assertEquals("Draft", store.getProperty(ref, q("ent:documentState")));
        // Six promotes from Draft must leave the state at Final, the top state.
        for (int i = 0; i < 6; i++) {
            call("POST", LIFECYCLE, "nodeRef", doc, "action", "promote");
        }
        assertEquals("Final", store.getProperty(ref, q("ent:documentState")));
        // One demote from Final gives Reviewed 3 and records Demoted in tyt:documentLastAction.
        call("POST", LIFECYCLE, "nodeRef", doc, "action", "demote");
        assertEquals("Reviewed 3", store.getProperty(ref, q("ent:documentState")));
        assertEquals("Demoted", store.getProperty(ref, q("tyt:documentLastAction")));
        // detach removes the aspect, and its two properties then read as null.
        call("POST", LIFECYCLE, "nodeRef", doc, "action", "detach");
        assertFalse(store.hasAspect(ref, q("ent:documentLifecycle")));
        assertNull(store.getProperty(ref, q("ent:documentState")));
        assertNull(store.getProperty(ref, q("ent:documentDate")));
    }

    @Test
    void lifecycleAnswers404WithoutNodeRefOrAction() {
        // Without nodeRef the script answers 404 with an empty body, and without action it also
        // answers 404.
        WebScripts.Response noNode = call("POST", LIFECYCLE, "action", "attach");
        assertEquals(404, noNode.status);
        assertEquals("", noNode.body);
        assertEquals(404, call("POST", LIFECYCLE, "nodeRef", "workspace://SpacesStore/x").status);
    }

    @Test
    void optionsFromYearsQueryPathPeopleFileLinesAndParentValues() {
        // Years run from start to end inclusive. They are descending unless sort=asc.
        assertEquals("2020,2021,2022", options("query", "years", "start", "2020", "end", "2022", "sort", "asc"));
        assertEquals("2022,2021,2020", options("query", "years", "start", "2020", "end", "2022"));

        // Builds Drop Lists/Regions with Europe (Spain, France) and Asia (Japan). folder() finds
        // Regions and Asia by name on later calls instead of making them again.
        NodeRef lists = folder(null, "Drop Lists");
        NodeRef europe = folder(folder(lists, "Regions"), "Europe");
        folder(europe, "Spain");
        folder(europe, "France");
        folder(folder(lists, "Regions"), "Asia");
        folder(folder(folder(lists, "Regions"), "Asia"), "Japan");
        set(europe, "cm:title", "The Old Continent");
        String regions = "PATH:\"/app:company_home/cm:Drop Lists/cm:Regions/*\"";
        // The path matches the direct children of Regions, and the options are their names. Asia
        // comes before Europe although Europe was made first.
        assertEquals("Asia,Europe", options("path", regions));
        // With label each option becomes name|label, and Asia, which has no title, falls back to
        // its name. optionSeparator replaces the comma between options.
        assertEquals("Asia|Asia;Europe|The Old Continent", options("path", regions, "label", "cm:title", "optionSeparator", ";"));
        // parentValue lists the children of the named matches. The result is France,Japan,Spain,
        // ordered by name rather than by the order of the parents.
        assertEquals("France,Japan,Spain", options("path", regions, "parentValue", "Europe,Asia"));

        // The CRLF line break must split the content into two options, with no stray carriage
        // return.
        document(lists, "Colours.txt", "cm:content", "red\r\ngreen");
        document(lists, "Shapes.txt", "cm:content", "square");
        String files = "PATH:\"/app:company_home/cm:Drop Lists/*\"";
        assertEquals("red,green", options("query", "TYPE:\"cm:content\" AND " + files, "value", "cm:content"));
        // With value=cm:content and parentValue naming both files, each file's content lines
        // become options, those of Colours.txt first.
        assertEquals("red,green,square", options("path", files, "value", "cm:content", "parentValue", "Colours.txt,Shapes.txt"));

        person("ada", "Ada", "Lovelace");
        person("nobody", null, "Nobody");
        // isPerson gives userName|first last. The person without a first name does not appear in
        // the result.
        assertEquals("ada|Ada Lovelace", options("query", "TYPE:\"cm:person\"", "value", "cm:userName", "isPerson", "true"));
    }

    @Test
    void optionsAnswer500WithoutQueryAndPath() {
        WebScripts.Response r = call("GET", OPTIONS);
        assertEquals(500, r.status);
        // With neither query nor path the script answers 500 with this message.
        assertEquals("The parameter of query or path is not set", r.body);
    }

    @Test
    void profileGivesTheCurrentUsersName() {
        // The profile is "first last". After the first name is blanked only the last name remains,
        // with no leading space.
        NodeRef admin = person(USER, "Ada", "Lovelace");
        assertEquals("Ada Lovelace", call("GET", "/financial/profileOfCurrentAuthenticatedUser").body);
        set(admin, "cm:firstName", "");
        assertEquals("Lovelace", call("GET", "/financial/profileOfCurrentAuthenticatedUser").body);
    }

    @Test
    void loggingMessageLogsAtTheLevel() {
        // Captures the records on LoggingMessage's java.util.logging logger. The handler is
        // removed in finally so that later tests do not keep collecting.
        List<LogRecord> records = new ArrayList<>();
        Logger logger = Logger.getLogger(LoggingMessage.class.getName());
        Handler handler = new Handler() {
            public void publish(LogRecord record) {
                records.add(record);
            }

            public void flush() {
            }

            public void close() {
            }
        };
        logger.addHandler(handler);
        try {
            assertEquals("OK", call("POST", "/financial/loggingMessage", "message", "Saved", "level", "warn").body);
        } finally {
            logger.removeHandler(handler);
        }
        // The level parameter "warn" maps to Level.WARNING, and the message is logged as given.
        assertEquals(Level.WARNING, records.get(0).getLevel());
        assertEquals("Saved", records.get(0).getMessage());
    }
}
