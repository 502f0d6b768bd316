/* Stand-in for the repository host, not the real one: written from this project's calls. */
package org.alfresco.service.cmr.dictionary;

/** No model here declares associations; the forms take them as an empty map. */
public interface AssociationDefinition {
}
