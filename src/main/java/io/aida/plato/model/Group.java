/*
 * Contract for a named group of users whose members can be looked up by id.
 */
package io.aida.plato.model;

public interface Group {

    public User findMember(String memberId);

    public String getId();

    public int getMemberCount();

    public String getName2();

    public UserList getMembers();

}
