/*
 * Marks a type that has a display name. TypedList and the Event category use it.
 */
package io.aida.plato.model;

public interface Named {

    String getName();

}
