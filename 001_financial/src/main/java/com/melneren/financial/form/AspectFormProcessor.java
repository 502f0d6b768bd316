package com.melneren.financial.form;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.alfresco.model.ContentModel;
import org.alfresco.model.RenditionModel;
import org.alfresco.repo.forms.Field;
import org.alfresco.repo.forms.Form;
import org.alfresco.repo.forms.FormData;
import org.alfresco.repo.forms.FormException;
import org.alfresco.repo.forms.FormNotFoundException;
import org.alfresco.repo.forms.Item;
import org.alfresco.repo.forms.processor.Filter;
import org.alfresco.repo.forms.processor.FilteredFormProcessor;
import org.alfresco.repo.forms.processor.FormCreationData;
import org.alfresco.repo.forms.processor.FormCreationDataImpl;
import org.alfresco.repo.forms.processor.node.ContentModelItemData;
import org.alfresco.repo.forms.processor.node.DefaultFieldBuilder;
import org.alfresco.repo.forms.processor.node.PropertyFieldProcessor;
import org.alfresco.service.cmr.dictionary.AspectDefinition;
import org.alfresco.service.cmr.dictionary.AssociationDefinition;
import org.alfresco.service.cmr.dictionary.DictionaryService;
import org.alfresco.service.cmr.dictionary.PropertyDefinition;
import org.alfresco.service.cmr.model.FileFolderService;
import org.alfresco.service.cmr.repository.ChildAssociationRef;
import org.alfresco.service.cmr.repository.ContentService;
import org.alfresco.service.cmr.repository.NodeRef;
import org.alfresco.service.cmr.repository.NodeService;
import org.alfresco.service.cmr.security.PermissionService;
import org.alfresco.service.namespace.InvalidQNameException;
import org.alfresco.service.namespace.NamespaceService;
import org.alfresco.service.namespace.QName;
import org.alfresco.util.GUID;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * AspectFormProcessor
 * 
 * A form processor that generates forms for aspect definitions.
 *
 */
public class AspectFormProcessor extends FilteredFormProcessor<AspectDefinition, NodeRef>
{
    /** Logging */
    private static Log logger = LogFactory.getLog(AspectFormProcessor.class);

    private static QName ASPECT_FILE_PLAN_COMPONENT = QName
    .createQName("http://www.alfresco.org/model/recordsmanagement/1.0", "filePlanComponent");

    
    /** Property name of the node name */
    protected static final String NAME_PROP_DATA = "prop_cm_name";
    
    /** Common Alfresco services */
    protected NodeService nodeService;
    protected FileFolderService fileFolderService;
    protected DictionaryService dictionaryService;
    protected NamespaceService namespaceService;
    protected ContentService contentService;
    protected PermissionService permissionService;
    
    /** Useful property-related patterns */
    protected Pattern propertyNamePattern = Pattern.compile("prop_([a-zA-Z0-9-]+)_(.*)");
    /**
     * Captures everything after "prop_", so it matches any property key, including ones that are
     * not real model properties.
     */
    protected Pattern transientPropertyPattern = Pattern.compile("prop_(.*){1}?");
    /**
     * For a whole key such as "assoc_cm_contains_added", the greedy second group stops at the last
     * underscore, giving "cm", "contains" and "_added", so the trailing letters after the final
     * underscore are always read as the suffix.
     */
    protected Pattern associationNamePattern = Pattern.compile("assoc_([a-zA-Z0-9-]+)_(.*)(_[a-zA-Z]+)");

    /**
     * @param nodeService  the nodeService to set
     */
    public void setNodeService(NodeService nodeService)
    {
        this.nodeService = nodeService;
    }

    /**
     * @param fileFolderService  the fileFolderService to set
     */
    public void setFileFolderService(FileFolderService fileFolderService)
    {
        this.fileFolderService = fileFolderService;
    }

    /**
     * @param dictionaryService the dictionaryService to set
     */
    public void setDictionaryService(DictionaryService dictionaryService)
    {
        this.dictionaryService = dictionaryService;
    }

    /**
     * @param namespaceService  the namespaceService to set
     */
    public void setNamespaceService(NamespaceService namespaceService)
    {
        this.namespaceService = namespaceService;
    }
    
    /**
     * @param contentService  the contentService to set
     */
    public void setContentService(ContentService contentService)
    {
        this.contentService = contentService;
    }
    
    /**
     * @param permissionService     permission service
     */
    public void setPermissionService(PermissionService permissionService)
    {
        this.permissionService = permissionService;
    }
    
    /**
     * Add property data to the form if it doesn't already exist
     * 
     * @param propName QName property name
     * @param form the Alfresco Form instance
     * @param itemData ContentModelItemData item data
     */
    protected void addPropertyDataIfRequired(QName propName, Form form, ContentModelItemData<?> itemData)
    {
        String dataKey = makePropDataKey(propName);
        // Existing data under the key is kept; the value is only looked up and added once per key.
        if (form.dataExists(dataKey) == false)
        { 
            PropertyFieldProcessor processor = new PropertyFieldProcessor(this.namespaceService, this.dictionaryService); 
            Object value = processor.getValue(propName, itemData);
            form.addData(dataKey, value);
        }
    }
    
    /**
     * Make property data key from property name
     * 
     * @param propName QName property name
     * @return {@link String}   property data key
     */
    private String makePropDataKey(QName propName)
    {
        String propPrefixName = propName.toPrefixString(this.namespaceService);
        // Builds the key that field data uses, for example cm:name gives "prop_cm_name", which is
        // the same key as NAME_PROP_DATA.
        return "prop_" + propPrefixName.replace(':','_');
    }
    
    /**
    * Helper method for handling generating fields when automatic field generation has been specified.
    * 
    * @param data           form creation data
    * @param fieldsToIgnore List of fields to ignore
    * @return  List<Field>  list of fields that got generated
    */
    protected List<Field> generateDefaultFields(FormCreationData data, List<String> fieldsToIgnore)
    {
        // Fields named in fieldsToIgnore are not generated.
        DefaultFieldBuilder defaultFieldBuilder = new DefaultFieldBuilder(data, this.fieldProcessorRegistry,
                    this.namespaceService, fieldsToIgnore);
        return defaultFieldBuilder.buildDefaultFields();
    }
    
    /**
     * makeItemData
     * 
     * @param   item
     * @return  ContentModelItemData
     */
    @Override
    protected ContentModelItemData<AspectDefinition> makeItemData(AspectDefinition item)
    {
        Map<QName,PropertyDefinition> propDefs = item.getProperties();
        Map<QName,AssociationDefinition> assocDefs = item.getAssociations();

        // An aspect definition carries no instance values, so the form holds definitions with null
        // property, association and transient values.
        Map<QName, Serializable> propValues = null;
        Map<QName, Serializable> assocValues = null;
        Map<String, Object> transientValues = null;
        
        return new ContentModelItemData<AspectDefinition>(item, propDefs, assocDefs, propValues, assocValues, transientValues);
    }
    
    /**
     * Get the list of default fields to ignore.  For example, this would be internal aspect
     * fields and transient fields that shouldn't be displayed on the form.
     * 
     * @return  List<String>    list of fields to ignore
     */
    protected List<String> getDefaultIgnoredFields()
    {
        // Five entries are added below, so the initial capacity of eight is enough.
        List<String> fields = new ArrayList<String>(8);
        
        // Ignore these internal aspects
        // No one cares about the protected properties and associations
        // since they should NEVER be set
        fields.add(ContentModel.PROP_NODE_DBID.toPrefixString(this.namespaceService));
        fields.add(ContentModel.PROP_NODE_UUID.toPrefixString(this.namespaceService));
        fields.add(ContentModel.PROP_STORE_IDENTIFIER.toPrefixString(this.namespaceService));
        fields.add(ContentModel.PROP_STORE_PROTOCOL.toPrefixString(this.namespaceService));
        
        // Ignore rendition association
        fields.add(RenditionModel.ASSOC_RENDITION.toPrefixString(this.namespaceService));
        
        return fields;
    }

    /**
     * getAspectNames
     * 
     * @param   item    AspectDefinition
     * @return  Set<QName> aspect names
     */
    protected Set<QName> getAspectNames(AspectDefinition item)
    {
        // getBaseType returns the item itself, so these are the default aspects of the aspect
        // definition.
        return getBaseType(item).getDefaultAspectNames();
    }
    
    /**
     * @return {@link Log}  handler
     */
    protected Log getLogger()
    {
        return logger;
    }
    
    /**
     * createNode
     * 
     * @param   aspectDef
     * @param   data
     * @return  NodeRef
     */
    protected NodeRef createNode(AspectDefinition aspectDef, FormData data)
    {
        NodeRef nodeRef = null;
        
        // With no form data nothing is created and null is returned.
        if (data != null)
        {
           NodeRef parentRef = null;
           // get the destination node
           FormData.FieldData destination = data.getFieldData("alf_destination");
           // Without a destination there is no parent for the new node, so the request is
           // rejected.
           if (destination == null)
           {
              // throw exception since no destination has been provided
              throw new FormException("Failed to persist form for '" + 
                       aspectDef.getName().toPrefixString(this.namespaceService) + 
                       "' as 'alf_destination' data was not provided.");
           }
           // The destination value must be a node reference in its string form.
           parentRef = new NodeRef((String)destination.getValue());
           
           // The destination is taken out of the data once it has been read, so the remaining
           // field data no longer carries it.
           data.removeFieldData("alf_destination");
           
           // get the node name out of the data
           String nodeName = null;
           FormData.FieldData nameData = data.getFieldData(NAME_PROP_DATA);
           if (nameData != null)
           {
              nodeName = (String)nameData.getValue();
              // The name is consumed here as cm:name and dropped from the remaining field data.
              data.removeFieldData(NAME_PROP_DATA);
           }
           
           // generate node name if one was not provided by the user
           if (nodeName == null || nodeName.length() == 0)
           {
              // A missing or empty name gets a generated GUID, so node creation always has a name.
              nodeName = GUID.generate();
           }
           
           // the new node is always plain content
           QName typeQName = ContentModel.TYPE_CONTENT;
           
           // create properties for the new node
           Map<QName, Serializable> nodeProps = new HashMap<QName, Serializable>(1);
           // Only cm:name is set on the new node here.
           nodeProps.put(ContentModel.PROP_NAME, nodeName);
           
           // create the node
           ChildAssociationRef assocRef = nodeService.createNode(
                 parentRef, ContentModel.ASSOC_CONTAINS,
                 QName.createQName(NamespaceService.CONTENT_MODEL_1_0_URI, QName.createValidLocalName(nodeName)),
                 typeQName,
                 nodeProps);
           
           // return the node ref
           nodeRef = assocRef.getChildRef();
        }
        
        return nodeRef;
    }
    
    protected AspectDefinition getBaseType(AspectDefinition item)
    {
       return item;
    }
    
    /**
     * getItemType
     * 
     * @param   item
     * @return  String
     */
    @Override
    protected String getItemType(AspectDefinition item)
    {
       return "aspect";
    }
    
    /**
     * getItemURI
     * 
     * @param   item
     * @return  String
     */
    @Override
    protected String getItemURI(AspectDefinition item)
    {
       // The aspect's prefixed name with the colon replaced, for example "cm:titled" gives
       // "/api/classes/cm_titled".
       return "/api/classes/" + item.getName().toPrefixString(this.namespaceService).replace(":", "_");
    }

    /**
     * internalPersist
     * 
     * @param   item
     * @param   data
     * @return  NodeRef
     */
    @Override
    protected NodeRef internalPersist(AspectDefinition item, FormData data)
    {
        return createNode(item, data);
    }

    /**
     * getTypedItem
     * 
     * @param   item
     * @return  AspectDefinition
     */
    @Override
    protected AspectDefinition getTypedItem(Item item)
    {
        AspectDefinition aspectDef = null;
        
        try
        {
            QName aspect = null;
            String itemId = item.getId();
            // A leading brace means the full "{uri}local" form; anything else is read as a
            // prefixed name such as "cm:titled" and resolved through the namespace service.
            if (itemId.startsWith("{"))
            {
                aspect = QName.createQName(itemId);
            }
            else
            {
                aspect = QName.createQName(itemId, this.namespaceService);
            }
            
            aspectDef = this.dictionaryService.getAspect(aspect);
            if (aspectDef == null)
            {
               // An unknown aspect and a malformed name (caught below) both surface as
               // FormNotFoundException.
               throw new FormNotFoundException(item, new IllegalArgumentException("Type does not exist: " + item.getId()));
            }
        }
        catch (InvalidQNameException iqne)
        {
            throw new FormNotFoundException(item, iqne);
        }
        
        return aspectDef;
    }

    /**
     * The steps run in a fixed order: the before filters see the empty form, then the fields are
     * populated, then the after filters see the finished form.
     */
    public Form generate(Item item, List<String> fields, List<String> forcedFields, Map<String, Object> context)
    {
        if (logger.isDebugEnabled())
            logger.debug("Start to generat form for: " + item);
        
        // get the typed item
        AspectDefinition typedItem = getTypedItem(item);
        
        // create form object to hold form data
        Form form = new Form(item); 
        
        // apply the before generate filters
        if (this.filterRegistry != null)
        {
            // A null filter registry skips both filter passes.
            for (Filter<AspectDefinition, NodeRef> filter : this.filterRegistry.getFilters())
            {
                filter.beforeGenerate(typedItem, fields, forcedFields, form, context);
            }
        }
        
        // perform the generate operation
        internalGenerate(typedItem, fields, forcedFields, form, context);
        
        // apply the after generate filters
        if (this.filterRegistry != null)
        {
            for (Filter<AspectDefinition, NodeRef> filter : this.filterRegistry.getFilters())
            {
                filter.afterGenerate(typedItem, fields, forcedFields, form, context);
            }
        }
        
        return form;
    }
    
    /**
     * internalGenerate
     * 
     * @param   item
     * @param   fields
     * @param   forcedFields
     * @param   form
     * @param   context
     */
    @Override
    protected void internalGenerate(AspectDefinition item, List<String> fields, List<String> forcedFields, Form form, Map<String, Object> context)
    {
        if (logger.isDebugEnabled())
            logger.debug("Generating form for: " + item);
        
        // build FormCreationItemData instance
        Item formItem = form.getItem();
        formItem.setType(getItemType(item));
        formItem.setUrl(getItemURI(item));
        
        if (logger.isDebugEnabled())
            logger.debug("test 432");
        Object itemData = makeItemData(item);
        
        if (logger.isDebugEnabled())
            logger.debug("test 434");
        
        // Wraps the item data with the forced fields and context so that the field builders can
        // read them.
        FormCreationDataImpl impl = new FormCreationDataImpl(itemData, forcedFields, context);
        
        if (logger.isDebugEnabled())
            logger.debug("test 436");
        populateForm(form, fields, impl);
        
        if (logger.isDebugEnabled())
            logger.debug("Generated form: " + form);
    }
}
