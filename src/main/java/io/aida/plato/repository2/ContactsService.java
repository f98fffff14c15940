/*
 * Item repository for the user's contacts, with two extra calls against the contacts endpoint: a
 * search by query string and an export request. Each of the two first checks for a current user.
 * When there is none it reports (false, null) and makes no request; otherwise the server response
 * decides the outcome. buildPath ignores its argument, so every item maps to the same contacts
 * URL.
 */
package io.aida.plato.repository2;

import android.content.Context;

import io.aida.plato.AppPreferences;
import io.aida.plato.OrganisationLevel;
import io.aida.plato.model.Annotation;
import io.aida.plato.model.User;
import io.aida.plato.data.base.ItemRepository;
import io.aida.plato.store.UserContactRepository;
import io.aida.plato.util.JsonResponseHandler;
import io.aida.plato.util.RequestFactory;
import io.aida.plato.util.json.JsonParser;

public class ContactsService extends ItemRepository<Annotation> {

    public ContactsService(final Context context, final String endpoint, final OrganisationLevel level)
    {
        super(context, endpoint, level, new UserContactRepository(context,level, AppPreferences.getAttendeeIdentity(context, level), endpoint), true);
    }

    public void searchContacts(String queryString, final ResultCallback<User> callback)
    {

        final User activeUser = session.getCurrentUser();
        if(activeUser == null){
            callback.onResult(false, null);
            return;
        }

        final String url = config.toJsonUrl(this.endpoint, "my_contacts/search");
        // The search text goes in the q query parameter of a GET to my_contacts/search.
        RequestFactory.of(context, config, activeUser).load(url).addQuery("q", queryString).asString().withResponse().setCallback(new JsonResponseHandler(config) {
            @Override
            protected void onSuccess(String json) {
                // The whole response body is parsed as a single user object and handed to the
                // callback.
                callback.onResult(true, new User(JsonParser.parse(json)));
            }

            @Override
            protected void onError(int statusCode, String message) {
                callback.onResult(false, null);
            }
        });
    }

    /**
     * This takes a callback, so it overloads rather than overrides Object.notifyAll. It calls
     * my_contacts/export_leads and reports only success or failure, with no payload.
     */
    public void notifyAll(final ResultCallback<Void> callback)
    {
        User activeUser = session.getCurrentUser();
        if(activeUser == null){
            callback.onResult(false, null);
            return;
        }

        final String url = config.toJsonUrl(this.endpoint, "my_contacts/export_leads");
        RequestFactory.of(context, config, activeUser).load(url).asString().withResponse().setCallback(new JsonResponseHandler(config) {
            @Override
            protected void onSuccess(String out) {
                callback.onResult(true, null);
            }

            @Override
            protected void onError(int statusCode, String message) {
                callback.onResult(false, null);
            }
        });
    }

    @Override
    public String buildPath(String s) {
        // The id argument is ignored; all contacts share the my_contacts URL.
        return config.toJsonUrl(this.endpoint, "my_contacts");
    }
}
