/* Stand-in for the repository host, not the real one: written from this project's calls. */
package org.alfresco.repo.forms;

/** What a form is for: its kind (such as "aspect") and its id (such as "cm:titled"). */
public class Item {
    private final String kind;
    private final String id;
    private String type;
    private String url;

    public Item(String kind, String id) {
        this.kind = kind;
        this.id = id;
    }

    public String getKind() {
        return kind;
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        return "[" + kind + "]" + id;
    }
}
