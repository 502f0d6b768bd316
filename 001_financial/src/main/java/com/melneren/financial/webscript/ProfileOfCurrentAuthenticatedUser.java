/*
 * Web script that replies with the plain-text display name of the user making the request. It
 * takes the current user name from the authentication service, looks up that user's person node
 * through the person service, and reads the first and last name properties from the node. The
 * authentication, person and node service setters must be called before execute.
 */
package com.melneren.financial.webscript;

import java.io.IOException;

import org.alfresco.model.ContentModel;
import org.alfresco.service.cmr.repository.NodeRef;
import org.alfresco.service.cmr.repository.NodeService;
import org.alfresco.service.cmr.security.AuthenticationService;
import org.alfresco.service.cmr.security.PersonService;
import org.alfresco.service.namespace.NamespacePrefixResolver;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.extensions.webscripts.AbstractWebScript;
import org.springframework.extensions.webscripts.WebScriptRequest;
import org.springframework.extensions.webscripts.WebScriptResponse;

public class ProfileOfCurrentAuthenticatedUser extends AbstractWebScript {
	private static Log logger = LogFactory.getLog(ProfileOfCurrentAuthenticatedUser.class);
	private NodeService nodeService;
	private PersonService personService;
	private AuthenticationService authenticationService;
    public void setAuthenticationService(AuthenticationService authenticationService) {
        this.authenticationService = authenticationService;
    }

    public void setNamespacePrefixResolver(NamespacePrefixResolver namespacePrefixResolver) {
    }

    public void setNodeService(NodeService nodeService) {
        this.nodeService = nodeService;
    }

    public void setPersonService(PersonService personService) {
        this.personService = personService;
    }

    @Override
    public void execute(WebScriptRequest req, WebScriptResponse res) throws IOException {
        String ret="";
        String  userId=authenticationService.getCurrentUserName();

        NodeRef  userRef=personService.getPerson(userId);

		String firstName=(String)nodeService.getProperty(userRef, ContentModel.PROP_FIRSTNAME);
		String lastName=(String)nodeService.getProperty(userRef, ContentModel.PROP_LASTNAME);

		// Joins whichever name parts are present. First "Ana" with no last name gives "Ana". No
		// first name with last "Lee" gives "Lee". Both missing gives an empty body. Both present
		// gives "Ana Lee".
		if(firstName == null || firstName.isEmpty()){
			ret=lastName == null ? "" : lastName;
		}else if(lastName == null || lastName.isEmpty()){
			ret=firstName;
		}else{
			ret=firstName+" "+lastName;
		}

		if(logger.isDebugEnabled()) logger.debug("Ret: "+ret);

		res.getWriter().write(ret);
	}
}
