/*
 * Points UserRepository's URL hooks at company messages, so the comment, comment-list, likes and
 * message requests go to company_messages/{id} paths at the organisation root instead of user
 * paths.
 */
package io.aida.plato.repository2;

import android.content.Context;

import io.aida.plato.OrganisationLevel;

public class CompanyMessageRepository extends UserRepository {

    public CompanyMessageRepository(Context c, OrganisationLevel config) {
        super(c, config, null);
    }

    @Override
    protected String buildProfileUrl(String id) {
        throw new IllegalStateException("Not Implemented");
    }

    @Override
    protected String buildNotesUrl(String id) {
        throw new IllegalStateException("Not Implemented");
    }

    @Override
    protected String buildTextUrl(String id) {
        // Built with an empty scope, so each URL sits directly under the organisation's JSON root;
        // for id "42" the path is company_messages/42/comment.
        return config.toJsonUrl("", String.format("company_messages/%s/comment", id));
    }

    @Override
    protected String buildLookupUrl(String id) {
        return config.toJsonUrl("", String.format("company_messages/%s/comments", id));
    }

    @Override
    protected String buildSearchUrl(String id) {
        return config.toJsonUrl("", String.format("company_messages/%s/likes", id));
    }

    @Override
    protected String buildDefaultUrl(String id) {
        return config.toJsonUrl("", String.format("company_messages/%s", id));
    }
}
