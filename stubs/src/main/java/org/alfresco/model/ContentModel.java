/* Stand-in for the repository host, not the real one: written from this project's calls. */
package org.alfresco.model;

import static org.alfresco.service.namespace.NamespaceService.CONTENT_MODEL_1_0_URI;
import static org.alfresco.service.namespace.NamespaceService.SYSTEM_MODEL_1_0_URI;

import org.alfresco.service.namespace.QName;

public interface ContentModel {
    QName TYPE_CMOBJECT = QName.createQName("cm", CONTENT_MODEL_1_0_URI, "cmobject");
    QName TYPE_CONTENT = QName.createQName("cm", CONTENT_MODEL_1_0_URI, "content");
    QName TYPE_FOLDER = QName.createQName("cm", CONTENT_MODEL_1_0_URI, "folder");
    QName TYPE_PERSON = QName.createQName("cm", CONTENT_MODEL_1_0_URI, "person");
    QName ASSOC_CONTAINS = QName.createQName("cm", CONTENT_MODEL_1_0_URI, "contains");
    QName PROP_NAME = QName.createQName("cm", CONTENT_MODEL_1_0_URI, "name");
    QName PROP_CONTENT = QName.createQName("cm", CONTENT_MODEL_1_0_URI, "content");
    QName PROP_USERNAME = QName.createQName("cm", CONTENT_MODEL_1_0_URI, "userName");
    QName PROP_FIRSTNAME = QName.createQName("cm", CONTENT_MODEL_1_0_URI, "firstName");
    QName PROP_LASTNAME = QName.createQName("cm", CONTENT_MODEL_1_0_URI, "lastName");
    QName PROP_NODE_DBID = QName.createQName("sys", SYSTEM_MODEL_1_0_URI, "node-dbid");
    QName PROP_NODE_UUID = QName.createQName("sys", SYSTEM_MODEL_1_0_URI, "node-uuid");
    QName PROP_STORE_IDENTIFIER = QName.createQName("sys", SYSTEM_MODEL_1_0_URI, "store-identifier");
    QName PROP_STORE_PROTOCOL = QName.createQName("sys", SYSTEM_MODEL_1_0_URI, "store-protocol");
}
