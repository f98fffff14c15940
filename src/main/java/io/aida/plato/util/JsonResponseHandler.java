package io.aida.plato.util;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Response;

import io.aida.plato.OrganisationLevel;

/**
 * Ion callback for a backend call: a 2xx answer goes to onSuccess with the body, any other answer to onError
 * with the status code and body, and a failed transport to onError with status 0.
 */
public abstract class JsonResponseHandler implements FutureCallback<Response<String>> {

    public JsonResponseHandler(OrganisationLevel level) {
    }

    @Override
    public void onCompleted(Exception e, Response<String> response) {
        if (e != null || response == null || response.getHeaders() == null) {
            onError(0, null);
            return;
        }
        int status = response.getHeaders().code();
        if (status >= 200 && status < 300) {
            onSuccess(response.getResult());
        } else {
            onError(status, response.getResult());
        }
    }

    protected abstract void onSuccess(String body);

    protected abstract void onError(int statusCode, String body);
}
