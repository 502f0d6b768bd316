/* Stand-in for the repository host, not the real one: written from this project's calls. */
package org.alfresco.repo.forms.processor;

import java.util.List;
import java.util.Map;

import org.alfresco.repo.forms.Field;
import org.alfresco.repo.forms.Form;
import org.alfresco.repo.forms.FormData;
import org.alfresco.repo.forms.Item;
import org.alfresco.repo.standin.Forms;

/** The base of a form processor: the subclass reads the item, builds its fields and persists its data. */
public abstract class FilteredFormProcessor<ItemType, PersistType> implements FormProcessor {
    protected FieldProcessorRegistry fieldProcessorRegistry;
    protected FilterRegistry<ItemType, PersistType> filterRegistry;
    private Forms formService;
    private String matchPattern;

    public void setFieldProcessorRegistry(FieldProcessorRegistry fieldProcessorRegistry) {
        this.fieldProcessorRegistry = fieldProcessorRegistry;
    }

    public void setFormService(Forms formService) {
        this.formService = formService;
    }

    /** The kind of item that this processor serves. */
    public void setMatchPattern(String matchPattern) {
        this.matchPattern = matchPattern;
    }

    public void register() {
        formService.addProcessor(matchPattern, this);
    }

    /** Adds the fields: the default ones, less those ignored, when none are named; else the named ones. */
    protected void populateForm(Form form, List<String> fields, FormCreationData data) {
        List<Field> built = fields == null || fields.isEmpty() ? generateDefaultFields(data, getDefaultIgnoredFields())
            : fields.stream().map(f -> fieldProcessorRegistry.buildField(f, data)).filter(f -> f != null).toList();
        for (Field field : built) {
            form.addField(field);
            form.addData(field.getDataKeyName(), field.getValue());
        }
    }

    @Override
    public Object persist(Item item, FormData data) {
        return internalPersist(getTypedItem(item), data);
    }

    protected abstract ItemType getTypedItem(Item item);

    protected abstract Object makeItemData(ItemType item);

    protected abstract String getItemType(ItemType item);

    protected abstract String getItemURI(ItemType item);

    protected abstract List<String> getDefaultIgnoredFields();

    protected abstract List<Field> generateDefaultFields(FormCreationData data, List<String> fieldsToIgnore);

    protected abstract void internalGenerate(ItemType item, List<String> fields, List<String> forcedFields, Form form,
                                             Map<String, Object> context);

    protected abstract PersistType internalPersist(ItemType item, FormData data);
}
