/*
 * Enforces folder-based content type limits when content is created or updated, and on property
 * updates moves documents into template-built folders and fills properties from value mappings.
 * The rules come from three repository documents found by path search: a pipe-delimited text for
 * type limits, and JSON documents holding a "propertyConfig" and a "filingConfig" array. Each rule
 * set is cached in a JSON array field, loaded on the first event that needs it, and reloaded when
 * the config document itself is updated. The setters must run before init, which binds the
 * handlers to run at transaction commit. Creates and content updates go through checkTypeLimit;
 * property updates go through filing and then updatePropertiesByPropertyChange.
 */
package com.melneren.financial.policy;

import io.micrometer.core.instrument.util.StringUtils;

import java.io.BufferedReader;
import java.io.Serializable;
import java.io.StringReader;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

import org.alfresco.error.AlfrescoRuntimeException;
import org.alfresco.model.ContentModel;
import org.alfresco.repo.node.NodeServicePolicies;
import org.alfresco.repo.policy.Behaviour;
import org.alfresco.repo.policy.JavaBehaviour;
import org.alfresco.repo.policy.PolicyComponent;
import org.alfresco.service.ServiceRegistry;
import org.alfresco.service.cmr.dictionary.ClassDefinition;
import org.alfresco.service.cmr.dictionary.DictionaryService;
import org.alfresco.service.cmr.model.FileInfo;
import org.alfresco.service.cmr.model.FileNotFoundException;
import org.alfresco.service.cmr.repository.ChildAssociationRef;
import org.alfresco.service.cmr.repository.InvalidNodeRefException;
import org.alfresco.service.cmr.repository.NodeRef;
import org.alfresco.service.cmr.repository.NodeService;
import org.alfresco.service.cmr.repository.StoreRef;
import org.alfresco.service.cmr.search.ResultSet;
import org.alfresco.service.namespace.InvalidQNameException;
import org.alfresco.service.namespace.NamespaceException;
import org.alfresco.service.namespace.NamespaceService;
import org.alfresco.service.namespace.QName;
import org.alfresco.util.ISO9075;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves every node event, so the cached rule arrays are shared by all transactions;
 * only the type-limit load and check are synchronized, on this instance.
 */
public class TFSPolicies {
    private final static Log logger = LogFactory.getLog(TFSPolicies.class);
    
    /**
     * Used as a regular expression by String.split, so the pipe is escaped; a bare "|" would split
     * between every character.
     */
    private String delimiter = "\\|";
    /**
     * These prefixed repository paths are used twice: as a PATH search in getNodeByPath, and for
     * exact string equality against a node's toPrefixString path to spot an edit of the config
     * document, so a configured value must use the same prefixed form to trigger reloads.
     */
    private String typeLimitFolderConfigPath = "/app:company_home/app:dictionary/cm:Toyota_Config/cm:General/cm:TypeLimitByFolder.txt";
    private String propertyUpdateConfigPath = "/app:company_home/app:dictionary/cm:Toyota_Config/cm:General/cm:PropertyUpdateConfig.txt";
    private String filingConfigPath = "/app:company_home/app:dictionary/cm:Toyota_Config/cm:General/cm:FilingConfig.txt";
    /**
     * Injected configuration: setSettings sets the type-limit path, and the other two setters set
     * the JSON config paths.
     */
    public void setPropertyUpdateConfig(String propertyUpdateConfig){
        this.propertyUpdateConfigPath = propertyUpdateConfig;
    }
    public void setFilingConfig(String filingConfig){
        this.filingConfigPath = filingConfig;
    }
    public void setSettings(String settings) {
        this.typeLimitFolderConfigPath = settings;
    }
    /**
     * A null field means that rule set has not been loaded yet; an empty array means it was loaded
     * but no document was found or it held no rules.
     */
    private JSONArray typeLimitConfig = null;
    private JSONArray propertyUpdateConfig = null;
    private JSONArray filingConfig = null;

    /**
     * Both services must be injected before init and before any event arrives, since every handler
     * reads through them.
     */
    private PolicyComponent policyComponent;
    private ServiceRegistry serviceRegistry;

    public void setServiceRegistry(ServiceRegistry serviceRegistry) {
        this.serviceRegistry = serviceRegistry;
    }

    public void setPolicyComponent(PolicyComponent policyComponent) {
        this.policyComponent = policyComponent;
    }

    /**
     * Binds three handlers by method name, so renaming a handler breaks its binding: node creation
     * and node update for cm:content and its subtypes, and property updates for any cm:cmobject,
     * all run at transaction commit.
     */
    public void init() {
        policyComponent.bindClassBehaviour(NodeServicePolicies.OnCreateNodePolicy.QNAME, 
                                           ContentModel.TYPE_CONTENT, 
                                           new JavaBehaviour(this, "onAddDocument", 
                                                             Behaviour.NotificationFrequency.TRANSACTION_COMMIT));
        policyComponent.bindClassBehaviour(NodeServicePolicies.OnUpdateNodePolicy.QNAME, 
                                           ContentModel.TYPE_CONTENT, 
                                           new JavaBehaviour(this, "onUpdateDocument", 
                                                             Behaviour.NotificationFrequency.TRANSACTION_COMMIT));
        policyComponent.bindClassBehaviour(NodeServicePolicies.OnUpdatePropertiesPolicy.QNAME, 
                                           ContentModel.TYPE_CMOBJECT, 
                                           new JavaBehaviour(this, "onUpdateProperties", 
                                                             Behaviour.NotificationFrequency.TRANSACTION_COMMIT));
    }

    /**
     * Resets the cache to an empty array first, so a missing config document leaves no rules
     * instead of stale ones; each line is parsed separately, and a line that fails is logged and
     * skipped.
     */
    private synchronized void getTypeLimitByFolderConfig() {
        this.typeLimitConfig = new JSONArray();
        NodeRef ref = getNodeByPath(typeLimitFolderConfigPath);
        if (ref == null) {
            return;
        }
        String content =
            this.serviceRegistry.getFileFolderService().getReader(ref).getContentString();
        new BufferedReader(new StringReader(content)).lines().forEach((line) -> {
                                                               try {
                                                                   parseString(line);
                                                               } catch (JSONException e) {
                                                                   logger.error(e.getMessage());
                                                               }
                                                           });
    }
    
    /**
     * The field is reset before parsing, so malformed JSON or a missing "propertyConfig" key
     * leaves an empty rule set and the JSONException reaches the caller.
     */
    private void getPropertyUpdateConfig() throws JSONException{
        this.propertyUpdateConfig = new JSONArray();
        NodeRef ref = getNodeByPath(propertyUpdateConfigPath);
        if (ref == null) {
            return;
        }
        String content =
            this.serviceRegistry.getFileFolderService().getReader(ref).getContentString();
        JSONObject json = new JSONObject(content);
        this.propertyUpdateConfig = json.getJSONArray("propertyConfig");
        
    }
    
    /**
     * Same load pattern as the property config, reading the "filingConfig" array; a parse failure
     * leaves an empty array and propagates.
     */
    private void getFilingConfig() throws JSONException{
        this.filingConfig = new JSONArray();
        NodeRef ref = getNodeByPath(filingConfigPath);
        if (ref == null) {
            return;
        }
        String content =
            this.serviceRegistry.getFileFolderService().getReader(ref).getContentString();
        JSONObject json = new JSONObject(content);
        this.filingConfig = json.getJSONArray("filingConfig");
        
    }

    /**
     * Expects path|isLimitTo|types, all lowercased so later matching ignores case; "/Company
     * Home/Sales|yes|cm:content" becomes path "/company home/sales", isLimitTo "yes" and types
     * "cm:content". split drops trailing empty cells, so "a|yes|" has two cells and is rejected
     * with a log.
     */
    private void parseString(String line) throws JSONException {
        String[] cells = line.split(delimiter);
        if (cells.length == 3) {
            JSONObject json = new JSONObject();
            json.put("path", cells[0].toLowerCase());
            json.put("isLimitTo", cells[1].toLowerCase());
            json.put("types", cells[2].toLowerCase());
            this.typeLimitConfig.put(json);
            if (logger.isDebugEnabled()) {
                logger.debug("Add row to config: " + line + " json: " + json.toString());
            }
        } else {
            logger.error("There must be three parameter in the row: path|isLimitTo|types: " + 
                         line + " number of cells: " + cells.length);
        }
    }
    
    /**
     * The node may be deleted again before commit, hence the exists check; otherwise the
     * type-limit rules are loaded if needed and checkTypeLimit may throw to reject the new
     * document.
     */
    public void onAddDocument(ChildAssociationRef childAssoc) throws JSONException, FileNotFoundException {
        NodeRef parentFolderRef = childAssoc.getParentRef();
        NodeRef docRef = childAssoc.getChildRef();
        if (docRef != null && this.serviceRegistry.getNodeService().exists(docRef)) {

            if (this.typeLimitConfig == null) {
                getTypeLimitByFolderConfig();
            }
            // An empty cache triggers another load, so a type-limit document created after an
            // empty load is read on the next document creation.
            if (this.typeLimitConfig.length() < 1) {
                getTypeLimitByFolderConfig();
            }

            if (logger.isDebugEnabled()) {
                logger.debug("onAddDocument: A new document with ref " + docRef + " was just created in folder " + parentFolderRef);
            }
            if(logger.isDebugEnabled()) {
                logger.debug("check if it's under the target path and limit types when creating");
            }
            checkTypeLimit(docRef);
        } else {
            logger.warn("onAddDocument: A new document was added but removed in same transaction");
        }
    }

    /**
     * Compares the node's lowercased display path with each rule path; every matching rule is
     * applied, so nested folder rules must all pass. With "yes" the node's lowercased prefixed
     * type must appear in the types text; with any other value it must not. Either violation
     * throws AlfrescoRuntimeException out of the commit-time handler.
     */
    private synchronized void checkTypeLimit(NodeRef docRef) throws InvalidNodeRefException, JSONException {
        if(this.typeLimitConfig == null){
            return;
        }
        
        if (this.typeLimitConfig.length() < 1) {
            return;
        }

        String folderPath =
            this.serviceRegistry.getNodeService().getPath(docRef).toDisplayPath(this.serviceRegistry.getNodeService(), 
                                                                                this.serviceRegistry.getPermissionService()).toLowerCase();
        if (logger.isDebugEnabled()) {
            logger.debug("document type check under folder: " + folderPath);
        }
        // A rule matches on an exact path or a path followed by "/": rule "/company home/sales"
        // matches "/company home/sales/q1" but not "/company home/salesarchive".
        for (int i = 0; i < this.typeLimitConfig.length(); i++) {
            if (folderPath.compareTo(this.typeLimitConfig.getJSONObject(i).getString("path")) == 
                0 || folderPath.startsWith(this.typeLimitConfig.getJSONObject(i).getString("path") + "/")) {
                String type = 
                    this.serviceRegistry.getNodeService().getType(docRef).toPrefixString().toLowerCase();
                String isLimit = 
                    this.typeLimitConfig.getJSONObject(i).getString("isLimitTo").trim();
                if (isLimit.compareToIgnoreCase("yes") == 0) {
                    // This is a substring test on the whole types cell, so a list such as
                    // "cm:content,cm:folder" admits a type that appears anywhere in that text.
                    if (!this.typeLimitConfig.getJSONObject(i).getString("types").contains(type)) {
                        throw new AlfrescoRuntimeException("The content type of '" + 
                                                           type + "' is not allowed in this folder.");
                    }
                } else {
                    if (this.typeLimitConfig.getJSONObject(i).getString("types").contains(type)) {
                        throw new AlfrescoRuntimeException("The content type of '" + 
                                                           type + "' is not allowed in this folder.");
                    }
                }
            }
        }
    }

    /**
     * Unlike onAddDocument, this loads the type-limit rules only when the cache is null, not when
     * it is empty.
     */
    public void onUpdateDocument(NodeRef docNodeRef) throws InvalidNodeRefException, JSONException {
        if (docNodeRef != null && this.serviceRegistry.getNodeService().exists(docNodeRef)) {

            if (this.typeLimitConfig == null) {
                getTypeLimitByFolderConfig();
            }

            // An update to the type-limit document itself reloads the cache and skips the type
            // check for that document.
            if (this.serviceRegistry.getNodeService().getPath(docNodeRef).toPrefixString(this.serviceRegistry.getNamespaceService()).equals(typeLimitFolderConfigPath)) {
                getTypeLimitByFolderConfig();
                return;
            }

            NodeRef parentFolderRef =
                this.serviceRegistry.getNodeService().getPrimaryParent(docNodeRef).getParentRef();

            if (logger.isDebugEnabled()) {
                logger.debug("onUpdateDocument: A document with ref " + docNodeRef + " was just updated in folder " + parentFolderRef);
            }

            if(logger.isDebugEnabled()) {
                logger.debug("check if it's under the settings path and limit types when updating");
            }
            checkTypeLimit(docNodeRef);
        } else {
            logger.warn("onUpdateDocument: A document was updated but removed in same transaction");
        }

    }

    /**
     * Runs a Lucene PATH query against the workspace SpacesStore; spaces are ISO9075-encoded
     * because path segments in such a query are encoded names. Returns the first hit or null, and
     * the result set is closed in finally, including on the early return for no hits.
     */
    private NodeRef getNodeByPath(String path) {

        String query = "PATH:\"" + path.replace(" ", ISO9075.encode(" ")) + "\"";
        if (logger.isDebugEnabled()) {
            logger.debug("Query node by path: " + query);
        }
        ResultSet rs =
            this.serviceRegistry.getSearchService().query(StoreRef.STORE_REF_WORKSPACE_SPACESSTORE,
                                                          "lucene", query);
        if (rs == null) {
            return null;
        }
        try {
            if (rs.length() < 1) {
                return null;
            }
            return rs.getNodeRef(0);
        } finally {
            rs.close();
        }
    }

    /**
     * Each rule names targetClassName, filingRootFolderPath and filingRule, plus optional
     * datetimeField, landingRootFolderPath and newFolderType. Every rule that applies can move the
     * node, and a later rule reads the node's path after any earlier move.
     */
    private void filing(NodeRef ref) throws JSONException, FileNotFoundException {
        
        if (logger.isDebugEnabled()) {
            logger.debug("Ready to check filing ");
        }
        
        if(this.filingConfig == null){
            return;
        }
        
        if (this.filingConfig.length() == 0) {
            return;
        }
        if (logger.isDebugEnabled()) {
            logger.debug("filing rules: " + this.filingConfig);
        }

        NodeService nodeService = this.serviceRegistry.getNodeService();
        NamespaceService ns = this.serviceRegistry.getNamespaceService();
        DictionaryService ds = this.serviceRegistry.getDictionaryService();

        final int len = this.filingConfig.length();
        for (int i = 0; i < len; i++) {
            JSONObject rule = this.filingConfig.getJSONObject(i);
            if (logger.isDebugEnabled()) {
                logger.debug("check filing rule: " + rule);
            }
            String targetClassName = rule.getString("targetClassName");
            QName qname = QName.createQName(targetClassName, ns);

            ClassDefinition cd = ds.getClass(qname);
            // An aspect rule needs the aspect on the node; a type rule accepts the node's type or
            // any subtype of it.
            boolean exists =
                cd.isAspect() ? nodeService.hasAspect(ref, qname) : (ds.isSubClass(nodeService.getType(ref), qname));

            if (exists) {
                Date date = null;
                // The date property is cast to Date, so it must hold a date value; with no
                // datetimeField the date tokens in filingRule are left unreplaced.
                String datetimeField = rule.has("datetimeField")?rule.getString("datetimeField"):null;
                if(datetimeField != null) {
                    QName qName = QName.createQName(datetimeField, ns);
                    if (qName != null) {
                        date = (Date)nodeService.getProperty(ref, qName);
                    }
                }
                // check the document is under the landing folder (optional)
                if (rule.has("landingRootFolderPath") && !nodeService.getPath(ref).toPrefixString(ns).contains(rule.getString("landingRootFolderPath"))) {
                    if (logger.isDebugEnabled()) {
                        logger.debug("The document is out of landing folder: " + rule.getString("landingRootFolderPath"));
                    }
                    // The landing check uses contains on the prefixed path, so the landing path
                    // may match anywhere in it, unlike the startsWith test of the property rules;
                    // a node outside it skips only this rule.
                    continue;
                }
                // check the root folder is exists
                String rootFolderPath = rule.getString("filingRootFolderPath");
                // The filing root is never created here; only the folders below it are, so a rule
                // whose root is missing is skipped.
                NodeRef rootFolder = getNodeByPath(rootFolderPath);
                if (rootFolder == null) {
                    if (logger.isDebugEnabled()) {
                        logger.debug("Root folder doesn't exists: " + rootFolderPath);
                    }
                    continue;
                }
                
                String targetFolder = rule.getString("filingRule");
                // evaluate the folder path
                targetFolder = evaluatePath(targetFolder, ref, date);
                // Null means a token could not be resolved, so this rule moves nothing.
                if (targetFolder == null) {
                    logger.error("Can't evaluate the folder path when filing: " + rule.getString("filingRule"));
                    continue;
                }
                //get the folder to save to
                NodeRef folder =
                    getOrCreateFolderPath(rootFolder, targetFolder, rule.has("newFolderType")?rule.getString("newFolderType"):null);
                if (folder != null) {
                    // The name is read before any move, so a clash check uses the document's
                    // current name.
                    String fileName = (String)nodeService.getProperty(ref, ContentModel.PROP_NAME);
                    NodeRef childByName =
                        nodeService.getChildByName(folder, ContentModel.ASSOC_CONTAINS, fileName);
                    // On a name clash the document is moved under a timestamped name instead of
                    // failing. For example, "report.pdf" becomes "report-yyyyMMddHHmmssSSS.pdf".
                    // A document already filed there under its own name stays as it is.
                    if (childByName == null) {
                        this.serviceRegistry.getFileFolderService().move(ref, folder, fileName);
                    } else if (!childByName.equals(ref)) {
                        this.serviceRegistry.getFileFolderService().move(ref, folder, newFileNameAppendingTimestamp(fileName));
                    }
                } else {
                    logger.error("Can't resolve the path: " + rule.getString("filingRule"));
                    continue;
                }
            }
        }
    }
    
    /**
     * Builds "-" plus the current local time as year, month, day, hour, minute, second and
     * millisecond, padded to 2, 2, 2, 2, 2 and 3 digits; month gets +1 because Calendar months
     * start at 0.
     */
    private String newFileNameAppendingTimestamp(String fileName){
        GregorianCalendar cl = new GregorianCalendar();
        cl.setTime(new Date());

        String timestamp = "";

        String ret = "";

        timestamp =
                "-" + cl.get(Calendar.YEAR) + (padIntToString(cl.get(Calendar.MONTH) + 1, 2));

        timestamp = timestamp + (padIntToString(cl.get(Calendar.DAY_OF_MONTH), 2));
        
        timestamp = timestamp + (padIntToString(cl.get(Calendar.HOUR_OF_DAY), 2));
        
        timestamp = timestamp + (padIntToString(cl.get(Calendar.MINUTE), 2));
        
        timestamp = timestamp + (padIntToString(cl.get(Calendar.SECOND),2));

        timestamp = timestamp + (padIntToString(cl.get(Calendar.MILLISECOND), 3));


        // The timestamp goes before the last dot only, so "archive.tar.gz" becomes
        // "archive.tar-<timestamp>.gz" and "README" becomes "README-<timestamp>".
        if (!fileName.contains(".")) {
            ret = fileName + timestamp;
        } else {
            ret =
 fileName.substring(0, fileName.lastIndexOf(".")) + timestamp + fileName.substring(fileName.lastIndexOf("."));
        }
        return ret;
    }

    /**
     * Walks the "/"-separated segments from the root, reusing a child with that name under
     * cm:contains or creating one of newFolderType, or cm:folder when none is given;
     * "Invoices/North" yields root/Invoices/North, creating whatever is missing. Returns null if a
     * create yields no FileInfo.
     */
    private NodeRef getOrCreateFolderPath(NodeRef rootFolder, String path, String newFolderType) {
        String[] folders = path.split("/");
        NodeRef p = rootFolder;
        for (int j = 0; j < folders.length; j++) {
            NodeRef subFolder =
                this.serviceRegistry.getNodeService().getChildByName(p, ContentModel.ASSOC_CONTAINS, 
                                                                     folders[j]);
            if (subFolder == null) {
                FileInfo info =
                    this.serviceRegistry.getFileFolderService().create(p, folders[j], (newFolderType==null?ContentModel.TYPE_FOLDER:QName.createQName(newFolderType, this.serviceRegistry.getNamespaceService())));
                if (info == null) {
                    logger.error("Error to create folder: " + folders[j] + " under: " + p);
                    return null;
                }
                p = info.getNodeRef();
            } else {
                p = subFolder;
            }
        }
        return p;
    }

    /**
     * Left-pads with zeros up to the length and leaves longer numbers unchanged: (7, 2) gives "07"
     * and (123, 2) gives "123".
     */
    private String padIntToString(int number, int length) {
        String ret = "" + number;
        while (ret.length() < length) {
            ret = "0" + ret;
        }
        return ret;

    }
    /**
     * Strips one leading slash because the result is resolved relative to the filing root. Then
     * date tokens {YY}, {MM}, {DD}, {HH}, {mm} and {SS} are replaced, then {prefix:name} property
     * tokens; "/{MM}/{cm:title}" with a March date and title "Q1" becomes "03/Q1".
     */
    private String evaluatePath(String rule, NodeRef ref, Date date) {
        if(rule.startsWith("/")){
            rule = rule.substring(1);
        }
        String folderPath = rule;
        if (date != null) {
            GregorianCalendar cl = new GregorianCalendar();
            cl.setTime(date);

            // {YY} gives the full calendar year, not two digits.
            folderPath = folderPath.replace("{YY}", "" + cl.get(Calendar.YEAR));
            folderPath =
                    folderPath.replace("{MM}", padIntToString(cl.get(Calendar.MONTH) + 1, 2));
            folderPath = folderPath.replace("{DD}", padIntToString(cl.get(Calendar.DAY_OF_MONTH), 2));
            folderPath = folderPath.replace("{HH}", padIntToString(cl.get(Calendar.HOUR_OF_DAY), 2));
            folderPath = folderPath.replace("{mm}", padIntToString(cl.get(Calendar.MINUTE), 2));
            folderPath = folderPath.replace("{SS}", padIntToString(cl.get(Calendar.SECOND),2));
            if (logger.isDebugEnabled()) {
                logger.debug("path before evaluate props: " + folderPath);
            }
        }
        // Each pass takes the first brace pair, reads that property cast to String, and replace
        // swaps every occurrence of the token, so a repeated token is resolved once; a blank value
        // aborts with null.
        while (folderPath.contains(":") && folderPath.contains("{") && folderPath.contains("}") && 
               folderPath.indexOf("{") <= folderPath.indexOf("}")) {
            // get property and replace the string
            String prop =
                folderPath.substring(folderPath.indexOf("{"), folderPath.indexOf("}") + 1);
            String propValue =
                (String)this.serviceRegistry.getNodeService().getProperty(ref, 
                                                                          QName.createQName(prop.replace("{", "").replace("}", ""), 
                                                                                            this.serviceRegistry.getNamespaceService()));
            if (StringUtils.isBlank(propValue)) {
                logger.error("Mandatory property is not set: " + prop);
                return null;
            }
            if (logger.isDebugEnabled()) {
                logger.debug("prop in path: " + prop + " with value: " + propValue);
            }
            folderPath = folderPath.replace(prop, propValue);
        }

        // Any brace left over means a token was not resolved, so the path is rejected rather than
        // creating a folder with a literal brace in its name.
        if (folderPath.contains("{") || folderPath.contains("}")) {
            logger.error("Error to evaluate the path: " + rule + " final folder: " + folderPath);
            return null;
        }

        if (logger.isDebugEnabled()) {
            logger.debug("folder is set: " + folderPath);
        }
        return folderPath;
    }
    
    /**
     * Each rule names targetClassName, keyField and valueMapping, plus optional
     * targetRootfolderPath checked with startsWith. valueMapping maps exact key values to objects
     * of property names and values: with keyField "x:status" and {"Paid": {"x:stage": "closed"}},
     * a status of "Paid" sets x:stage to "closed". The key match is case-sensitive.
     */
    private void updatePropertiesByPropertyChange(NodeRef ref, Map<QName, Serializable> after) throws JSONException{
        
        if (this.propertyUpdateConfig == null) {
            return;
        }
        
        if (this.propertyUpdateConfig.length() == 0) {
            return;
        }       
        
        NodeService nodeService = this.serviceRegistry.getNodeService();
        NamespaceService ns = this.serviceRegistry.getNamespaceService();
        DictionaryService ds = this.serviceRegistry.getDictionaryService();
       
        final int len = this.propertyUpdateConfig.length();
        for(int i=0;i<len;i++){
            JSONObject rule = this.propertyUpdateConfig.getJSONObject(i);
            String targetClassName = rule.getString("targetClassName");
            
            //check optional target root folder
            if(rule.has("targetRootfolderPath") && 
               !nodeService.getPath(ref).toPrefixString(ns)
               .startsWith(rule.getString("targetRootfolderPath"))){
                continue;
            }
            
            QName qname = QName.createQName(targetClassName, ns);
            
            ClassDefinition cd = ds.getClass(qname);
            boolean exists = cd.isAspect() ? 
                             nodeService.hasAspect(ref,qname) : 
                             (ds.isSubClass(nodeService.getType(ref),
                                            qname));
            
            if(exists){
                //check the rule of update
                String keyField = rule.getString("keyField");
                QName qName = QName.createQName(keyField, ns);
                // The same map is reused across rules, so values merged by one rule are present
                // when later rules run and when properties are written.
                if(after.containsKey(qName)){
                    String keyValue = (String)after.get(qName);
                    if(StringUtils.isBlank(keyValue)){
                        continue;
                    }
                    
                    JSONObject valueMapping = rule.getJSONObject("valueMapping");
                    JSONArray names = valueMapping.names();
                    JSONObject props = new JSONObject();
                    for(int j=0;j<names.length();j++){
                        String value = names.getString(j);
                        if(value.compareTo(keyValue) == 0){
                            JSONObject obj = valueMapping.getJSONObject(value);
                            for(String key:JSONObject.getNames(obj)){
                                props.put(key, obj.get(key));
                            }
                        }
                    } 
                    // When the rule applies and the key is not blank, setProperties writes the
                    // whole map even when no mapping value matched.
                    if(props.names()!=null){
                        after.putAll(propertiesJSONtoMap(props));
                    }
                    
                    nodeService.setProperties(ref, after);
                }          

            }
        }
    }
    
    /**
     * Values are read with getString, so every mapped value is stored as text, and names are
     * resolved as prefixed QNames through the namespace service.
     */
    private Map<QName, Serializable> propertiesJSONtoMap(JSONObject props) throws InvalidQNameException, NamespaceException, JSONException{
        Map<QName, Serializable> ret = new HashMap<QName, Serializable>();
        JSONArray names = props.names();
        int len = names.length();
        for(int i=0;i<len;i++){
            ret.put(QName.createQName(names.getString(i), this.serviceRegistry.getNamespaceService()), props.getString(names.getString(i)));
        }
        return ret;
    }
    
    /**
     * Order matters: an edit of either JSON config document only reloads that rule set and
     * returns, so config documents are never filed or mapped. Other nodes are filed first, and the
     * property mapping then reads the node's properties fresh from the node service.
     */
    public void onUpdateProperties(NodeRef docNodeRef, Map<QName, Serializable> before,
                                   Map<QName, Serializable> after) throws InvalidNodeRefException,
                                                                          JSONException, FileNotFoundException{
        NodeService nodeService = this.serviceRegistry.getNodeService();
        if (docNodeRef != null && nodeService.exists(docNodeRef)) {

            if (nodeService.getPath(docNodeRef).toPrefixString(this.serviceRegistry.getNamespaceService()).equals(propertyUpdateConfigPath)) {
                getPropertyUpdateConfig();
                return;
            }
            
            if (this.propertyUpdateConfig == null) {
                getPropertyUpdateConfig();
            }
            
            if (nodeService.getPath(docNodeRef).toPrefixString(this.serviceRegistry.getNamespaceService()).equals(filingConfigPath)) {
                getFilingConfig();
                return;
            }
            
            if (this.filingConfig == null) {
                getFilingConfig();
            }

            NodeRef parentFolderRef =
                nodeService.getPrimaryParent(docNodeRef).getParentRef();

            // Logged at info level for every property update that reaches filing.
            logger.info("onUpdateProperties: A document with ref " + docNodeRef + " was just updated properties in folder " + parentFolderRef);

            // Filing may move the node, so the property rules' targetRootfolderPath test sees the
            // node's new location.
            filing(docNodeRef);

            updatePropertiesByPropertyChange(docNodeRef, nodeService.getProperties(docNodeRef));
        } else {
            logger.warn("onUpdateProperty: A document was updated but removed in same transaction");
        }
    }

}
