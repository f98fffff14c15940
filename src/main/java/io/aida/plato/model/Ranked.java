/*
 * Comparable type that also exposes an integer rank used for ordering.
 */
package io.aida.plato.model;

public interface Ranked<T> extends Comparable<T> {
    int getRank();
}
