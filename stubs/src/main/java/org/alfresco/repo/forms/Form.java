/* Stand-in for the repository host, not the real one: written from this project's calls. */
package org.alfresco.repo.forms;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Form {
    private final Item item;
    private final List<Field> fields = new ArrayList<>();
    private final Map<String, Object> data = new LinkedHashMap<>();

    public Form(Item item) {
        this.item = item;
    }

    public Item getItem() {
        return item;
    }

    public List<Field> getFields() {
        return fields;
    }

    public void addField(Field field) {
        fields.add(field);
    }

    public boolean dataExists(String dataKey) {
        return data.containsKey(dataKey);
    }

    public void addData(String dataKey, Object value) {
        data.put(dataKey, value);
    }
}
