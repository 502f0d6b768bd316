/*
 * The start: one short example that does the hosts' part. It boots the repository stand-in with
 * 001_financial's module context and the Share stand-in with 002_evaluator's, then acts once as a
 * user would and prints what each step returned.
 */
package com.melneren.financial.example;

import static org.alfresco.model.ContentModel.ASSOC_CONTAINS;
import static org.alfresco.model.ContentModel.PROP_CONTENT;
import static org.alfresco.model.ContentModel.PROP_FIRSTNAME;
import static org.alfresco.model.ContentModel.PROP_LASTNAME;
import static org.alfresco.model.ContentModel.PROP_USERNAME;
import static org.alfresco.model.ContentModel.TYPE_CONTENT;
import static org.alfresco.model.ContentModel.TYPE_FOLDER;

import java.util.Date;
import java.util.Map;
import java.util.stream.Collectors;

import org.alfresco.error.AlfrescoRuntimeException;
import org.alfresco.repo.forms.Field;
import org.alfresco.repo.forms.FormService;
import org.alfresco.repo.forms.Item;
import org.alfresco.repo.standin.Hosts;
import org.alfresco.repo.standin.Store;
import org.alfresco.repo.standin.UnitOfWorkScheduler;
import org.alfresco.repo.standin.WebScripts;
import org.alfresco.service.cmr.repository.NodeRef;
import org.alfresco.service.cmr.repository.StoreRef;
import org.alfresco.service.namespace.QName;
import org.alfresco.web.evaluator.BaseEvaluator;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.springframework.context.support.ClassPathXmlApplicationContext;

import com.melneren.financial.schedule.LegalDocumentExpirationByDateExecuter;

/**
 * Boots the repository and Share contexts, then walks once through the module's behaviours in
 * order. It writes the rule files, tries the type limit, then shows filing and mapping, the
 * lifecycle script, drop-down options, the expiry job, the aspect form and every evaluator. It
 * prints each result.
 */
public class Example {
    private static final String USER = "admin";

    @SuppressWarnings("unchecked")
    public static void main(String[] args) {
        // try-with-resources closes both contexts on the way out, Share first.
        try (ClassPathXmlApplicationContext repository = Hosts.repository(); ClassPathXmlApplicationContext share = Hosts.share()) {
            Store store = repository.getBean("ServiceRegistry", Store.class);
            WebScripts webScripts = repository.getBean(WebScripts.class);
            store.createPerson(Map.of(PROP_USERNAME, USER, PROP_FIRSTNAME, "Ada", PROP_LASTNAME, "Lovelace"));
            // Company Home is found by a path query. getNodeRef(0) assumes exactly that first hit.
            NodeRef home = store.query(StoreRef.STORE_REF_WORKSPACE_SPACESSTORE, "lucene", "PATH:\"/app:company_home\"").getNodeRef(0);
            // Toyota_Config and General are created, not looked up, so this only runs against a
            // repository that does not have them yet.
            NodeRef config = store.create(store.create(store.getChildByName(home, ASSOC_CONTAINS, "Data Dictionary"),
                "Toyota_Config", TYPE_FOLDER).getNodeRef(), "General", TYPE_FOLDER).getNodeRef();
            NodeRef landing = store.create(home, "Landing", TYPE_FOLDER).getNodeRef();
            store.create(home, "Legal", TYPE_FOLDER);

            System.out.println("1. Rule files written");
            // Landing admits only tyt:legal, so the tyt:incomeTax document below is refused.
            write(store, config, "TypeLimitByFolder.txt", "/Company Home/Landing|yes|tyt:legal");
            // The folder rule has no property part. A date of yesterday therefore files the
            // document under Legal/<year>/<month>.
            write(store, config, "FilingConfig.txt", "{\"filingConfig\":[{\"targetClassName\":\"tyt:legal\","
                + "\"datetimeField\":\"bus:expirationDate\",\"landingRootFolderPath\":\"/app:company_home/cm:Landing\","
                + "\"filingRootFolderPath\":\"/app:company_home/cm:Legal\",\"filingRule\":\"/{YY}/{MM}\"}]}");
            // Active maps to "In force" and Expired/Terminated to "Ended", so step 6 shows the
            // description change after the expiry job.
            write(store, config, "PropertyUpdateConfig.txt", "{\"propertyConfig\":[{\"targetClassName\":\"tyt:legal\","
                + "\"keyField\":\"bus:contractStatus\",\"valueMapping\":{\"Active\":{\"cm:description\":\"In force\"},"
                + "\"Expired/Terminated\":{\"cm:description\":\"Ended\"}}}]}");

            NodeRef doc = store.runAs(USER, () -> store.create(landing, "contract.pdf", q(store, "tyt:legal")).getNodeRef());
            System.out.println("2. Added to Landing: " + path(store, doc));
            try {
                // The type limit throws AlfrescoRuntimeException out of runAs, and only its
                // message is printed.
                store.runAs(USER, () -> store.create(landing, "return.pdf", q(store, "tyt:incomeTax")));
            } catch (AlfrescoRuntimeException e) {
                System.out.println("   Refused in Landing: " + e.getMessage());
            }

            // Both properties are set in one unit of work. An expiration date of yesterday (now
            // minus 86,400,000 ms) lets filing move the document out of Landing and makes it due
            // for the expiry job in step 6.
            store.runAs(USER, () -> {
                store.setProperty(doc, q(store, "bus:expirationDate"), new Date(System.currentTimeMillis() - 86400000L));
                store.setProperty(doc, q(store, "bus:contractStatus"), "Active");
                return null;
            });
            System.out.println("3. Properties set; filed at " + path(store, doc) + ", description: "
                + store.getProperty(doc, q(store, "cm:description")));

            // attach sets Draft, then promote moves the state up one step; each response and the
            // state are printed.
            for (String action : new String[] {"attach", "promote"}) {
                WebScripts.Response r = webScripts.execute("POST", "/financial/documentLifeCycle?nodeRef=" + doc + "&action=" + action, USER);
                System.out.println("4. Lifecycle " + action + ": " + r.status + " " + r.body + ", state "
                    + store.getProperty(doc, q(store, "ent:documentState")));
            }
            // From the script's default order this prints 2026,2025,2024.
            System.out.println("5. Drop-down years: " + webScripts.execute("GET",
                "/financial/queryDropDownOptionsFromRepo?query=years&start=2024&end=2026", USER).body);
            System.out.println("   Drop-down legal documents: " + webScripts.execute("GET",
                "/financial/queryDropDownOptionsFromRepo?query=TYPE:%22tyt:legal%22&path=PATH:%22/app:company_home/cm:Legal//*%22",
                USER).body);

            // The job bean's execute() is called directly, as the system user, instead of waiting
            // for its schedule.
            LegalDocumentExpirationByDateExecuter job = repository.getBean(LegalDocumentExpirationByDateExecuter.class);
            store.runAs(UnitOfWorkScheduler.SYSTEM_USER, () -> {
                job.execute();
                return null;
            });
            System.out.println("6. Expiry job run: status " + store.getProperty(doc, q(store, "bus:contractStatus"))
                + ", description: " + store.getProperty(doc, q(store, "cm:description")));

            System.out.println("7. Form for ent:documentLifecycle: " + repository.getBean(FormService.class)
                .getForm(new Item("aspect", "ent:documentLifecycle")).getFields().stream().map(Field::getName)
                .collect(Collectors.toList()));

            // Builds the record shape that the evaluators read: node.type, node.aspects and
            // node.properties.
            JSONObject node = new JSONObject();
            node.put("type", store.getType(doc).toPrefixString());
            JSONArray aspects = new JSONArray();
            store.getAspects(doc).forEach(a -> aspects.add(a.toPrefixString(store.getNamespaceService())));
            node.put("aspects", aspects);
            // Map.of throws on a null value. This works only because attach set ent:documentState
            // and detach never ran.
            node.put("properties", new JSONObject(Map.of("ent:documentState", store.getProperty(doc, q(store, "ent:documentState")))));
            JSONObject record = new JSONObject(Map.of("node", node));
            System.out.println("8. Evaluators on " + record);
            // Every BaseEvaluator in Share gets the same record. The site evaluator finds no
            // location in it.
            share.getBeansOfType(BaseEvaluator.class).forEach((id, e) -> System.out.println("   " + id + ": " + e.evaluate(record)));
        }
    }

    /**
     * Resolves a prefixed name such as tyt:legal through the store's namespace service.
     */
    private static QName q(Store store, String name) {
        return QName.createQName(name, store.getNamespaceService());
    }

    private static String path(Store store, NodeRef ref) {
        return store.getPath(ref).toPrefixString(store.getNamespaceService());
    }

    /**
     * Creates the file and writes its content as USER in one unit of work, so any rule that
     * watches the file sees both together.
     */
    private static void write(Store store, NodeRef folder, String name, String content) {
        store.runAs(USER, () -> {
            NodeRef file = store.create(folder, name, TYPE_CONTENT).getNodeRef();
            store.getWriter(file, PROP_CONTENT, true).putContent(content);
            return null;
        });
    }
}
