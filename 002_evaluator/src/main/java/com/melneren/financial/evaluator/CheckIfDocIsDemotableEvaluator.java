/*
 * Allows demotion only for nodes whose lifecycle state property is set and is anything other than
 * Draft, ignoring case.
 */
package com.melneren.financial.evaluator;

import org.alfresco.web.evaluator.BaseEvaluator;
import org.apache.commons.lang3.StringUtils;
import org.json.simple.JSONObject;

public class CheckIfDocIsDemotableEvaluator extends BaseEvaluator {
	public boolean evaluate(JSONObject json) {
		String lifeCycle = (String) getProperty(json, Constraints.PROP_LIFE_CYCLE_QNAME);
		// A missing or whitespace-only state yields false.
		if (!StringUtils.isBlank(lifeCycle)) {
			if (lifeCycle.compareToIgnoreCase("Draft") == 0)
				return false;
			else
				return true;
		} else {
			return false;
		}
	}
}
