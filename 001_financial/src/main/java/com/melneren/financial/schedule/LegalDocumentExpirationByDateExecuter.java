/*
 * Finds legal documents whose contract status is Active and whose expiration date is at or before
 * now, and sets their contract status to the expired value. Each call to execute does one
 * search-and-update pass. setServiceRegistry must be called first, because the search, namespace
 * and node services all come from the registry.
 */
package com.melneren.financial.schedule;

import com.melneren.financial.webscript.QueryDropDownOptionsFromRepo;

import java.util.List;

import org.alfresco.model.ContentModel;
import org.alfresco.service.ServiceRegistry;
import org.alfresco.service.cmr.repository.NodeRef;
import org.alfresco.service.cmr.repository.StoreRef;
import org.alfresco.service.cmr.search.ResultSet;
import org.alfresco.service.cmr.search.SearchService;
import org.alfresco.service.namespace.QName;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LegalDocumentExpirationByDateExecuter {
	private static Log logger = LogFactory.getLog(QueryDropDownOptionsFromRepo.class);
	/**
	 * Status written onto expired documents; setStatusExpired can replace this default.
	 */
	private String statusExpired = "Expired/Terminated";
	private ServiceRegistry serviceRegistry;
	
	public void setServiceRegistry(ServiceRegistry serviceRegistry) {
		this.serviceRegistry = serviceRegistry;
	}
	
	public void execute() {
		logger.info("Running the scheduled job for Legal documents");
		ResultSet rs = serviceRegistry.getSearchService().query(StoreRef.STORE_REF_WORKSPACE_SPACESSTORE, SearchService.LANGUAGE_FTS_ALFRESCO, 
				"TYPE:\"tyt:legal\" AND bus:contractStatus:\"Active\" AND bus:expirationDate:[MIN TO NOW] ");
		
		if(rs != null) {
			List<NodeRef> nodes = rs.getNodeRefs();
			// The result set is closed once its node refs are read, and the loop below uses only
			// that list.
			rs.close();
			if(nodes.size() < 1)
				return;
			
			QName qContractStatus = QName.createQName("bus:contractStatus",serviceRegistry.getNamespaceService());
			
			for(NodeRef ref : nodes) {
				// After this change the node no longer matches the Active clause of the query, so
				// later runs skip it.
				serviceRegistry.getNodeService().setProperty(ref, qContractStatus, statusExpired);
				logger.info("Expire the document: " + serviceRegistry.getNodeService().getProperty(ref, ContentModel.PROP_NAME) );
			}
		}
	}
	
	public void setStatusExpired(String statusExpired) {
		this.statusExpired = statusExpired;
	}

}
