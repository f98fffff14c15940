/*
 * A list of LocalUserImage items whose getPosts returns the same list instance, not a copy.
 */
package io.aida.plato.model;

import java.util.ArrayList;

public class UserImageList extends ArrayList<LocalUserImage> {

    public UserImageList getPosts() {
        return this;
    }
}
