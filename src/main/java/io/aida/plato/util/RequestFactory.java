/*
 * Each factory holds a context, a level and an identity. Every verb method opens an Ion request
 * for the URL and passes it through authorize, so all requests get the same headers.
 */
package io.aida.plato.util;

import android.content.Context;

import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;

import io.aida.plato.AppPreferences;
import io.aida.plato.OrganisationLevel;
import io.aida.plato.model.Identified;

/**
 * Builds every request to the backend: the URL, the method, the user's Authorization header and the language the user
 * chose for the level (Accept-Language).
 */
public class RequestFactory {

    private final Context context;
    private final OrganisationLevel level;
    private final Identified identity;

    /**
     * Instances are built only through of and hold no per-request state, so one instance may serve
     * several requests.
     */
    private RequestFactory(Context context, OrganisationLevel level, Identified identity) {
        this.context = context;
        this.level = level;
        this.identity = identity;
    }

    public static RequestFactory of(Context context, OrganisationLevel level, Identified identity) {
        return new RequestFactory(context, level, identity);
    }

    /**
     * GET, or POST once a body is set.
     */
    public Builders.Any.B load(String url) {
        return authorize(Ion.with(context).load(url));
    }

    public Builders.Any.B get(String url) {
        return authorize(Ion.with(context).load("GET", url));
    }

    public Builders.Any.B post(String url) {
        return authorize(Ion.with(context).load("POST", url));
    }

    public Builders.Any.B put(String url) {
        return authorize(Ion.with(context).load("PUT", url));
    }

    public Builders.Any.B delete(String url) {
        return authorize(Ion.with(context).load("DELETE", url));
    }

    private Builders.Any.B authorize(Builders.Any.B request) {
        // A null identity leaves the request with no Authorization header.
        if (identity != null) {
            request.setHeader("Authorization", identity.getAuthorization());
        }
        String language = AppPreferences.getLanguage(context, level);
        // An empty or unset language preference sends no Accept-Language header.
        if (StringUtils.isNotEmpty(language)) {
            request.setHeader("Accept-Language", language);
        }
        // Returns the same builder, so callers keep chaining on it.
        return request;
    }
}
