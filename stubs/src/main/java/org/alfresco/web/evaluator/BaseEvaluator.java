/* Stand-in for the Share host, not the real one: written from this project's calls. */
package org.alfresco.web.evaluator;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * An action evaluator. Share hands it the record of a document as JSON:
 * {"node": {"type", "aspects": [...], "properties": {"p:name": value}}, "location": {"site": {"name"}}}.
 */
public abstract class BaseEvaluator {
    public abstract boolean evaluate(JSONObject jsonObject);

    private static Object at(JSONObject json, String... keys) {
        Object o = json;
        for (String key : keys) {
            o = o instanceof JSONObject ? ((JSONObject) o).get(key) : null;
        }
        return o;
    }

    public final String getNodeType(JSONObject jsonObject) {
        return (String) at(jsonObject, "node", "type");
    }

    public final JSONArray getNodeAspects(JSONObject jsonObject) {
        return (JSONArray) at(jsonObject, "node", "aspects");
    }

    public final Object getProperty(JSONObject jsonObject, String propertyName) {
        return at(jsonObject, "node", "properties", propertyName);
    }

    public final String getSiteId(JSONObject jsonObject) {
        return (String) at(jsonObject, "location", "site", "name");
    }
}
