/*
 * Queues analytics events in a local store and uploads them in batches. track saves each event
 * through the store. sendPending loads the pending events, puts them into one JSON array and hands
 * it to sendBatch. sendBatch wraps the array with device and app details and posts it to the
 * analytics URL. Events are deleted locally only after the upload reports success, so a failed
 * upload leaves them stored for the next sendPending. Every step runs inside
 * SafeExecutor.runSafely.
 */
package io.aida.plato.repository2;

import android.content.Context;
import android.os.Build;

import io.aida.plato.AppPreferences;
import io.aida.plato.OrganisationLevel;
import io.aida.plato.Plato;
import io.aida.plato.model.AnalyticsEvent;
import io.aida.plato.model.User;
import io.aida.plato.store.UserDataPointRepository;
import io.aida.plato.repository.UserItemRepository;
import io.aida.plato.util.Action;
import io.aida.plato.util.JsonResponseHandler;
import io.aida.plato.util.RequestFactory;
import io.aida.plato.util.SafeExecutor;
import io.aida.plato.util.json.JsonArrayBuilder;
import io.aida.plato.util.json.JsonBuilder;
import io.aida.plato.util.json.JsonParser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AnalyticsReporter {
    protected final UserItemRepository<AnalyticsEvent> eventStore;
    protected final OrganisationLevel config;
    protected final Context context;
    private final UserApiClient tokenStore;

    public AnalyticsReporter(Context context, OrganisationLevel config) {
        this.context = context;
        this.config = config;
        // The event store is built with an empty third argument. The token store supplies the
        // current user that sendBatch passes to RequestFactory.
        this.eventStore = new UserDataPointRepository(context, config, "");
        this.tokenStore = new UserApiClient(context, config);
    }

    public void track(final AnalyticsEvent event) {
        SafeExecutor.runSafely(new Action() {
            @Override
            public void execute() {
                // sendPending later reads stored events back through loadDirty.
                eventStore.saveEntity(event, false);
            }
        });
    }

    /**
     * Removes one uploaded event from the local store; it is called for each event only after a
     * batch succeeds.
     */
    private void markSent(final AnalyticsEvent event) {
        SafeExecutor.runSafely(new Action() {
            @Override
            public void execute() {
                eventStore.deleteEntity(event);
            }
        });
    }

    public void sendPending() {
        SafeExecutor.runSafely(new Action() {
            @Override
            public void execute() {
                // The list is final because the result callback below reuses it, so it deletes
                // exactly the events that were sent and none tracked in the meantime.
                final ArrayList<AnalyticsEvent> events = eventStore.loadDirty();
                JsonArrayBuilder jsonArrayBuilder = new JsonArrayBuilder();
                for (AnalyticsEvent e : events) {
                    // Each event is serialised with toString and parsed again, so an event's
                    // toString must yield valid JSON.
                    jsonArrayBuilder.add(JsonParser.parse(e.toString()));
                }
                JSONArray jsonArray = jsonArrayBuilder.build();
                sendBatch(jsonArray, new ResultCallback<String>() {
                    @Override
                    public void onResult(final boolean success, String response) {
                        SafeExecutor.runSafely(new Action() {
                            @Override
                            public void execute() {
                                // On failure nothing is deleted, so the same events are sent again
                                // by the next sendPending call.
                                if (success) {
                                    for (AnalyticsEvent e : events) {
                                        markSent(e);
                                    }
                                }
                            }
                        });
                    }

                });
            }
        });

    }

    public void sendBatch(final JSONArray dataPoints, final ResultCallback<String> callback) {
        SafeExecutor.runSafely(new Action() {
            @Override
            public void execute() {
                // An empty batch is reported as success without sending a request, which leaves
                // sendPending with nothing to delete.
                if (dataPoints.length() == 0) {
                    callback.onResult(true, null);
                    return;
                }
                User user = tokenStore.getCurrentUser();
                // The payload wraps the data points with device id, device model ("<manufacturer>
                // <model>"), OS release and app version version name under the keys shown.
                JSONObject data = new JsonBuilder()
                        .put("device_id", AppPreferences.getDeviceId(context))
                        .put("device_model", getDeviceModel())
                        .put("os_version", Build.VERSION.RELEASE)
                        .put("android_app_version", Plato.Companion.getVersionName(context))
                        .put("data_points", dataPoints)
                        .build();

                String url = config.toJsonUrl(null, "analytics");
                // The org.json payload is turned into a Gson JsonObject by serialising it and
                // parsing it again, because this body setter takes a Gson object.
                com.koushikdutta.ion.builder.Builders.Any.F request = (com.koushikdutta.ion.builder.Builders.Any.F) RequestFactory.of(context.getApplicationContext(), config, user)
                        .post(url)
                        .setJsonObjectBody((com.google.gson.JsonObject) new com.google.gson.JsonParser().parse(data.toString()));
                request.asString().withResponse()
                        .setCallback(new JsonResponseHandler(config) {
                            @Override
                            protected void onSuccess(final String response) {
                                SafeExecutor.runSafely(new Action() {
                                    @Override
                                    public void execute() {
                                        if (callback != null) {
                                            callback.onResult(true, response);
                                        }
                                    }
                                });
                            }

                            @Override
                            protected void onError(int status, String response) {
                                // Any error status becomes a failure with a null response, so
                                // callers see only success or failure.
                                SafeExecutor.runSafely(new Action() {
                                    @Override
                                    public void execute() {
                                        if (callback != null) {
                                            callback.onResult(false, null);
                                        }
                                    }
                                });
                            }
                        });
            }
        });
    }

    /**
     * Returns the manufacturer and model joined by a space, or an empty string if reading them
     * throws.
     */
    private static String getDeviceModel() {
        try {
            return Build.MANUFACTURER + " " + Build.MODEL;
        } catch (Exception e) {
            return "";
        }
    }
}
