package com.melneren.financial;

import java.io.Serializable;

import org.alfresco.model.ContentModel;
import org.alfresco.repo.standin.Hosts;
import org.alfresco.repo.standin.Store;
import org.alfresco.service.cmr.repository.NodeRef;
import org.alfresco.service.cmr.repository.StoreRef;
import org.alfresco.service.cmr.search.ResultSet;
import org.alfresco.service.namespace.QName;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/** Boots the repository stand-in with this module's context, and puts content in its store. */
public abstract class RepositoryTest {
    protected static final String USER = "admin";
    protected ClassPathXmlApplicationContext context;
    protected Store store;

    @BeforeEach
    void boot() {
        context = Hosts.repository();
        store = context.getBean("ServiceRegistry", Store.class);
    }

    @AfterEach
    void close() {
        context.close();
    }

    protected QName q(String name) {
        return QName.createQName(name, store.getNamespaceService());
    }

    /** The first node at the prefixed path, or null. */
    protected NodeRef at(String path) {
        ResultSet rs = store.query(StoreRef.STORE_REF_WORKSPACE_SPACESSTORE, "lucene", "PATH:\"" + path + "\"");
        return rs.length() == 0 ? null : rs.getNodeRef(0);
    }

    protected String pathOf(NodeRef ref) {
        return store.getPath(ref).toPrefixString(store.getNamespaceService());
    }

    /** The folder of that name in the parent (Company Home when null), made when missing. */
    protected NodeRef folder(NodeRef parent, String name) {
        NodeRef in = parent == null ? at("/app:company_home") : parent;
        NodeRef f = store.getChildByName(in, ContentModel.ASSOC_CONTAINS, name);
        return f != null ? f : store.create(in, name, ContentModel.TYPE_FOLDER).getNodeRef();
    }

    /** Makes a document with its content in one unit of work. */
    protected NodeRef document(NodeRef folder, String name, String type, String content) {
        return store.runAs(USER, () -> {
            NodeRef doc = store.create(folder, name, q(type)).getNodeRef();
            if (content != null) {
                store.getWriter(doc, ContentModel.PROP_CONTENT, true).putContent(content);
            }
            return doc;
        });
    }

    /** Writes a rule file into Data Dictionary/Toyota_Config/General. */
    protected NodeRef config(String name, String content) {
        NodeRef general = folder(folder(at("/app:company_home/app:dictionary"), "Toyota_Config"), "General");
        return document(general, name, "cm:content", content);
    }

    /** Sets properties, given as name and value pairs, in one unit of work. */
    protected void set(NodeRef ref, Object... nameValues) {
        store.runAs(USER, () -> {
            for (int i = 0; i < nameValues.length; i += 2) {
                store.setProperty(ref, q((String) nameValues[i]), (Serializable) nameValues[i + 1]);
            }
            return null;
        });
    }
}
