/*
 * Base class for the cards placed on the home screen. It holds the context, organisation level,
 * feature, root view, owning fragment, theme and string resolver, and gives subclasses a shared
 * handler for timed work. The constructor runs setupViews, then refresh, then setupData, so views
 * exist before they are themed. Fields a subclass assigns in its own constructor are still unset
 * during these three calls.
 */
package io.aida.plato.activities.home;

import android.content.Context;
import android.os.Handler;
import android.view.View;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.activities.base.ScreenLifecycle;
import io.aida.plato.activities.base.StarterFragment;
import io.aida.plato.activities.base.StringResolver;
import io.aida.plato.activities.base.ThemeStyler;
import io.aida.plato.model.Feature;
import io.aida.plato.repository2.ResultCallback;

public abstract class CardBase implements ScreenLifecycle {
    /**
     * Subclasses assign this when they schedule delayed work. It stays null until then, which
     * cancelPending allows for.
     */
    protected Handler handler;
    protected final Context context;
    protected final OrganisationLevel app;
    protected final Feature model;
    protected final View rootView;
    protected StarterFragment fragment;
    protected final ThemeStyler theme;
    protected final StringResolver helper;

    public CardBase(Context context, OrganisationLevel level, Feature model, View rootView, StarterFragment fragment, ThemeStyler palette, StringResolver strings) {
        this.context = context;
        this.app = level;
        this.model = model;
        this.rootView = rootView;
        this.fragment = fragment;
        this.theme = palette;
        this.helper = strings;
        this.setupViews();
        this.refresh();
        this.setupData();
    }

    /**
     * Calls bindData, then loadData, and then reports success with a null value at once. The
     * callback does not wait for either load to finish.
     */
    public void load(ResultCallback<Void> callback) {
        bindData();
        loadData();
        callback.onResult(true,null);
    }

    public void cancelPending() {
        if(handler != null) {
            // Passing null removes every pending callback and message on this handler, which stops
            // scheduled reloads.
            handler.removeCallbacksAndMessages(null);
        }
    }

    public void reload() {
        loadData();
    }

    protected abstract void loadData();

    protected abstract void bindData();
}
