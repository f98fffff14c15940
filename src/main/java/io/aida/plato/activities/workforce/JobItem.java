/*
 * Describes one field of a job form: its key, label, numeric type code, required flag, position,
 * select options, numeric bounds, current value and nested child fields. The value is the only
 * state that changes after construction, through setValue. A field can depend on another:
 * isVisible looks up the parent key in a supplied JobList and shows the field only while the
 * parent's value is one of the listed parentValues. The type codes are private constants that
 * other code reads through the static getters.
 */
package io.aida.plato.activities.workforce;

import java.util.List;

import org.json.JSONObject;

import io.aida.plato.model.NamedEntityList;
import io.aida.plato.util.StringUtils;

public class JobItem {
    /**
     * Type codes compared against getType(); TYPE_UNSET is -1 so it cannot clash with the codes 0
     * to 11.
     */
    private static final int TYPE_TEXT = 0;
    private static final int TYPE_DATE = 1;
    private static final int TYPE_TIME = 2;
    private static final int TYPE_LOCATION = 3;
    private static final int TYPE_NUMBER = 4;
    private static final int TYPE_DISTANCE = 5;
    private static final int TYPE_SELECT = 6;
    private static final int TYPE_CHECK = 7;
    private static final int TYPE_SIGNATURE = 8;
    private static final int TYPE_IMAGE = 9;
    private static final int TYPE_NOTE = 10;
    private static final int TYPE_OTHER = 11;
    private static final int TYPE_UNSET = -1;

    private NamedEntityList options;
    private int type;
    private int position;
    /**
     * JobList.filterOutOfRange treats Integer.MIN_VALUE and Integer.MAX_VALUE as "no bound" and
     * skips the range check unless both bounds differ from them.
     */
    private final int min;
    private final int max;
    private String label;
    private String value;
    private String key;
    private boolean required;
    /**
     * JobList.flatten adds these children directly after this item, so they must be non-null
     * whenever the item sits in a list that gets flattened.
     */
    private JobList children;
    /**
     * A null parentKey makes the field unconditionally visible; otherwise parentValues must be
     * non-null.
     */
    private final String parentKey;
    private final List<String> parentValues;

    private JSONObject attributes;

    public JobItem(String key, String label, int type, boolean required, int position,  NamedEntityList options,
                   int min, int max,
                   String value, JobList children, String parentKey, List<String> parentValues, JSONObject attrs) {
        this.key = key;
        this.label = label;
        this.type = type;
        this.position = position;
        this.min = min;
        this.max = max;
        this.value = value;
        this.options = options;
        this.required = required;
        this.children = children;
        this.parentKey = parentKey;
        this.parentValues = parentValues;
        this.attributes = attrs;
    }

    public JobList getChildren() {
        return children;
    }

    public int getMin() {
        return min;
    }

    public int getMax() {
        return max;
    }

    public NamedEntityList getOptions() {
        return options;
    }



    public String getKey() {
        return key;
    }

    public String getLabel() {
        return label;
    }

    public int getType() {
        return type;
    }

    public int getPosition() {
        return position;
    }

    public String getValue() {
        return value;
    }

    /**
     * Null, empty and whitespace-only values all count as no value, so a required field holding "
     * " still counts as missing.
     */
    public boolean hasValue() {
        return StringUtils.isNotBlank(value);
    }

    public boolean isRequired() {
        return required;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Example: parentKey "status", parentValues ["done"]; the field is visible only while the
     * "status" item in jobFields holds exactly "done".
     */
    public boolean isVisible(JobList jobFields) {
        if (parentKey == null) {
            return true;
        }

        // findByKey only searches the top-level items of jobFields, so a parent that exists only
        // as a nested child is not found here.
        JobItem parent = jobFields.findByKey(parentKey);

        if (parent == null) {
            // An unresolved parent does not hide the field.
            return true;
        }

        // Matching uses String equality, so the comparison is case-sensitive and a null parent
        // value matches only if parentValues contains null.
        return parentValues.contains(parent.getValue());
    }

    public static int getTypeUnset() {
        return TYPE_UNSET;
    }

    public static int getTypeText() {
        return TYPE_TEXT;
    }

    public static int getTypeDate() {
        return TYPE_DATE;
    }

    public static int getTypeTime() {
        return TYPE_TIME;
    }

    public static int getTypeLocation() {
        return TYPE_LOCATION;
    }

    public static int getTypeNumber() {
        return TYPE_NUMBER;
    }

    public static int getTypeDistance() {
        return TYPE_DISTANCE;
    }

    public static int getTypeSelect() {
        return TYPE_SELECT;
    }

    public static int getTypeCheck() {
        return TYPE_CHECK;
    }

    public static int getTypeSignature() {
        return TYPE_SIGNATURE;
    }

    public static int getTypeImage() {
        return TYPE_IMAGE;
    }

    public static int getTypeNote() {
        return TYPE_NOTE;
    }

    public static int getTypeOther() {
        return TYPE_OTHER;
    }
}
