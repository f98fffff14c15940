package io.aida.plato.repository2;

import android.content.Context;

import io.aida.plato.OrganisationLevel;

public class AnalyticsService {

    // the pending events are sent once, by the navigation's syncAnalytics behind its one-minute gate
    public void sync(Context context, OrganisationLevel level) {
    }
}
