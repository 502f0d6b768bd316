/*
 * Holds the prefixed model names that the evaluators compare against: the lifecycle state
 * property, the lifecycle aspect, and the four tax document types.
 */
package com.melneren.financial.evaluator;

public class Constraints {
	public static String PROP_LIFE_CYCLE_QNAME = "ent:documentState";
	public static String ASPECT_LIFE_CYCLE_QNAME = "ent:documentLifecycle";
	public static String TYPE_CORPORATE_TAX_DOC_QNAME="tyt:corporateTax";
	public static String TYPE_INCOME_TAX_DOC_QNAME="tyt:incomeTax";
	public static String TYPE_SALES_TAX_DOC_QNAME="tyt:salesTax";
	public static String TYPE_PROPERTY_TAX_DOC_QNAME="tyt:propertyTax";
}
