/*
 * Records blog views as ItemReaction items, kept per attendee in a UserBlogViewRepository until
 * ItemRepository sends them.
 */
package io.aida.plato.repository2;

import android.content.Context;

import io.aida.plato.AppPreferences;
import io.aida.plato.OrganisationLevel;
import io.aida.plato.data.base.ItemRepository;
import io.aida.plato.model.ItemReaction;
import io.aida.plato.store.UserBlogViewRepository;

public class BlogViewRepository extends ItemRepository<ItemReaction> {

    public BlogViewRepository(Context context, String endpoint, OrganisationLevel config) {
        super(context, endpoint, config, new UserBlogViewRepository(context, config, AppPreferences.getAttendeeIdentity(context, config), endpoint));
    }

    @Override
    public String buildPath(String id) {
        // Unlike the attendance paths, this one uses the id: blog 5 goes to /blogs/5/view under
        // the endpoint.
        return config2.toJsonUrl(endpoint, String.format("/blogs/%s/view", id));
    }
}
