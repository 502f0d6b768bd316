/* Stand-in for the repository host, not the real one: written from this project's calls. */
package org.alfresco.repo.forms;

import java.util.LinkedHashMap;
import java.util.Map;

/** The data of a submitted form, by field name. */
public class FormData {
    private final Map<String, FieldData> fields = new LinkedHashMap<>();

    public void addFieldData(String name, Object value) {
        fields.put(name, new FieldData(value));
    }

    public FieldData getFieldData(String name) {
        return fields.get(name);
    }

    public void removeFieldData(String name) {
        fields.remove(name);
    }

    public static class FieldData {
        private final Object value;

        public FieldData(Object value) {
            this.value = value;
        }

        public Object getValue() {
            return value;
        }
    }
}
