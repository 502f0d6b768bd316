/* Stand-in for the repository host, not the real one: written from this project's calls. */
package org.alfresco.repo.standin;

import java.util.List;

/** Loads the content models that a module names into the dictionary when the context starts. */
public class ModelBootstrap {
    private Dictionary dictionary;
    private List<String> models;

    public void setDictionary(Dictionary dictionary) {
        this.dictionary = dictionary;
    }

    public void setModels(List<String> models) {
        this.models = models;
    }

    public void bootstrap() {
        models.forEach(dictionary::load);
    }
}
