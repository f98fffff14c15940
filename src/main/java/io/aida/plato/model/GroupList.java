/*
 * An ArrayList of groups with linear lookups by group id or by member id.
 */
package io.aida.plato.model;

import java.util.ArrayList;
import java.util.Collection;

public class GroupList extends ArrayList<Group> {

    public GroupList() {
    }

    public GroupList(Collection<? extends Group> collection) {
        super(collection);
    }

    /**
     * Returns the first group whose id equals the argument, or null if none does; every group's id
     * must be non-null.
     */
    public Group findById(String id) {

        Group group;
        for(int i=0, n=size(); i<n; i++)
            if((group = get(i)).getId().equals(id))
                return group;

        return null;

    }

    /**
     * Scans the groups in order and each group's members, returning the first group that contains
     * a user with that id, or null.
     */
    public Group findByMemberId(String memberId) {

        Group group;
        User user;
        UserList members;
        for(int i=0, n=size(); i<n; i++) {
            group = get(i);
            members = group.getMembers();
            for(int ii=0, nn=members.size(); ii<nn; ii++)
                if((user = members.get(ii)).getId().equals(memberId))
                    return group;
        }

        return null;

    }

}
