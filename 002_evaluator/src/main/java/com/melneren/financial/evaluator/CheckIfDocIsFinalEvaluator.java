/*
 * Reports true only when the node's lifecycle state property equals Final, ignoring case, so
 * "final" and "FINAL" also match.
 */
package com.melneren.financial.evaluator;

import org.alfresco.web.evaluator.BaseEvaluator;
import org.apache.commons.lang3.StringUtils;
import org.json.simple.JSONObject;

public class CheckIfDocIsFinalEvaluator extends BaseEvaluator {
	public boolean evaluate(JSONObject json) {
		String lifeCycle = (String) getProperty(json, Constraints.PROP_LIFE_CYCLE_QNAME);
		// A blank or absent state yields false.
		if (!StringUtils.isBlank(lifeCycle)) {
			if (lifeCycle.compareToIgnoreCase("Final") == 0)
				return true;
			else 
				return false;
		} else {
			return false;
		}		
	}
}
