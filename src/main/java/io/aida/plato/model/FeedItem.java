/*
 * Marks types that a feed can show: list items that can also be compared with each other.
 */
package io.aida.plato.model;

import io.aida.plato.components.feed.ListItem;

public interface FeedItem extends ListItem, Comparable {
}
