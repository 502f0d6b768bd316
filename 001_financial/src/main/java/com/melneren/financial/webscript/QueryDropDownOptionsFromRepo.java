/*
 * Web script that builds drop-down options from repository content and returns them as one
 * separator-joined string. A "years" query returns a year range. Otherwise a search built from the
 * query and path parameters either reads option lines from the first hit's content or turns each
 * hit into a value, optionally with a label or a person's name. When parentValue is given, each
 * parent option is searched separately and the children of its first hit become the options, which
 * lets one drop-down depend on another. Collected options pass through getResponse, which sorts
 * them, removes duplicates and joins them. The service setters must be called before execute.
 */
package com.melneren.financial.webscript;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import org.alfresco.model.ContentModel;
import org.alfresco.service.cmr.model.FileFolderService;
import org.alfresco.service.cmr.repository.ChildAssociationRef;
import org.alfresco.service.cmr.repository.NodeRef;
import org.alfresco.service.cmr.repository.NodeService;
import org.alfresco.service.cmr.repository.StoreRef;
import org.alfresco.service.cmr.search.ResultSet;
import org.alfresco.service.cmr.search.SearchService;
import org.alfresco.service.namespace.NamespacePrefixResolver;
import org.alfresco.service.namespace.QName;
import org.alfresco.util.ISO9075;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.extensions.webscripts.AbstractWebScript;
import org.springframework.extensions.webscripts.WebScriptRequest;
import org.springframework.extensions.webscripts.WebScriptResponse;

public class QueryDropDownOptionsFromRepo extends AbstractWebScript {
    private static Log logger = LogFactory.getLog(QueryDropDownOptionsFromRepo.class);
    /**
     * Placed between an option's value and its label, as in "value|label".
     */
    private static String DEFAULT_LABEL_SEPARATOR="|";
    /**
     * Placed between options in the response, and used to split parentValue.
     */
    private static String DEFAULT_OPTION_SEPARATOR=",";
    /**
     * Value property used when the request names none, and the fallback when the named property is
     * blank.
     */
    private static String DEFAULT_VALUE_QNAME="cm:name";

    private NodeService nodeService;
    private SearchService searchService;
    private FileFolderService fileFolderService;
    private NamespacePrefixResolver namespacePrefixResolver;

    public void setFileFolderService(FileFolderService fileFolderService) {
        this.fileFolderService = fileFolderService;
    }

    public void setNamespacePrefixResolver(NamespacePrefixResolver namespacePrefixResolver) {
        this.namespacePrefixResolver = namespacePrefixResolver;
    }

    public void setNodeService(NodeService nodeService){
        this.nodeService =nodeService;
    }

    public void setSearchService(SearchService searchService){this.searchService=searchService;}

    @Override
    public void execute(WebScriptRequest req, WebScriptResponse res) throws IOException {
        String query = req.getParameter("query");
        String path = req.getParameter("path");

        if(path==null)
            path="";
        else
            path=path.trim();

        if(query == null)
            query = "";
        else
            query = query.trim();

        // At least one of query or path is required, because they form the search text.
        if(StringUtils.isBlank(path) && StringUtils.isBlank(query)){
            res.setStatus(500);
            res.getWriter().write("The parameter of query or path is not set");
            return;
        }

        // The "years" request is answered here before the path or search is used. It ignores
        // optionSeparator and always joins with ",".
        if("years".compareToIgnoreCase(query)==0){
            String start = req.getParameter("start");
            String end=req.getParameter("end");
            String sort = req.getParameter("sort");

            res.setStatus(200);
            res.getWriter().write(getYearRange(start,end,sort));
            return;
        }

        if(logger.isDebugEnabled())
            logger.debug("Query to fetch dropdown options with parameters: " + req.getQueryString());

        // Spaces in the path are ISO9075-encoded before the path is put into the search text.
        path=path.replace(" ", ISO9075.encode(" "));

        // The search text is the path alone, the query alone, or "query AND path" when both are
        // given.
        if(query.isBlank()){//currently the query string is empty, so just use the path as input
            query=path;
        }else{
            if(!path.isBlank()){//append the path to existing query
                query +=" AND "+path;
            }
        }
        String language =req.getParameter("language");

        if(StringUtils.isBlank(language))
            language=SearchService.LANGUAGE_FTS_ALFRESCO;

        String optionSeparator = req.getParameter("optionSeparator");
        if(optionSeparator == null)
            optionSeparator = DEFAULT_OPTION_SEPARATOR;

        // Person mode is on only for a case-insensitive "true". Any other value, or no value,
        // leaves it off.
        boolean isPerson=(req.getParameter("isPerson")==null)?false:"true".compareToIgnoreCase(req.getParameter("isPerson"))==0;
        String labelSeparator = req.getParameter("labelSeparator");

        if(labelSeparator == null)
            labelSeparator = DEFAULT_LABEL_SEPARATOR;

        // A blank parentValue counts as absent, which selects the single-search branch below.
        String parentValue = req.getParameter("parentValue");
        if(StringUtils.isBlank(parentValue))
            parentValue = null;
        
        String qValue=req.getParameter("value");
        if(StringUtils.isBlank(qValue))
            qValue= DEFAULT_VALUE_QNAME;

        QName qnameValue = QName.createQName(qValue, namespacePrefixResolver);
        QName defaultQnameValue = QName.createQName(DEFAULT_VALUE_QNAME, namespacePrefixResolver);
        String qLabel = req.getParameter("label");
        QName qnameLabel = null;

        // Without a label property, options are bare values and labelSeparator is not used.
        if(!StringUtils.isBlank(qLabel)) {
        	qnameLabel = QName.createQName(qLabel, namespacePrefixResolver);
        }

        List<String>ret= new ArrayList<>();

        if(StringUtils.isBlank(parentValue)){
            if(logger.isDebugEnabled())
                logger.debug("Query: " + query);
            ResultSet set = searchService.query(StoreRef.STORE_REF_WORKSPACE_SPACESSTORE, 
                                         language,query);

            if(set!=null){
                List<NodeRef> nodes = set.getNodeRefs();
                set.close();
                // When the value property is cm:content, the options are the lines of the first
                // hit's text. For example, "A\r\nB\n" is trimmed, loses its CRs and becomes "A,B".
                // After this write, the empty ret list adds nothing to the response.
                if (qnameValue.toString().compareToIgnoreCase(ContentModel.PROP_CONTENT.toString()) == 0) {
                    if(nodes.size() > 0){
                    String value = fileFolderService.getReader(nodes.get(0)).getContentString().trim().replace("\r", "").replace("\n", optionSeparator);
                    res.getWriter().write(value);
                    if(logger.isDebugEnabled())
                        logger.debug("return content: " + value);
                    }
                }else{
	                for (int i = 0; i < nodes.size(); i++) {
	                    String value = getValue(nodes.get(i),qnameValue,defaultQnameValue);
	                    // Person mode labels each value with "First Last" and skips nodes that
	                    // lack either name.
	                    if(isPerson){
	                        String label= getNameOfUser(nodes.get(i));
	                        if(label==null || value == null)
	                            continue;
	                        ret.add(value+labelSeparator + label);
	                        
	                    }else{
		                    if(qnameLabel ==null)
		                        ret.add(value);
		                    else {
		                        String label = (String)nodeService.getProperty(nodes.get(i),qnameLabel);
		                        // A missing label falls back to the value itself, giving for
		                        // example "x|x".
		                        ret.add(value+labelSeparator + (label == null ? value : label));
		                    }
	                    }
	                }
                }
            }

        }else{
        	// Pattern.quote makes the separator literal, so a "|" separator doesn't act as regex
        	// alternation. With the default separator, "A,B" splits into ["A","B"].
        	String []parentOptions = parentValue.split(Pattern.quote(optionSeparator));
        	if (qnameValue.toString().compareToIgnoreCase(ContentModel.PROP_CONTENT.toString()) == 0) {
                // Builds one search that matches any of the parent names, for example query + "
                // And( cm:name:\"A\" OR cm:name:\"B\"  )".
                String s="";
                for (int i = 0; i < parentOptions.length; i++) {
                    String option=parentOptions[i];
                	if(i==0)
                		s=query+" And( cm:name:\"" + option+"\" ";
                	else
                		s+= "OR cm:name:\"" + option + "\" ";
                }
                s+=" )";
                if(logger.isDebugEnabled()){
                    logger.debug("search query: " + s);
                }

                ResultSet set = searchService.query(StoreRef.STORE_REF_WORKSPACE_SPACESSTORE, 
                language,s);

                String retOptions = "";

                if(set!=null){
                    List<NodeRef> nodes = set.getNodeRefs();
                    set.close();
                    // The text of every hit is joined with the separator and written at once. The
                    // return below skips sorting and duplicate removal. With no hits, the code
                    // falls through and writes an empty response.
                    if(nodes !=null && nodes.size() >= 1) {

                        for(int i=0;i < nodes.size(); i++){
                            if(i > 0)
                                retOptions +=optionSeparator;
                            retOptions += fileFolderService.getReader(nodes.get(i)).getContentString().trim().replace("\r", "").replace("\n", optionSeparator);
                        }

                        res.getWriter().write(retOptions);

                        if(logger.isDebugEnabled())
                            logger.debug("return content: " + retOptions);
                        
                        return;
                    }
                }
            }else{

                List<ChildAssociationRef> assocs = new ArrayList<>();
                for (String option : parentOptions) {
                	// For each parent option, the search matches nodes whose value property or
                	// cm:name equals the option. Only the children of the first hit are collected.
                	String s=query+" AND( "+qValue+":\"" + option + "\" OR "+ DEFAULT_VALUE_QNAME +":\"" + option + "\" )";
                	logger.debug("search query for sub entries: " + s);
                	ResultSet set = searchService.query(StoreRef.STORE_REF_WORKSPACE_SPACESSTORE, 
                    language,s);
                    if(set !=null){
                        List<NodeRef> nodes = set.getNodeRefs();
                        set.close();
                        if(nodes ==null || nodes.size() < 1)
                            continue;
                        assocs.addAll(nodeService.getChildAssocs(nodes.get(0)));
                    }
                }
                // Child nodes are turned into options the same way as top-level search hits.
                for (int i = 0; i < assocs.size(); i++) {                    
                    String value = getValue(assocs.get(i).getChildRef(),qnameValue,defaultQnameValue);
                    if(isPerson){
                        String label= getNameOfUser(assocs.get(i).getChildRef());
                        if(label==null || value == null)
                            continue;
                        ret.add(value+labelSeparator + label);
                        
                    }else{
                    if(qnameLabel==null){
                        ret.add(value);
                    }
                    else {
                        String label = (String)nodeService.getProperty(assocs.get(i).getChildRef(),qnameLabel);
                        ret.add(value+labelSeparator + (label == null ? value : label));
                    }
                }
            }
                }
        }	
        if(logger.isDebugEnabled())
            logger.debug("Ret: "+ret);
       
        // Options from either branch are sorted, de-duplicated and joined here.
        String resp = getResponse(ret, optionSeparator);
        res.getWriter().write(resp);
        
    }

    /**
     * Builds a comma-separated run of years. Start defaults to 1900 and end defaults to the
     * current year. Non-numeric input makes parseInt throw NumberFormatException. For start 2020
     * and end 2022, "asc" gives "2020,2021,2022" and any other sort value gives "2022,2021,2020".
     * If end is before start, only start is returned.
     */
    private String getYearRange(String strStart, String strEnd, String sort){
        Date today = new Date();
        SimpleDateFormat format = new SimpleDateFormat("yyyy");
        int start, end;
        String strRet;
        int i;
        String s;

        if(StringUtils.isBlank(strStart))
            strStart = "1900";

        if(StringUtils.isBlank(strEnd))
            strEnd = format.format(today);
        

        start = Integer.parseInt(strStart);
        end = Integer.parseInt(strEnd);
        strRet ="" + start;

        if(StringUtils.isBlank(sort))
            sort = "desc";

        if(sort.toLowerCase().startsWith("asc")){//the asc order
            for(i = start + 1; i <= end; i++){
                s = ""+i;

                strRet += "," + s; 
            }
        }else{
            for(i = start + 1; i <= end; i++){
                s = ""+i;
                strRet = s + "," + strRet;
            }
        }

        return strRet;
    }

    /**
     * Sorts the list in place ignoring case by swapping pairs, removes adjacent entries that are
     * equal ignoring case, then joins the rest. For example, ["b","A","a"] sorts to ["A","a","b"],
     * drops "a", and returns "A,b" with the default separator.
     */
    private String getResponse(List<String> list, String optionSeparator){
        int i, j, len;
                len=list.size();

                for (i = 0; i < len - 1; i++)
                    for (j = i + 1; j < len; j++) {
                        String a = list.get(i);
                        String b = list.get(j);
                        if (a.compareToIgnoreCase(b) > 0) {
                            Collections.swap(list, i, j);
                        }
                    }
                // The loop walks backwards so that removing entry i doesn't shift the entries
                // still to be compared.
                for (i = len - 1; i > 0; i-- ) {
                    String a = list.get(i);
                    String b = list.get(i - 1);

                    if(a.compareToIgnoreCase(b)==0) {
                        list.remove(i);
                    }
                }

                StringBuilder ret = new StringBuilder();

                len =list.size();

                for(i = 0; i < len; i++){
                    if(i > 0)
                        ret.append(optionSeparator);
                    ret.append(list.get(i));
                }

                return ret.toString();
    }

    /**
     * Returns "First Last", or null when either name is blank so that callers skip the node.
     */
    private String getNameOfUser(NodeRef user){
       String firstName=(String)nodeService.getProperty(user, ContentModel.PROP_FIRSTNAME);
       if(StringUtils.isAllBlank(firstName))
        return null;
       String lastName=(String)nodeService.getProperty(user, ContentModel.PROP_LASTNAME);
       if(StringUtils.isAllBlank(lastName))
        return null;
        return firstName+" "+lastName;
    }

    /**
     * Reads the requested property, falls back to the default property when it is blank, and
     * returns "" instead of null. Because of this, options never hold null.
     */
    private String getValue(NodeRef node, QName qValue, QName defaultQnameValue){
        String v = (String)nodeService.getProperty(node,qValue);
        if(StringUtils.isAllBlank(v))
            v = (String)nodeService.getProperty(node,defaultQnameValue);

        v=(v==null)?"":v;
        return v;
    }
}
