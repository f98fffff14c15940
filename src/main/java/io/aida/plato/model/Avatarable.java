/*
 * Contract for an item that exposes its identity, its top likers and its like and comment counts.
 */
package io.aida.plato.model;

public interface Avatarable {

    String getIdentity();

    UserList getTopLikers();

    int getLikesCount();

    int getCommentsCount();

}
