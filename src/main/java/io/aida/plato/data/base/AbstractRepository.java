package io.aida.plato.data.base;

import android.content.Context;

import io.aida.plato.AppConfig;
import io.aida.plato.OrganisationLevel;
import io.aida.plato.model.User;
import io.aida.plato.repository.BaseEntityRepository;
import io.aida.plato.repository.EntityRepository;
import io.aida.plato.repository2.ActivityBoundCallback;
import io.aida.plato.repository2.ResultCallback;
import io.aida.plato.repository2.UserApiClient;
import io.aida.plato.util.JsonResponseHandler;
import io.aida.plato.util.RequestFactory;

public abstract class AbstractRepository<T> {

    protected final UserApiClient session;
    protected final Context context;
    protected final OrganisationLevel config;
    protected String endpoint;
    protected EntityRepository<T> cache;

    public AbstractRepository(Context context, String endpoint, OrganisationLevel config, BaseEntityRepository<T> cache) {
        this.context = context;
        this.endpoint = endpoint;
        this.config = config;
        this.cache = cache;
        session = new UserApiClient(context, config);
    }

    public void loadAll(final ResultCallback<T> callback) {
        User user = session.getCurrentUser();
        String url = buildUrl("", "");
        com.c.b.b.c_2.a_2.a_3 request = RequestFactory.of(context.getApplicationContext(), config, user).request(url);
        request.a().l().a(new JsonResponseHandler(config) {
            @Override
            protected void onError(int statusCode, String responseString) {
                callback.onResult(false, null);
            }

            @Override
            protected void onSuccess(final String responseString) {
                // Parse and store the response off the calling thread, then deliver the result
                new com.a.a.a_2.b_2<T>().a(new com.a.a.a_2.a_3<T>() {
                    @Override
                    public T a() {
                        return parseItem(responseString);
                    }
                }).a(new com.a.a.a_2.c_2<T>() {
                    @Override
                    public void a(T result) {
                        callback.onResult(true, result);
                    }
                }).a().a();
            }
        });
    }

    public void fetch(String page, String params, final ResultCallback<T> callback) {
        User user = session.getCurrentUser();
        String url = buildUrl(page, params);
        com.c.b.b.c_2.a_2.a_3 request = RequestFactory.of(context.getApplicationContext(), config, user).request(url);
        request.a().l().a(new JsonResponseHandler(config) {
            @Override
            protected void onError(int statusCode, String responseString) {
                callback.onResult(false, null);
            }

            @Override
            protected void onSuccess(String responseString) {
                T p = (T) cache.loadEntity(responseString);
                callback.onResult(true, p);
            }
        });
    }


    protected abstract String getPath();

    protected String buildUrl(String page, String params) {
        return config.publishedUrl(endpoint, getPath(), page, params, getAppVersion());
    }

    public void loadAsync(final ActivityBoundCallback<T> callback) {
        new com.a.a.a_2.b_2<T>().a(new com.a.a.a_2.a_3<T>() {
            @Override
            public T a() {
                return getCached();
            }
        }).a(new com.a.a.a_2.c_2<T>() {
            @Override
            public void a(T t) {
                callback.dispatch(true, t);
            }
        }).a().a();
    }


    protected T parseItem(String responseString) {
        T p = null;
        try {
            cache.beginTransaction();
            p = cache.saveValue(responseString);
            cache.markTransactionSuccessful();
        } finally {
            cache.endTransaction();
        }
        return p;
    }

    protected String getAppVersion() {
        return String.valueOf(AppConfig.INSTANCE.getPageSize());
    }

    public T getCached() {
        T t = cache.find();
        return t;
    }
}
