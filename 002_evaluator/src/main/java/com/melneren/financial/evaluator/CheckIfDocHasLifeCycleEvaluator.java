/*
 * Decides whether a node's aspects include the lifecycle aspect named in Constraints, comparing
 * each aspect name case-insensitively and returning false when the node has no aspects.
 */
package com.melneren.financial.evaluator;

import org.alfresco.web.evaluator.BaseEvaluator;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class CheckIfDocHasLifeCycleEvaluator extends BaseEvaluator {
	private static Log logger = LogFactory.getLog(CheckIfDocHasLifeCycleEvaluator.class);

	public boolean evaluate(JSONObject json) {
		JSONArray aspects = getNodeAspects(json);
		if (aspects == null)
			return false;
		if (aspects.size() < 1)
			return false;

		int len = aspects.size();
		// The loop stops at the first match, so duplicate aspect entries change nothing.
		for (int i = 0; i < len; i++) {
			if (aspects.get(i).toString().compareToIgnoreCase(Constraints.ASPECT_LIFE_CYCLE_QNAME) == 0)
				return true;
		}

		return false;
	}
}
