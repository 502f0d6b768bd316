/* Stand-in for the repository host, not the real one: written from this project's calls. */
package org.alfresco.repo.forms;

/** A field of a form: its name ("cm:title"), the key of its data ("prop_cm_title") and its value. */
public class Field {
    private final String name;
    private final String dataKeyName;
    private final Object value;

    public Field(String name, String dataKeyName, Object value) {
        this.name = name;
        this.dataKeyName = dataKeyName;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getDataKeyName() {
        return dataKeyName;
    }

    public Object getValue() {
        return value;
    }
}
