/*
 * Contract for items that report whether they match a search query string.
 */
package io.aida.plato.model;

public interface Searchable {

    boolean matches(String query);

}
