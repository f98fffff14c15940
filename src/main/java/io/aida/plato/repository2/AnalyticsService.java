package io.aida.plato.repository2;

import android.content.Context;

import io.aida.plato.OrganisationLevel;

public class AnalyticsService {

    public void sync(Context context, OrganisationLevel level) {
    }
}
