/*
 * Uploads offline job log entries as multipart requests, keeping them in a UserJobLogRepository.
 * create sends one entry's JSON fields as multipart parameters. It attaches the signature image as
 * a file part when the file exists and adds the device id. The entry is marked clean in the cache
 * only after the server reports success.
 */
package io.aida.plato.repository2;

import android.content.Context;

import io.aida.plato.AppPreferences;
import io.aida.plato.OrganisationLevel;
import io.aida.plato.model.OfflineJobEntry;
import io.aida.plato.model.OfflineJobEntryList;
import io.aida.plato.model.User;
import io.aida.plato.data.base.ListRepository;
import io.aida.plato.store.UserJobLogRepository;
import io.aida.plato.util.JsonResponseHandler;
import io.aida.plato.util.RequestFactory;
import io.aida.plato.util.StringUtils;

import java.io.File;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class JobLogUploader extends ListRepository<OfflineJobEntry, OfflineJobEntryList> {
    /**
     * When true, buildPath adds a service_provider=true query parameter.
     */
    private final boolean serviceProvider;

    public JobLogUploader(Context context, String userId, OrganisationLevel config, boolean serviceProvider) {
        super(context, userId, config, new UserJobLogRepository(context, config, AppPreferences.getAttendeeIdentity(context, config), userId), true, false);
        this.serviceProvider = serviceProvider;
    }

    @Override
    public String buildPath(String path) {
        String url = "/job_logs.json";
        if (serviceProvider) {
            // For example, path "abc" gives "<jobs feature
            // url>/abc/job_logs.json?&service_provider=true"; without the flag it ends in
            // "/abc/job_logs.json".
            url = url + "?&service_provider=" + true;
        }
        return config.buildFeatureUrl(endpoint, "jobs") + "/" + path + url;
    }

    @Override
    public void create(final OfflineJobEntry item, final ResultCallback<String> callback) {
        // When the repository is disabled the call returns at once and the callback is never
        // invoked.
        if (!enabled) {
            return;
        }

        User user = session.getCurrentUser();
        // The entry key selects the job the log is posted under.
        String url = buildPath(item.getKey());
        com.koushikdutta.ion.builder.Builders.Any.B request = RequestFactory.of(context.getApplicationContext(), config, user)
                .load(url);

        JSONObject jsonObject;
        try {
            // The entry's toString output is parsed as JSON and each field becomes a multipart
            // string parameter. If parsing fails, only the stack trace is printed, and the request
            // still goes out with the parameters added before the failure.
            jsonObject = new JSONObject(item.toString());
            Iterator keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = (String) keys.next();
                // the signature is uploaded as a file part below
                if (!key.equals("signature_path")) {
                    request.setMultipartParameter(key, jsonObject.getString(key));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The signature is attached only if a path is set and the file is present on disk;
        // otherwise the upload goes ahead without it.
        if (StringUtils.isNotEmpty(item.getSignaturePath())) {
            File f = new File(item.getSignaturePath());
            if (f.exists()) {
                request.setMultipartFile("customer_signature", "image/png", f);

            }
        }
        com.koushikdutta.ion.builder.Builders.Any.M params = (com.koushikdutta.ion.builder.Builders.Any.M) request.setMultipartParameter("device_id", AppPreferences.getDeviceId(context));
        params.asString().withResponse()
                .setCallback(new JsonResponseHandler(config) {
                    @Override
                    protected void onSuccess(String response) {
                        // Marking the entry clean only on success keeps failed entries dirty in
                        // the cache.
                        cache.markClean(item);
                        if (callback != null) {
                            callback.onResult(true, response);
                        }
                    }

                    @Override
                    protected void onError(int status, String response) {
                        // Failure passes a null response whatever the status.
                        if (callback != null) {
                            callback.onResult(false, null);
                        }
                    }
                });
    }

}
