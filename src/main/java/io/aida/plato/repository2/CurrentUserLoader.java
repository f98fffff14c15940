/*
 * Returns the image list of the signed-in user. It asks UserApiClient for the current user and
 * then queries the local user image store by that user's id.
 */
package io.aida.plato.repository2;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.model.User;
import io.aida.plato.model.UserImageList;
import io.aida.plato.store.LocalUserImageStore;

public class CurrentUserLoader {

    private final UserApiClient tokenStore;
    private Context context;
    private OrganisationLevel session;
    private LocalUserImageStore userLoader;
    private final PostsService cache;

    public CurrentUserLoader(Context context, String userId, OrganisationLevel session) {
        this.context = context;
        this.session = session;
        this.userLoader = new LocalUserImageStore(context, session);
        this.cache = new PostsService(context, userId, session);
        this.tokenStore = new UserApiClient(context, session);

    }

    public UserImageList loadCurrentUser() {
        User user = tokenStore.getCurrentUser();
        // With no signed-in user it returns an empty list rather than null, so callers can iterate
        // the result without a null check.
        if (user == null) {
            return new UserImageList();
        }
        return userLoader.queryByUserId(user.getId());
    }
}
