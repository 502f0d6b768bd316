/*
 * Checks three behaviours that rule files in the General rule folder drive: type limits per
 * folder, filing into a folder tree built from a date and properties, and properties set from a
 * key value. Each test writes its rule file through config() before it makes documents. Rewriting
 * a rule file's content changes the behaviour for the next document. A broken rule surfaces as an
 * AlfrescoRuntimeException thrown out of document().
 */
package com.melneren.financial.policy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.alfresco.error.AlfrescoRuntimeException;
import org.alfresco.model.ContentModel;
import org.alfresco.service.cmr.repository.NodeRef;
import org.junit.jupiter.api.Test;

import com.melneren.financial.RepositoryTest;

class TFSPoliciesTest extends RepositoryTest {
    /**
     * One filing rule for tyt:legal. Only documents under Landing are filed, and the target is
     * Legal plus /{YY}/{MM}/{bus:contractStatus}. For example, 15 March 2027 with status Active
     * gives Legal/2027/03/Active.
     */
    private static final String FILING = "{\"filingConfig\":[{\"targetClassName\":\"tyt:legal\","
        + "\"datetimeField\":\"bus:expirationDate\",\"landingRootFolderPath\":\"/app:company_home/cm:Landing\","
        + "\"filingRootFolderPath\":\"/app:company_home/cm:Legal\",\"filingRule\":\"/{YY}/{MM}/{bus:contractStatus}\"}]}";

    @Test
    void typeLimitLetsOnlyListedTypesIntoTheFolderAndBelow() {
        // Each rule line is folder path|yes or no|types. "yes" admits only the listed types at
        // that folder and below it. The second line is malformed, and the valid first line must
        // still apply.
        config("TypeLimitByFolder.txt", "/Company Home/Finance|yes|tyt:incomeTax,tyt:salesTax\nnot a rule");
        NodeRef year = folder(folder(null, "Finance"), "2026");
        document(year, "a.pdf", "tyt:incomeTax", null);
        assertThrows(AlfrescoRuntimeException.class, () -> document(year, "b.pdf", "tyt:legal", null));
        // The refused create leaves no node behind, so the whole unit of work was undone.
        assertNull(store.getChildByName(year, ContentModel.ASSOC_CONTAINS, "b.pdf"));
        // A sibling whose name only starts with the rule's folder is not under it.
        document(folder(null, "Finance2"), "c.pdf", "tyt:legal", null);
    }

    @Test
    void typeLimitDenyListIsReloadedWhenTheRuleFileIsSaved() {
        // With "no" the listed types become a deny list for the folder.
        NodeRef rules = config("TypeLimitByFolder.txt", "/Company Home/Legal|no|tyt:legal");
        NodeRef legal = folder(null, "Legal");
        assertThrows(AlfrescoRuntimeException.class, () -> document(legal, "a.pdf", "tyt:legal", null));
        document(legal, "b.pdf", "tyt:incomeTax", null);
        // Overwriting the rule file's content is all it takes to reload the rules: afterwards
        // tyt:legal is allowed and tyt:incomeTax is refused.
        store.getWriter(rules, ContentModel.PROP_CONTENT, true).putContent("/Company Home/Legal|no|tyt:incomeTax");
        document(legal, "c.pdf", "tyt:legal", null);
        assertThrows(AlfrescoRuntimeException.class, () -> document(legal, "d.pdf", "tyt:incomeTax", null));
    }

    @Test
    void filingMovesTheDocumentIntoTheRuleBuiltFolder() {
        NodeRef rules = config("FilingConfig.txt", FILING);
        folder(null, "Legal");
        NodeRef landing = folder(null, "Landing");
        // Calendar months count from zero, and MARCH names month 3, so the folder built from this
        // date is 03.
        Date march = new GregorianCalendar(2027, Calendar.MARCH, 15).getTime();
        NodeRef first = document(landing, "c.pdf", "tyt:legal", null);
        set(first, "bus:expirationDate", march, "bus:contractStatus", "Active");
        assertEquals("/app:company_home/cm:Legal/cm:2027/cm:03/cm:Active/cm:c.pdf", pathOf(first));

        // A second c.pdf filed to the same folder is renamed to c- plus 17 digits, keeps its
        // extension and still lands beside the first.
        NodeRef clash = document(landing, "c.pdf", "tyt:legal", null);
        set(clash, "bus:expirationDate", march, "bus:contractStatus", "Active");
        String name = (String) store.getProperty(clash, ContentModel.PROP_NAME);
        assertTrue(name.matches("c-\\d{17}\\.pdf"), name);
        assertEquals(store.getPrimaryParent(first).getParentRef(), store.getPrimaryParent(clash).getParentRef());

        // A property that the folder rule needs is blank: the document stays where it landed.
        NodeRef unfiled = document(landing, "d.pdf", "tyt:legal", null);
        set(unfiled, "bus:expirationDate", march);
        // bus:contractStatus was never set, so the folder rule cannot be built and no move
        // happens.
        assertEquals("/app:company_home/cm:Landing/cm:d.pdf", pathOf(unfiled));

        // With no landing folder the rule runs again on a later edit: a filed document keeps its name.
        store.getWriter(rules, ContentModel.PROP_CONTENT, true)
            .putContent(FILING.replace("\"landingRootFolderPath\":\"/app:company_home/cm:Landing\",", ""));
        set(first, "cm:title", "Lease");
        // Without landingRootFolderPath the rule covers documents anywhere. Editing the title of
        // the already filed document reruns filing into its own folder, and it must not be treated
        // as a name clash with itself.
        assertEquals("/app:company_home/cm:Legal/cm:2027/cm:03/cm:Active/cm:c.pdf", pathOf(first));
    }

    @Test
    void keyPropertySetsTheMappedProperties() {
        // The mapping key "Active" is matched case-sensitively, so the lowercase value set next
        // maps to nothing.
        config("PropertyUpdateConfig.txt", "{\"propertyConfig\":[{\"targetClassName\":\"tyt:legal\","
            + "\"keyField\":\"bus:contractStatus\",\"valueMapping\":{\"Active\":{\"cm:description\":\"In force\"}}}]}");
        NodeRef doc = document(folder(null, "Legal"), "a.pdf", "tyt:legal", null);
        set(doc, "bus:contractStatus", "active");
        assertNull(store.getProperty(doc, q("cm:description")));
        // A change made later in the same unit of work is kept.
        set(doc, "bus:contractStatus", "Active", "cm:title", "Lease");
        assertEquals("In force", store.getProperty(doc, q("cm:description")));
        assertEquals("Lease", store.getProperty(doc, q("cm:title")));
    }
}
