/*
 * Returns true when the node type equals one of the four tax document type names in Constraints,
 * compared case-insensitively; any other type gives false.
 */
package com.melneren.financial.evaluator;

import org.alfresco.web.evaluator.BaseEvaluator;
import org.json.simple.JSONObject;

public class CheckIsTaxDocumentEvaluator  extends BaseEvaluator {
	public boolean evaluate(JSONObject json) {
		// The checks run in order and stop at the first match.
		if(this.getNodeType(json).compareToIgnoreCase(Constraints.TYPE_INCOME_TAX_DOC_QNAME) == 0)
			return true;
		if(this.getNodeType(json).compareToIgnoreCase(Constraints.TYPE_SALES_TAX_DOC_QNAME) == 0)
			return true;
		if(this.getNodeType(json).compareToIgnoreCase(Constraints.TYPE_PROPERTY_TAX_DOC_QNAME) == 0)
			return true;
		if(this.getNodeType(json).compareToIgnoreCase(Constraints.TYPE_CORPORATE_TAX_DOC_QNAME) == 0)
			return true;
		
		return false;
	}
}
