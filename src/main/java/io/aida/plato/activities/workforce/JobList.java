/*
 * Ordered list of JobItems with form-level queries over it. flatten pulls each item's direct
 * children in after it, and most queries run on that flattened view. The validation methods take a
 * second list that resolves parent keys for conditional visibility. toJson serialises values into
 * a JsonBuilder, turning dotted keys into one level of nested objects.
 */
package io.aida.plato.activities.workforce;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

import io.aida.plato.util.StringUtils;
import io.aida.plato.util.collections.Filters;
import io.aida.plato.util.collections.Predicate;
import io.aida.plato.util.json.JsonBuilder;

public class JobList extends ArrayList<JobItem> {

    public JobList() {
    }

    public JobList(Collection<? extends JobItem> collection) {
        super(collection);
    }

    /**
     * Flattening goes one level deep: each child is added but its own children are not.
     */
    public JobList flatten() {
        JobList flatList = new JobList();

        for (JobItem item : this) {
            flatList.add(item);
            flatList.addAll(item.getChildren());
        }

        return flatList;
    }

    /**
     * Returns the visible items that are required but still blank, checked in flattened order;
     * visibility is resolved against filterSource, not against this list.
     */
    public JobList filterVisible(final JobList filterSource) {
        JobList rv = new JobList();
        List<JobItem> visible = Filters.filter(this.flatten(), new Predicate<JobItem>() {
            @Override
            public boolean test(JobItem item) {
                return item.isVisible(filterSource);
            }
        });

        for (JobItem item : visible) {
            if(item.isRequired() && !item.hasValue()){
                rv.add(item);
            }
        }

        return rv;
    }

    /**
     * Returns the visible number fields whose value lies outside [min, max]. Example: min 1, max
     * 10, value "12.5" gives 12.5 > 10, so the item is returned. A value that is not numeric makes
     * parseDouble throw NumberFormatException out of this method.
     */
    public JobList filterOutOfRange(final JobList filterSource) {
        JobList rv = new JobList();
        List<JobItem> visible = Filters.filter(this.flatten(), new Predicate<JobItem>() {
            @Override
            public boolean test(JobItem item) {
                return item.isVisible(filterSource);
            }
        });

        for (JobItem item : visible) {
            if (item.getType() == JobItem.getTypeNumber()) {
                if (StringUtils.isNotBlank(item.getValue())) {
                    Double value = Double.parseDouble(item.getValue());
                    if (item.getMin() != Integer.MIN_VALUE && item.getMax() != Integer.MAX_VALUE) {
                        if (value < item.getMin() || value > item.getMax()) {
                            rv.add(item);
                        }
                    }
                }
            }
        }

        return rv;
    }



    public JSONObject toJson(JsonBuilder builder) {
        // Grouping runs on the flattened list, so child values are written too.
        HashMap<String, JobList> jobList = this.flatten().groupByPrefix();

        Set<String> keys = jobList.keySet();
        for (String key : keys) {
            // The "--default--" bucket holds undotted keys, which go straight into the top-level
            // object.
            if (key.equals("--default--")) {
                for (JobItem item : jobList.get(key)) {
                    builder.put(
                            item.getKey(),
                            item.getValue()
                    );

                }
            } else {
                // Example: keys "addr.city" and "addr.zip" become {"addr": {"city": ..., "zip":
                // ...}}. Only the segment after the first dot is kept, so "a.b.c" is written as
                // "b" under "a".
                JsonBuilder rv = new JsonBuilder();

                for (JobItem item : jobList.get(key)) {
                    rv.put(
                            item.getKey().split("\\.")[1],
                            item.getValue()
                    );
                }

                builder.put(key, rv.build());
            }
        }
        // Groups come from a HashMap, so the order in which they are put into the builder is
        // unspecified.
        return builder.build();
    }

    private HashMap<String, JobList> groupByPrefix() {
        HashMap<String, JobList> jobMap = new HashMap<>();
        // The default bucket always exists, even when every key is dotted.
        jobMap.put("--default--", new JobList());

        for (JobItem item : this) {
            if (item.getKey().contains(".")) {
                // The prefix is the text before the first dot.
                String prefix = item.getKey().split("\\.")[0];

                if (jobMap.containsKey(prefix)) {
                    jobMap.get(prefix).add(item);
                } else {
                    jobMap.put(prefix, new JobList());
                    jobMap.get(prefix).add(item);
                }
            } else {
                jobMap.get("--default--").add(item);
            }
        }


        return jobMap;
    }

    /**
     * Scans top-level items only and returns the first match, or null.
     */
    public JobItem findByKey(String key) {

        for (JobItem item : this) {
            if(item.getKey().equals(key)) {
                return item;
            }
        }

        return null;
    }

    /**
     * Unlike findByKey, this scans the flattened list, so child fields are found too.
     */
    public String findValue(String key) {
        for (JobItem item : this.flatten()) {
            if(item.getKey().equals(key)) {
                return item.getValue();
            }
        }

        return null;
    }
}
