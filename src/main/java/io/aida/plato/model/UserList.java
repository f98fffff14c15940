/*
 * A list of users parsed from JSON or copied from another collection. It offers a case-insensitive
 * name search and a merge that appends only users whose id is not already present.
 */
package io.aida.plato.model;

import java.util.ArrayList;
import java.util.Collection;

import org.json.JSONArray;

import io.aida.plato.util.json.JsonParser;

public class UserList extends ArrayList<User> {

    public UserList() { }

    public UserList(Collection<? extends User> c) {
        super(c);
    }

    public UserList(JSONArray data) {
        for ( int i = 0; i < data.length(); i++ ) {
            add(new User(JsonParser.getObject(data, i)));
        }
    }

    public UserList copy() {
        return new UserList(this);
    }

    public UserList filterByText(String text) {

        UserList filtered = new UserList();

        for ( User u: this ) {
            // Matches a substring of the lowercased full name, so an empty search text matches
            // every user.
            if ( u.getFullName().toLowerCase().contains(text.toLowerCase()) ) {
                filtered.add(u);
            }
        }

        return filtered;
    }

    public void addMissing(UserList friends)
    {
        // Ids are checked against this list as it grows, so if two entries in friends share an id,
        // only the first is added.
        for ( User friend: friends ) {

            boolean found = false;
            for ( User f: this ) {
                if ( f.getId().equals(friend.getId()) ) {
                    found = true;
                    break;
                }
            }

            if ( !found ) {
                add(friend);
            }
        }
    }

}
