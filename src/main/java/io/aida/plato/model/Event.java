/*
 * Defines what a schedulable item exposes: start and end dates, location, category, tags, publish
 * and update times, title and description. It extends the raw Comparable, which EventList relies
 * on for sorting.
 */
package io.aida.plato.model;

import java.util.Date;

public interface Event extends Comparable {

    Date getStartDate();

    Date getEndDate();

    Location2 getLocation();

    Named getCategory();

    TagList2 getTags();

    Date getPublishedDate();

    Date getUpdatedDate();

    String getTitle();

    String getDescription();

}
