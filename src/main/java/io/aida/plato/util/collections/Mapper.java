/*
 * Turns one input into one output, for Filters.map.
 */
package io.aida.plato.util.collections;

public abstract class Mapper<I, O> {
    public abstract O map(I input);
}
