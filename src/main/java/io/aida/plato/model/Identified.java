/*
 * Marks a type that can supply an authorization string.
 */
package io.aida.plato.model;

public interface Identified {
    public String getAuthorization();
}
