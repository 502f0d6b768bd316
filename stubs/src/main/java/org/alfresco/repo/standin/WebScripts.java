/* Stand-in for the repository host, not the real one: written from this project's calls. */
package org.alfresco.repo.standin;

import java.io.StringWriter;
import java.io.Writer;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.springframework.extensions.webscripts.AbstractWebScript;
import org.springframework.extensions.webscripts.WebScriptRequest;
import org.springframework.extensions.webscripts.WebScriptResponse;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * The web script container. It reads the *.desc.xml descriptors under
 * alfresco/extension/templates/webscripts/ on the classpath; a descriptor "&lt;id&gt;.&lt;method&gt;.desc.xml"
 * in folder a/b names the bean "webscript.a.b.&lt;id&gt;.&lt;method&gt;". A request runs in one unit of work.
 */
public class WebScripts implements ApplicationContextAware {
    private static final String ROOT = "alfresco/extension/templates/webscripts/";

    /** What a web script answered. */
    public static final class Response {
        public final int status;
        public final String body;

        Response(int status, String body) {
            this.status = status;
            this.body = body;
        }
    }

    private static final class Descriptor {
        private final String method;
        private final List<String> urls = new ArrayList<>();
        private final String authentication;
        private final String bean;

        private Descriptor(String method, String authentication, String bean) {
            this.method = method;
            this.authentication = authentication;
            this.bean = bean;
        }
    }

    private final Store store;
    private final List<Descriptor> descriptors = new ArrayList<>();
    private ApplicationContext context;

    public WebScripts(Store store) {
        this.store = store;
    }

    @Override
    public void setApplicationContext(ApplicationContext context) {
        this.context = context;
    }

    /** Reads the descriptors once the context has started. */
    public void init() throws Exception {
        for (Resource r : new PathMatchingResourcePatternResolver().getResources("classpath*:" + ROOT + "**/*.desc.xml")) {
            String path = r.getURL().toString();
            path = path.substring(path.lastIndexOf(ROOT) + ROOT.length());
            String[] name = path.substring(path.lastIndexOf('/') + 1).split("\\.");
            String pkg = path.substring(0, path.lastIndexOf('/') + 1).replace('/', '.');
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(r.getInputStream());
            NodeList auth = doc.getElementsByTagName("authentication");
            Descriptor d = new Descriptor(name[1], auth.getLength() == 0 ? "none" : auth.item(0).getTextContent().trim(),
                "webscript." + pkg + name[0] + "." + name[1]);
            NodeList urls = doc.getElementsByTagName("url");
            for (int i = 0; i < urls.getLength(); i++) {
                // Only the path part of each URL is kept and matched literally, so a template such
                // as {id} matches only that exact text, unlike the web script framework.
                d.urls.add(urls.item(i).getTextContent().trim().split("\\?")[0]);
            }
            descriptors.add(d);
        }
    }

    /** Runs the web script that serves the method and URL, as the user (null for none). */
    public Response execute(String method, String url, String user) {
        String[] parts = url.split("\\?", 2);
        String query = parts.length > 1 ? parts[1] : null;
        Descriptor d = descriptors.stream().filter(x -> x.method.equalsIgnoreCase(method) && x.urls.contains(parts[0]))
            .findFirst().orElse(null);
        if (d == null) {
            return new Response(404, "No web script for " + method + " " + parts[0]);
        }
        // Any level other than none needs only some user; admin is not checked against the user's
        // rights as the framework does.
        if (!"none".equals(d.authentication) && user == null) {
            return new Response(401, "Authentication required");
        }
        Map<String, String> params = new HashMap<>();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        StringWriter body = new StringWriter();
        int[] status = {200};
        WebScriptRequest req = new WebScriptRequest() {
            public String getParameter(String name) {
                return params.get(name);
            }

            public String getQueryString() {
                return query;
            }
        };
        WebScriptResponse res = new WebScriptResponse() {
            public void setStatus(int s) {
                status[0] = s;
            }

            public Writer getWriter() {
                return body;
            }
        };
        try {
            // A descriptor's transaction settings are ignored: every request runs in one unit of
            // work.
            store.runAs(user, () -> {
                context.getBean(d.bean, AbstractWebScript.class).execute(req, res);
                return null;
            });
        } catch (RuntimeException e) {
            return new Response(500, e.getMessage());
        }
        return new Response(status[0], body.toString());
    }
}
