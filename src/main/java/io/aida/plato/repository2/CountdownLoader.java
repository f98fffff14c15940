/*
 * Loads the countdown banners as a CountdownBannerList and pairs the "countdown_timers" path with
 * a CountdownTimerStore.
 */
package io.aida.plato.repository2;

import android.content.Context;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.data.base.BaseRepository;
import io.aida.plato.model.CountdownBannerList;
import io.aida.plato.store.CountdownTimerStore;

public class CountdownLoader extends BaseRepository<CountdownBannerList> {
    public CountdownLoader(Context context, String endpoint, OrganisationLevel config) {
        super(context, endpoint, config, new CountdownTimerStore(context, endpoint, config));
    }

    @Override
    protected String getPath() {
        return "countdown_timers";
    }
}
