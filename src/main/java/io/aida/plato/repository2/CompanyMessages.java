/*
 * Sends and lists messages between a user and companies through the company_messages resource,
 * with no local caching. Each method builds the URL with config.toJsonUrlForId and sends the user,
 * plus a company where one is given, as multipart parameters. It then builds CompanyMessage or
 * CompanyMessageList from the JSON reply and delivers it through a ResultCallback. Every error is
 * reported as (false, null) with the status code dropped.
 */
package io.aida.plato.repository2;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.model.Business;
import io.aida.plato.model.CompanyMessage;
import io.aida.plato.model.CompanyMessageList;
import io.aida.plato.model.User;
import io.aida.plato.store.UserStore;
import io.aida.plato.util.JsonResponseHandler;
import io.aida.plato.util.RequestFactory;
import io.aida.plato.util.json.JsonParser;

public class CompanyMessages {

    private Context context;
    private OrganisationLevel config;
    private final UserStore cache;

    public CompanyMessages(Context context, OrganisationLevel config) {
        this.context = context;
        this.config = config;
        this.cache = new UserStore(context);
    }

    public void send(User user, Business company, String subject, String message, final ResultCallback<CompanyMessage> callback) {
        // The URL is built from the resource name; user and company ids are carried by the
        // multipart parameters below.
        String url = config.toJsonUrlForId(String.format("company_messages", user.getId()));
        // A POST with four multipart fields; user and company must be non-null, since their ids
        // are read here before any request is made.
        com.koushikdutta.ion.builder.Builders.Any.M request = (com.koushikdutta.ion.builder.Builders.Any.M) RequestFactory.of(context.getApplicationContext(), config, user).post(url).setMultipartParameter("company_id", company.getId()).setMultipartParameter("user_id", user.getId()).setMultipartParameter("subject", subject).setMultipartParameter("message", message);
        request.asString().withResponse().setCallback(new JsonResponseHandler(config) {
            @Override
            protected void onError(int statusCode, String responseString) {
                callback.onResult(false, null);
            }

            @Override
            protected void onSuccess(String responseString) {
                // The whole reply is parsed as one JSON object and wrapped in a CompanyMessage.
                CompanyMessage cm = new CompanyMessage(JsonParser.parse(responseString));
                callback.onResult(true, cm);
            }
        });
    }


    /**
     * Lists messages for one user and one company; both ids are sent as multipart parameters on a
     * GET request.
     */
    public void loadMessages(final User user, Business company, final ResultCallback<CompanyMessageList> callback){
        String url = config.toJsonUrlForId(String.format("company_messages",user.getId()));
        com.koushikdutta.ion.builder.Builders.Any.M request = (com.koushikdutta.ion.builder.Builders.Any.M) RequestFactory.of(context.getApplicationContext(), config, user).get(url).setMultipartParameter("company_id", company.getId()).setMultipartParameter("user_id", user.getId());
        request.asString().withResponse().setCallback(
                new JsonResponseHandler(config) {
                    @Override
                    protected void onError(int statusCode, String responseString) {
                        callback.onResult(false, null);

                    }

                    @Override
                    protected void onSuccess(String responseString) {
                        // The reply is parsed as a JSON array and wrapped in a CompanyMessageList.
                        CompanyMessageList cm = new CompanyMessageList(JsonParser.parseArray(responseString));
                        callback.onResult(true, cm);
                    }
                }
        );
    }

    /**
     * Same request as loadMessages but without company_id, so only the user filter is sent.
     */
    public void loadUserMessages(final User user, final ResultCallback<CompanyMessageList> callback){
        String url = config.toJsonUrlForId(String.format("company_messages",user.getId()));
        com.koushikdutta.ion.builder.Builders.Any.M request = (com.koushikdutta.ion.builder.Builders.Any.M) RequestFactory.of(context.getApplicationContext(), config, user).get(url).setMultipartParameter("user_id", user.getId());
        request.asString().withResponse().setCallback(
                new JsonResponseHandler(config) {
                    @Override
                    protected void onError(int statusCode, String responseString) {
                        callback.onResult(false, null);

                    }

                    @Override
                    protected void onSuccess(String responseString) {
                        CompanyMessageList cm = new CompanyMessageList(JsonParser.parseArray(responseString));
                        callback.onResult(true, cm);
                    }
                }
        );
    }

    public void loadMyCompanyMessages(final User user, final ResultCallback<CompanyMessageList> callback){
        String url = config.toJsonUrlForId(String.format("company_messages",user.getId()));
        // The query is appended with "?", so it forms a valid query string only if toJsonUrlForId
        // returned a URL without one.
        url+="?my_companies=true";
        // Apart from the my_companies query, the request matches loadUserMessages.
        com.koushikdutta.ion.builder.Builders.Any.M request = (com.koushikdutta.ion.builder.Builders.Any.M) RequestFactory.of(context.getApplicationContext(), config, user).get(url).setMultipartParameter("user_id", user.getId());
        request.asString().withResponse().setCallback(
                new JsonResponseHandler(config) {
                    @Override
                    protected void onError(int statusCode, String responseString) {
                        callback.onResult(false, null);

                    }

                    @Override
                    protected void onSuccess(String responseString) {
                        CompanyMessageList cm = new CompanyMessageList(JsonParser.parseArray(responseString));
                        callback.onResult(true, cm);
                    }
                }
        );
    }
}
