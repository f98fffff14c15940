/*
 * Decides whether two items count as the same item.
 */
package io.aida.plato.util.compare;

public interface ItemComparator<T> {
    boolean isSame(T a, T b);
}
