/*
 * Folds one item into a running value, for Filters.reduce.
 */
package io.aida.plato.util.collections;

public interface Reducer<I, O> {
    O reduce(I item, O accumulated);
}
