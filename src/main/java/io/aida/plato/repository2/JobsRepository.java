/*
 * Repository for jobs. BaseRepository lists them under "jobs" into a JobStore, while the extra
 * methods call the server directly. submit posts a job as JSON, addNote posts notes as multipart,
 * fetchJob and fetchWorkforceStore load single records, and validateStore checks a store id. Each
 * method first requires a signed-in user and reports failure with a null value when there is none.
 * It also passes null on a server error, and on success it parses the response body into the
 * callback's type.
 */
package io.aida.plato.repository2;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.model.Job;
import io.aida.plato.model.DatedEntryList;
import io.aida.plato.model.NamedId;
import io.aida.plato.model.User;
import io.aida.plato.data.base.BaseRepository;
import io.aida.plato.store.JobStore;
import io.aida.plato.util.JsonResponseHandler;
import io.aida.plato.util.RequestFactory;
import io.aida.plato.util.json.JsonParser;

import org.json.JSONObject;

public class JobsRepository extends BaseRepository<DatedEntryList> {
    public JobsRepository(Context context, String userId, OrganisationLevel config) {
        super(context, userId, config, new JobStore(context, userId, config));
    }

    @Override
    protected String getPath() {
        return "jobs";
    }

    public void submit(Job entity, final ResultCallback<Job> callback) {
        final User user = session.getCurrentUser();
        // Without a signed-in user no request is made and the callback gets a failure at once.
        if (user == null) {
            callback.onResult(false, null);
            return;
        }
        String path = config.toJsonUrl(endpoint, getPath());
        // The job's toString JSON is parsed again into a Gson JsonObject because this body setter
        // takes a Gson object.
        com.koushikdutta.ion.builder.Builders.Any.F request = (com.koushikdutta.ion.builder.Builders.Any.F) RequestFactory.of(context.getApplicationContext(), config, user)
                .post(path)
                .setJsonObjectBody((com.google.gson.JsonObject) new com.google.gson.JsonParser().parse(entity.toString()));
        request.asString().withResponse()
                .setCallback(new JsonResponseHandler(config) {
                    @Override
                    protected void onSuccess(String response) {
                        // The response body is parsed as a single JSON object and wrapped in a new
                        // Job.
                        callback.onResult(true, new Job(JsonParser.parse(response)));
                    }

                    @Override
                    protected void onError(int status, String response) {
                        callback.onResult(false, null);
                    }
                });
    }

    public void addNote(Job job, String notes, ResultCallback<Job> callback) {
        final User user = session.getCurrentUser();
        if (user == null) {
            callback.onResult(false, null);
            return;
        }
        // For example, job key "J1" posts to the JSON URL for "jobs/J1/notes" with a single
        // multipart notes field.
        String path = config.toJsonUrl(endpoint, getPath() + "/" + job.getJobKey() + "/notes");
        com.koushikdutta.ion.builder.Builders.Any.M params = (com.koushikdutta.ion.builder.Builders.Any.M) RequestFactory.of(context.getApplicationContext(), config, user).post(path)
                .setMultipartParameter("notes", notes);
        params.asString().withResponse()
                .setCallback(new JsonResponseHandler(config) {
                    @Override
                    protected void onSuccess(String response) {
                        callback.onResult(true, new Job(JsonParser.parse(response)));
                    }

                    @Override
                    protected void onError(int status, String response) {
                        callback.onResult(false, null);
                    }
                });
    }

    public void fetchJob(String jobKey, final ResultCallback<Job> callback) {
        final User user = session.getCurrentUser();
        if (user == null) {
            callback.onResult(false, null);
            return;
        }
        // The service_provider flag is placed in the path before buildFeatureUrl is called. For
        // example, key "J1" gives "jobs/J1.json?service_provider=true".
        String url = config.buildFeatureUrl(endpoint, "jobs/" + jobKey + ".json?service_provider=true");
        RequestFactory.of(context.getApplicationContext(), config, user).load(url).asString().withResponse().setCallback(new JsonResponseHandler(config) {
            @Override
            protected void onSuccess(String response) {
                callback.onResult(true, new Job(JsonParser.parse(response)));
            }

            @Override
            protected void onError(int status, String response) {
                callback.onResult(false, null);
            }
        });
    }

    public void validateStore(String storeId, final ResultCallback<JSONObject> callback) {
        final User user = session.getCurrentUser();
        if (user == null) {
            callback.onResult(false, null);
            return;
        }
        String url = config.buildFeatureUrl(endpoint, "jobs/validate_store.json");
        // The store id is sent as a multipart field, and on success the parsed JSON object is
        // returned without wrapping.
        com.koushikdutta.ion.builder.Builders.Any.M request = (com.koushikdutta.ion.builder.Builders.Any.M) RequestFactory.of(context.getApplicationContext(), config, user).post(url)
                .setMultipartParameter("store_id", storeId);
        request.asString().withResponse().setCallback(new JsonResponseHandler(config) {
            @Override
            protected void onSuccess(String response) {
                callback.onResult(true, JsonParser.parse(response));
            }

            @Override
            protected void onError(int status, String response) {
                callback.onResult(false, null);
            }
        });
    }

    public void fetchWorkforceStore(String storeId, final ResultCallback<NamedId> callback) {
        final User user = session.getCurrentUser();
        if (user == null) {
            callback.onResult(false, null);
            return;
        }
        // Passes null rather than the endpoint to buildFeatureUrl, unlike fetchJob and
        // validateStore.
        String url = config.buildFeatureUrl(null, "workforce_stores/" + storeId + ".json");
        RequestFactory.of(context.getApplicationContext(), config, user).load(url).asString().withResponse().setCallback(new JsonResponseHandler(config) {
            @Override
            protected void onSuccess(String response) {
                callback.onResult(true, new NamedId(JsonParser.parse(response)));
            }

            @Override
            protected void onError(int status, String response) {
                callback.onResult(false, null);
            }
        });

    }

}
