/*
 * A SortedCollection of Lesson objects parsed from a JSON array, with lookups that either match a
 * lesson by id or walk every lesson's items to find a presentation, assessment or survey by
 * identity. The nested finders check each item's type before calling its getter, because
 * LessonItem leaves the payloads of other types null.
 */
package io.aida.plato.model;

import java.util.Collection;

import org.json.JSONArray;

import io.aida.plato.components.feed.SortedCollection;
import io.aida.plato.util.json.JsonParser;

public class LearningModuleList extends SortedCollection<Lesson> {

    public LearningModuleList() {
    }

    public LearningModuleList(Collection<? extends Lesson> collection) {
        super(collection);
    }

    public LearningModuleList(JSONArray jsonArray) {
        for (int i = 0; i < jsonArray.length(); i++) {
            add(new Lesson(JsonParser.getObject(jsonArray, i)));
        }
    }

    /**
     * Returns the first lesson whose id equals the argument, or null when none does.
     */
    public Lesson findLesson(String id) {
        for (Lesson lesson : this) {
            if (lesson.getId().equals(id)) {
                return lesson;
            }
        }
        return null;
    }

    /**
     * Searches lessons in iteration order and their items in position order; the first
     * presentation whose identity matches is returned, otherwise null.
     */
    public Notification3 findModule(String identity) {
        for (Lesson lesson : this) {
            for (LessonItem item : lesson.getItems()) {
                if (item.isPresentation() && item.getPresentation().getIdentity().equals(identity)) {
                    return item.getPresentation();
                }
            }
        }
        return null;
    }

    /**
     * Same two-level search as findModule, limited to assessment items.
     */
    public Assessment findAssessment(String identity) {
        for (Lesson lesson : this) {
            for (LessonItem item : lesson.getItems()) {
                if (item.isAssessment() && item.getAssessment().getIdentity().equals(identity)) {
                    return item.getAssessment();
                }
            }
        }
        return null;
    }

    /**
     * Same two-level search, limited to survey items.
     */
    public Survey2 findSurvey(String identity) {
        for (Lesson lesson : this) {
            for (LessonItem item : lesson.getItems()) {
                if (item.isSurvey() && item.getSurvey().getIdentity().equals(identity)) {
                    return item.getSurvey();
                }
            }
        }
        return null;
    }

    @Override
    public SortedCollection<Lesson> createEmpty() {
        return new LearningModuleList(this);
    }
}
