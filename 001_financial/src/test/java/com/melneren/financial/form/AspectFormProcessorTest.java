/*
 * Checks the form processor for items of kind "aspect", reached through the FormService bean of
 * the repository context that RepositoryTest boots before each test. A form for
 * ent:documentLifecycle has one field per aspect property, or only the fields asked for, and the
 * item id may be a prefixed name or the full {uri}local form. An unknown aspect or a malformed
 * name gives FormNotFoundException. Saving the form creates a cm:content node under the node given
 * as alf_destination, named from prop_cm_name.
 */
package com.melneren.financial.form;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.alfresco.model.ContentModel;
import org.alfresco.repo.forms.Field;
import org.alfresco.repo.forms.Form;
import org.alfresco.repo.forms.FormData;
import org.alfresco.repo.forms.FormException;
import org.alfresco.repo.forms.FormNotFoundException;
import org.alfresco.repo.forms.FormService;
import org.alfresco.repo.forms.Item;
import org.alfresco.service.cmr.repository.NodeRef;
import org.junit.jupiter.api.Test;

import com.melneren.financial.RepositoryTest;

class AspectFormProcessorTest extends RepositoryTest {
    /**
     * One item shared by every test: kind "aspect" with the prefixed aspect name as its id.
     */
    private static final Item LIFECYCLE = new Item("aspect", "ent:documentLifecycle");

    private List<String> fields(Form form) {
        return form.getFields().stream().map(Field::getName).collect(Collectors.toList());
    }

    /**
     * alf_destination is added only when given, so a null destination sends a form without that
     * field; saveForm's result is cast to the node it created.
     */
    private NodeRef submit(String destination, String name) {
        FormData data = new FormData();
        if (destination != null) {
            data.addFieldData("alf_destination", destination);
        }
        data.addFieldData("prop_cm_name", name);
        return (NodeRef) context.getBean(FormService.class).saveForm(LIFECYCLE, data);
    }

    @Test
    void aspectFormHasAFieldForEachPropertyOrJustTheNamedOnes() {
        FormService forms = context.getBean(FormService.class);
        Form form = forms.getForm(LIFECYCLE);
        assertEquals(List.of("ent:documentState", "ent:documentDate"), fields(form));
        assertEquals("aspect", form.getItem().getType());
        assertEquals("/api/classes/ent_documentLifecycle", form.getItem().getUrl());
        // QName.toString gives the {namespace-uri}localName form, so this checks that the long
        // form resolves to the same aspect as the prefixed one.
        Item byUri = new Item("aspect", q("ent:documentLifecycle").toString());
        assertEquals(List.of("ent:documentDate"), fields(forms.getForm(byUri, List.of("ent:documentDate"))));
    }

    @Test
    void unknownAspectOrMalformedNameHasNoForm() {
        FormService forms = context.getBean(FormService.class);
        assertThrows(FormNotFoundException.class, () -> forms.getForm(new Item("aspect", "ent:nothing")));
        // A name in braces with no local part after them must be refused in the same way as an
        // aspect that does not exist.
        assertThrows(FormNotFoundException.class, () -> forms.getForm(new Item("aspect", "{ent}")));
    }

    @Test
    void submitCreatesContentNamedFromTheFormUnderTheDestination() {
        NodeRef folder = folder(null, "Forms");
        NodeRef named = submit(folder.toString(), "report.txt");
        assertEquals("/app:company_home/cm:Forms/cm:report.txt", pathOf(named));
        assertEquals(ContentModel.TYPE_CONTENT, store.getType(named));
        // A blank name makes the processor generate one: 36 characters of hex digits and hyphens,
        // the length and alphabet of a UUID string.
        String generated = (String) store.getProperty(submit(folder.toString(), ""), ContentModel.PROP_NAME);
        assertTrue(generated.matches("[0-9a-f-]{36}"), generated);
    }

    @Test
    void submitWithoutDestinationFails() {
        assertThrows(FormException.class, () -> submit(null, "report.txt"));
    }
}
