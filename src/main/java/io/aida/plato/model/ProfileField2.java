/*
 * Describes a profile section read from JSON, with a position that serves as its rank and a list
 * of extra user fields. getAdditionalUserFields returns the visible fields, filterFor narrows
 * those to the ones that apply to a given user, and countFor counts that result.
 */
package io.aida.plato.model;

import java.util.List;

import org.json.JSONObject;

import io.aida.plato.util.StringUtils;
import io.aida.plato.util.collections.Filters;
import io.aida.plato.util.collections.Predicate;
import io.aida.plato.util.json.JsonParser;

public class ProfileField2 extends RankedItem<ProfileField2> {

    private final String id;
    private final String name;
    private final int position;
    private final int kind;
    private final EntryList additionalUserFields;

    public ProfileField2(JSONObject data) {
        super(data.toString());

        id = JsonParser.getString(data,"id");
        name = JsonParser.getString(data,"name");
        position = JsonParser.getInt(data,"position",0);
        kind = JsonParser.getInt(data,"kind",0);
        additionalUserFields = new EntryList(JsonParser.getArray(data,"additional_user_fields"));
    }

    /**
     * True only for kind 1; any other kind, including the default 0, gives false.
     */
    public boolean isKindOne() { return kind == 1; }

    public String getId() { return id; }
    @Override public int getRank() { return position; }

    public String getName() {
        return name;
    }

    public EntryList getAdditionalUserFields() {
        // Builds a fresh filtered list on every call.
        return additionalUserFields.filterActive();
    }

    public int countFor(User u)
    {
        return filterFor(u).size();
    }

    public EntryList filterFor(User user) {

        List<UserField> filtered = Filters.filter(getAdditionalUserFields(), new Predicate<UserField>() {
            @Override
            public boolean test(UserField field) {
                // Keeps a field when its data type is negative, or when the user has a non-empty
                // value stored under the field's id.
                return field.getDataType() < 0 || StringUtils.isNotEmpty(user.getAdditionalField(field.getId()));
            }
        });

        return new EntryList(filtered);
    }
}
