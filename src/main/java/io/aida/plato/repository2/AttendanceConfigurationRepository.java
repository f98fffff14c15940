/*
 * Fetches the attendance configuration as a RouteHolder through BaseRepository, stored by a
 * UserRouteStore.
 */
package io.aida.plato.repository2;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.data.base.BaseRepository;
import io.aida.plato.model.RouteHolder;
import io.aida.plato.store.UserRouteStore;

public class AttendanceConfigurationRepository extends BaseRepository<RouteHolder> {

    public AttendanceConfigurationRepository(Context context, String endpoint, OrganisationLevel config) {
        super(context, endpoint, config, new UserRouteStore(context,endpoint, config));
    }

    @Override
    protected String getPath() {
        // buildUrl below does not take its path from here, and calling this method throws.
        throw new IllegalStateException();
    }

    @Override
    protected String buildUrl(String endpoint, String path) {
        // Both arguments are ignored; the URL comes from the instance endpoint and the fixed file
        // attendances/configuration.json.
        return config.buildFeatureUrl(this.endpoint, "attendances/configuration.json");
    }

    @Override
    protected String getAppVersion() {
        // This request is sent with an empty app version.
        return "";
    }
}
