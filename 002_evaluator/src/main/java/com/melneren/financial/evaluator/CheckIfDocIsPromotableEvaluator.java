/*
 * Allows promotion for any non-blank lifecycle state except Final, ignoring case, so it is the
 * opposite of the final check except when the state is blank, where both return false.
 */
package com.melneren.financial.evaluator;

import org.alfresco.web.evaluator.BaseEvaluator;
import org.apache.commons.lang3.StringUtils;
import org.json.simple.JSONObject;

public class CheckIfDocIsPromotableEvaluator extends BaseEvaluator {
	public boolean evaluate(JSONObject json) {
		String lifeCycle = (String) getProperty(json, Constraints.PROP_LIFE_CYCLE_QNAME);
		if (!StringUtils.isBlank(lifeCycle)) {
			if (lifeCycle.compareToIgnoreCase("Final") == 0)
				return false;
			else
				return true;
		} else {
			return false;
		}
	}
}
