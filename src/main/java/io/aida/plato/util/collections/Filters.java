/*
 * Loop-based filter, find, map and reduce over any Iterable, using the Predicate, Mapper and
 * Reducer types from this package.
 */
package io.aida.plato.util.collections;

import java.util.ArrayList;
import java.util.List;

public class Filters {

    public static <T, C extends Iterable<T>> List<T> filter(C items, Predicate<T> predicate) {
        // Always a new list in input order; empty input gives an empty list.
        List<T> result = new ArrayList<>();
        for (T item : items) {
            if (predicate.test(item)) {
                result.add(item);
            }
        }
        return result;
    }

    public static <T> T find(Iterable<T> items, Predicate<T> predicate) {
        for (T item : items) {
            if (predicate.test(item)) {
                return item;
            }
        }
        // No match gives null, which can't be told apart from a matching null item.
        return null;
    }

    public static <I, O> List<O> map(Iterable<I> items, Mapper<I, O> mapper) {
        List<O> result = new ArrayList<>();
        for (I item : items) {
            result.add(mapper.map(item));
        }
        return result;
    }

    public static <I, O> O reduce(Iterable<I> items, Reducer<I, O> reducer, O initial) {
        O accumulated = initial;
        for (I item : items) {
            // The item comes first and the running value second; with no items, the initial value
            // is returned unchanged.
            accumulated = reducer.reduce(item, accumulated);
        }
        return accumulated;
    }
}
