/*
 * Matches a node's site ID against a siteId suffix that is set through the setter before
 * evaluation.
 */
package com.melneren.financial.evaluator;

import org.alfresco.web.evaluator.BaseEvaluator;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.json.simple.JSONObject;

public class CheckIsCertainSiteEvaluator extends BaseEvaluator {
	private static Log logger = LogFactory.getLog(CheckIsCertainSiteEvaluator.class);
	private String siteId;

	public boolean evaluate(JSONObject json) {
		String sid = getSiteId(json);
		logger.debug("input site ID: " + sid + " check id: " + siteId);
		if (sid == null)
			return false;
		// Only the node's ID is trimmed and lowercased, so " Finance-Docs " becomes "finance-docs"
		// and matches a siteId of "docs" but not "Docs".
		sid = sid.trim().toLowerCase();
		if (sid.endsWith(siteId))
			return true;
		return false;
	}

	public void setSiteId(String siteId) {
		this.siteId = siteId;
	}
}
