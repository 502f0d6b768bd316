/* Stand-in for the repository host, not the real one: written from this project's calls. */
package org.alfresco.service.namespace;

public interface NamespaceService extends NamespacePrefixResolver {
    String CONTENT_MODEL_1_0_URI = "http://www.alfresco.org/model/content/1.0";
    String APP_MODEL_1_0_URI = "http://www.alfresco.org/model/application/1.0";
    String SYSTEM_MODEL_1_0_URI = "http://www.alfresco.org/model/system/1.0";
}
