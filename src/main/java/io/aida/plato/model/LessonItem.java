/*
 * One entry in a lesson whose "item_type" decides which single payload is parsed: a presentation
 * as Notification3, an assessment or a survey. The other two payload fields stay null, and items
 * compare by position.
 */
package io.aida.plato.model;

import org.json.JSONObject;

import io.aida.plato.util.json.JsonParser;

public class LessonItem extends JsonModel implements Comparable {

    private final String itemType;
    private final int position;
    private final Notification3 presentation;
    private final Assessment assessment;
    private final Survey2 survey;

    public LessonItem(JSONObject json) {
        super(json.toString());
        // Must be assigned before the payload lines below, since the is-methods they call read it.
        itemType = JsonParser.getString(json, "item_type");
        position = JsonParser.getInt(json, "position", 0);
        // An unknown or missing type leaves all three payloads null; a matching type uses an empty
        // object when its payload key is absent.
        presentation = isPresentation() ? new Notification3(JsonParser.getObject(json, "presentation", new JSONObject())) : null;
        assessment = isAssessment() ? new Assessment(JsonParser.getObject(json, "assessment", new JSONObject())) : null;
        survey = isSurvey() ? new Survey2(JsonParser.getObject(json, "survey", new JSONObject())) : null;
    }

    public boolean isPresentation() {
        // Exact, case-sensitive match; "presentation" in lower case does not count.
        return "Presentation".equals(itemType);
    }

    public boolean isAssessment() {
        return "Assessment".equals(itemType);
    }

    public boolean isSurvey() {
        return "Survey".equals(itemType);
    }

    public Notification3 getPresentation() {
        return presentation;
    }

    public Assessment getAssessment() {
        return assessment;
    }

    public Survey2 getSurvey() {
        return survey;
    }

    @Override
    public int compareTo(Object another) {
        return position - ((LessonItem) another).position;
    }
}
