/*
 * Yes-or-no test on one item, for Filters.filter and find.
 */
package io.aida.plato.util.collections;

public interface Predicate<T> {
    boolean test(T item);
}
