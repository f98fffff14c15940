/*
 * Parses section groups from a JSON array and splits them into body and footer groups by each
 * group's footer flag. Body labels are gathered from the first body group only, section by
 * section, in order.
 */
package io.aida.plato.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

import io.aida.plato.util.collections.Filters;
import io.aida.plato.util.collections.Predicate;
import io.aida.plato.util.json.JsonParser;

public class JobSectionGroupList  extends ArrayList<JobSectionGroup> {
    public JobSectionGroupList() {
        super();
    }

    public JobSectionGroupList(JSONArray jsonItems) {
        super();
        int length = jsonItems.length();
        for (int i = 0; i < length; i++) {
            add(new JobSectionGroup(JsonParser.getObject(jsonItems, i)));
        }
    }

    /**
     * Returns every non-footer group through Filters.filter, in list order.
     */
    public List<JobSectionGroup> getBodyGroups() {
        return Filters.filter(this, new Predicate<JobSectionGroup>() {
            @Override
            public boolean test(JobSectionGroup group) {
                return !group.getFooter();
            }
        });
    }

    private JobSectionGroup findFirstBodyGroup() {
        for (JobSectionGroup group : this) {
            if (!group.getFooter()) return group;
        }
        return null;
    }

    /**
     * Returns only the first group marked as footer, or null when none is.
     */
    public JobSectionGroup getFooterGroup() {
        for (JobSectionGroup group : this) {
            if (group.getFooter()) return group;
        }
        return null;
    }

    /**
     * Later body groups are ignored; with no body group the result is an empty list, never null.
     */
    public List<JobLabel> getBodyLabels() {
        List<JobLabel> labels = new ArrayList<>();

        JobSectionGroup firstBodyGroup = findFirstBodyGroup();

        if (firstBodyGroup != null) {
            for (JobSection section : firstBodyGroup.getSections()) {
                labels.addAll(section.getColumns());
            }
        }

        return labels;
    }
}
