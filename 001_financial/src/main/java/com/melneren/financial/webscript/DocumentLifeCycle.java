/*
 * Web script that moves a document through a fixed series of lifecycle states, or attaches and
 * detaches the lifecycle aspect, based on the nodeRef and action request parameters. Each handled
 * action changes the state and date properties and then records a human-readable last-action label
 * on the node. Requests missing either parameter get 404. Actions that do not apply, such as
 * promoting a Final document, get 200 with no change. The setters must run before execute, because
 * the property QNames are resolved through the injected prefix resolver.
 */
package com.melneren.financial.webscript;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;

import org.alfresco.service.cmr.repository.NodeRef;
import org.alfresco.service.cmr.repository.NodeService;
import org.alfresco.service.cmr.security.AuthenticationService;
import org.alfresco.service.namespace.NamespacePrefixResolver;
import org.alfresco.service.namespace.QName;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.extensions.webscripts.AbstractWebScript;
import org.springframework.extensions.webscripts.WebScriptRequest;
import org.springframework.extensions.webscripts.WebScriptResponse;

public class DocumentLifeCycle extends AbstractWebScript {
	private static Log logger = LogFactory.getLog(DocumentLifeCycle.class);

	/**
	 * Ordered states. Promote moves one index forward and demote moves one index back, so Draft
	 * (index 0) can't be demoted and Final (index 5) can't be promoted.
	 */
	private static String lifeCycles[] = {"Draft","Prepared","Reviewed 1", "Reviewed 2", "Reviewed 3", "Final"};
    private NodeService nodeService;
    private AuthenticationService authenticationService;

    public void setAuthenticationService(AuthenticationService authenticationService) {
        this.authenticationService = authenticationService;
    }

    private static String TYPE_PROMOTE = "promote";
    private static String TYPE_DEMOTE = "demote";
    private static String TYPE_ATTACH = "attach";
    private static String TYPE_DETACH = "detach";
    private static String LIFE_CYCLE_PROP_NAME = "ent:documentState";
    private static String LIFE_CYCLE_DATE_PROP_NAME = "ent:documentDate";
    private static String LIFE_CYCLE_LAST_ACTION_PROP_NAME = "tyt:documentLastAction";
    private static String LIFE_CYCLE_ASPECT_NAME = "ent:documentLifecycle";
	
    /**
     * Keys are lowercase action names, so lookups must lowercase the request action.
     */
    private static HashMap<String, String> actions  = new HashMap<String, String>() {{
         put(TYPE_DEMOTE, "Demoted");
         put(TYPE_PROMOTE, "Promoted");
         put(TYPE_ATTACH, "Attach Lifecycle");
         put(TYPE_DETACH, "Detach Lifecycle");
    }};

    private NamespacePrefixResolver namespacePrefixResolver;

    public void setNamespacePrefixResolver(NamespacePrefixResolver namespacePrefixResolver) {
        this.namespacePrefixResolver = namespacePrefixResolver;
    }

    public void setNodeService(NodeService nodeService) {
        this.nodeService = nodeService;
    }

    @Override
    public void execute(WebScriptRequest req, WebScriptResponse res) throws IOException {
        String ret="SUCCESS!";
        QName qnameLifeCycleAspect = QName.createQName(LIFE_CYCLE_ASPECT_NAME, namespacePrefixResolver);
        QName qnameLifeCycleProp = QName.createQName(LIFE_CYCLE_PROP_NAME, namespacePrefixResolver);
        QName qnameLifeCycleDateProp = QName.createQName(LIFE_CYCLE_DATE_PROP_NAME, namespacePrefixResolver);
        QName qnameLifeCycleLastActionProp = QName.createQName(LIFE_CYCLE_LAST_ACTION_PROP_NAME, namespacePrefixResolver);

        String strNodeRef = req.getParameter("nodeRef");
        if(StringUtils.isBlank(strNodeRef)) {
            res.setStatus(404);
            return;
        }

        String action = req.getParameter("action");

        if(StringUtils.isBlank(action)) {
            res.setStatus(404);
            return;
        }

        NodeRef nodeRef = new NodeRef(strNodeRef);
        String lifeCycle = (String)nodeService.getProperty(nodeRef, qnameLifeCycleProp);

        // Stays -1 when the node has no state or its state matches none of lifeCycles. Matching
        // ignores case, so "reviewed 1" gives index 2.
        int index = -1;

        if(lifeCycle != null) {
            for (int i = 0; i < lifeCycles.length; i++) {
                if(lifeCycles[i].compareToIgnoreCase(lifeCycle)==0)
                    index = i;
            }
        }

        // Promote needs index 0..4. For example, "Reviewed 3" (index 4) becomes "Final". At Final,
        // or with no state, every branch fails and the request ends in the else below.
        if (action.compareToIgnoreCase(TYPE_PROMOTE) == 0 && (index >= 0) && (index < lifeCycles.length - 1)) {
            nodeService.setProperty(nodeRef, qnameLifeCycleProp, lifeCycles[index + 1]);
            nodeService.setProperty(nodeRef, qnameLifeCycleDateProp, new Date());
        }
        else if (action.compareToIgnoreCase(TYPE_DEMOTE) == 0 && (index > 0) && (index < lifeCycles.length)) {
                nodeService.setProperty(nodeRef, qnameLifeCycleProp, lifeCycles[index - 1]);
                nodeService.setProperty(nodeRef, qnameLifeCycleDateProp, new Date());
        }
        else if (action.compareToIgnoreCase(TYPE_ATTACH) == 0) {
            // Attach resets the state to Draft only when the aspect is absent. If it is already
            // present, nothing changes here, but the last-action label is still written below.
            if (!nodeService.hasAspect(nodeRef, qnameLifeCycleAspect)){
                if(logger.isDebugEnabled())
                    logger.debug("apply aspect with state: " + lifeCycles[0]);
                nodeService.setProperty(nodeRef, qnameLifeCycleProp, lifeCycles[0]);
                nodeService.setProperty(nodeRef, qnameLifeCycleDateProp, new Date());
            }
        } else if (action.compareToIgnoreCase(TYPE_DETACH) == 0){
            // Detach removes the aspect and clears both the state and the date properties.
            if (nodeService.hasAspect(nodeRef, qnameLifeCycleAspect)){
                nodeService.removeAspect(nodeRef, qnameLifeCycleAspect);
                nodeService.removeProperty(nodeRef, qnameLifeCycleProp);
                nodeService.removeProperty(nodeRef, qnameLifeCycleDateProp);
            }
        }
        else{
            // Reached for unknown actions and for promote or demote outside the allowed range. The
            // response is 200 with an empty body and the last-action property is left as it was.
            res.setStatus(200);
            return;
        }

        // Lowercasing maps, for example, "PROMOTE" to the key "promote" and so to "Promoted".
        nodeService.setProperty(nodeRef, qnameLifeCycleLastActionProp, actions.get(action.toLowerCase()));
       
        if(logger.isDebugEnabled())
            logger.debug("action: "+ actions.get(action) + " with " + ret);
        if(logger.isDebugEnabled())
            logger.debug("QName: " + qnameLifeCycleProp + " Local Name:  " + qnameLifeCycleProp.getLocalName());

        res.getWriter().write(ret);
    }
}
