/*
 * Reads locally saved user images from an SQLite table whose name is prefixed through the
 * organisation level, filtering by organisation and user and mapping each row to a LocalUserImage.
 */
package io.aida.plato.store;

import android.content.Context;
import android.database.Cursor;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.model.LocalUserImage;
import io.aida.plato.model.UserImageList;
import io.aida.plato.repository.DatabaseRepository;

public class LocalUserImageStore extends DatabaseRepository {

    /**
     * Column order matters, because queryByUserId reads identity, path, caption and date by
     * positions 0, 3, 4 and 5.
     */
    private final String[] columns;
    private OrganisationLevel userInfo;


    protected String getTableName() {
        return userInfo.prefixedId("local_user_images");
    }

    public LocalUserImageStore(Context context, OrganisationLevel userInfo) {
        super(context);
        this.userInfo = userInfo;
        // The organisation column name comes from userInfo, so the queried column follows the
        // organisation level the store was built with.
        columns = new String[]{ "identity", "user_id", userInfo.getOrganisationIdKey(), "path", "caption", "date", "dirty"};
    }

    public UserImageList queryByUserId(String userId) {
        // The two placeholders are bound in order to the organisation id and the given user id.
        final String selection = String.format("%s=? AND %s=?", userInfo.getOrganisationIdKey(), "user_id");

        final UserImageList images = new UserImageList();

        Cursor cursor = database.query(getTableName(), columns, selection, new String[]{userInfo.getOrganisationId(), userId}, null, null, null);

        try {
            int count = cursor.getCount();
            // An empty result skips the loop and returns an empty list.
            if(count > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {

                    LocalUserImage userImage = new LocalUserImage(
                            userInfo.getOrganisationId(),
                            cursor.getString(0),
                            cursor.getString(3),
                            cursor.getString(4),
                            cursor.getString(5));

                    images.add(userImage);
                    cursor.moveToNext();
                }
            }
        }
        finally {
            // The cursor is closed even if building an image throws.
            cursor.close();
        }
        return images;
    }




}
