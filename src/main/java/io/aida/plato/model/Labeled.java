/*
 * A contract for types that supply a label string.
 */
package io.aida.plato.model;

public interface  Labeled {

    public abstract String getLabel();
}
