/*
 * Checks the document library evaluator beans of the Share context. Each bean is looked up as
 * "evaluator.doclib.action." plus its name and given a parsed JSON record. The lifecycle
 * evaluators read node.aspects and node.properties' ent:documentState. The site evaluator reads
 * location.site.name, and the tax evaluator reads node.type.
 */
package com.melneren.financial.evaluator;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.alfresco.repo.standin.Hosts;
import org.alfresco.web.evaluator.BaseEvaluator;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/** Evaluates the evaluator beans, as Share loads them, on document records shaped as Share passes them. */
class EvaluatorsTest {
    private final ClassPathXmlApplicationContext share = Hosts.share();

    @AfterEach
    void close() {
        share.close();
    }

    private boolean evaluate(String evaluator, String record) throws Exception {
        return share.getBean("evaluator.doclib.action." + evaluator, BaseEvaluator.class)
            .evaluate((JSONObject) new JSONParser().parse(record));
    }

    /** Which of hasLifecycle, isPromotable, isDemotable and isFinal pass for the record. */
    private List<Boolean> lifecycle(String aspects, String state) throws Exception {
        // A null state gives an empty properties object, so the state key is absent, not null.
        String record = "{\"node\":{\"type\":\"tyt:legal\",\"aspects\":" + aspects + ",\"properties\":"
            + (state == null ? "{}" : "{\"ent:documentState\":\"" + state + "\"}") + "}}";
        return List.of(evaluate("hasLifecycle", record), evaluate("isPromotable", record), evaluate("isDemotable", record),
            evaluate("isFinal", record));
    }

    @Test
    void lifecycleEvaluatorsFollowTheDocumentState() throws Exception {
        // At Draft the document can be promoted but not demoted.
        assertEquals(List.of(true, true, false, false), lifecycle("[\"cm:titled\",\"ent:documentLifecycle\"]", "Draft"));
        // Aspect names are compared without regard to case.
        assertEquals(List.of(true, true, true, false), lifecycle("[\"ENT:DocumentLifecycle\"]", "Reviewed 2"));
        // The lowercase "final" still counts as Final: demotable, final and no longer promotable.
        assertEquals(List.of(true, false, true, true), lifecycle("[\"ent:documentLifecycle\"]", "final"));
        assertEquals(List.of(false, false, false, false), lifecycle("[]", null));
        // Without the lifecycle aspect every check is false, whatever the state.
        assertEquals(List.of(false, false, false, false), lifecycle("[\"cm:titled\"]", " "));
    }

    @Test
    void siteEvaluatorMatchesSitesEndingWithTax() throws Exception {
        // "US-Tax " matches despite its case and trailing space. A name that only starts with tax
        // does not match, and a location without a site gives false instead of failing.
        assertEquals(true, evaluate("isTaxSite", "{\"location\":{\"site\":{\"name\":\"US-Tax \"}}}"));
        assertEquals(false, evaluate("isTaxSite", "{\"location\":{\"site\":{\"name\":\"tax-archive\"}}}"));
        assertEquals(false, evaluate("isTaxSite", "{\"location\":{}}"));
    }

    @Test
    void taxDocumentEvaluatorTakesTheFourTaxTypes() throws Exception {
        // Type names are compared without regard to case, as TYT:PROPERTYTAX shows.
        for (String type : List.of("tyt:incomeTax", "tyt:salesTax", "TYT:PROPERTYTAX", "tyt:corporateTax")) {
            assertEquals(true, evaluate("isTaxDocument", "{\"node\":{\"type\":\"" + type + "\"}}"), type);
        }
        assertEquals(false, evaluate("isTaxDocument", "{\"node\":{\"type\":\"tyt:legal\"}}"));
    }
}
