/*
 * Base activity for screens hosting a Flipboard BottomSheetLayout, adding font helpers and driving
 * the ScreenLifecycle hooks on top of LevelActivity. onCreate reads the level from the intent
 * extras, loads the current App config from that level's store, and builds its own theme styler
 * and string resolver. After creation it calls setupViews, then setupData, and then looks up the
 * bottom sheet view. Each resume calls refresh. Subclasses supply the three hooks.
 */
package io.aida.plato.activities.base;

import android.graphics.Typeface;
import android.os.Bundle;

import com.flipboard.bottomsheet.BottomSheetLayout;

import io.aida.plato.OrganisationLevel;
import io.aida.plato.model.App;
import io.aida.plato.util.FontUtils;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;

public abstract class BottomSheetActivity extends LevelActivity implements ScreenLifecycle {

    protected ThemeStyler palette2;
    protected App themeConfig;
    private BottomSheetLayout bottomSheet;

    protected OrganisationLevel level5;
    protected StringResolver strings11;

    protected String className = this.getClass().getName();

    /**
     * The primary, secondary and accent fonts map to the thin, regular and bold typefaces from
     * FontUtils.
     */
    public Typeface getPrimaryFont() {
        return FontUtils.loadThinTypeface(this);
    }

    public Typeface getSecondaryFont() {
        return FontUtils.loadRegularTypeface(this);
    }

    public Typeface getAccentFont() {
        return FontUtils.loadBoldTypeface(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();

        // getExtras returns null for an intent without extras, and this line would then throw
        // NullPointerException. A missing "level" entry throws the RuntimeException below.
        this.level5 = extras.getParcelable("level");
        if (level5 == null) {
            throw new RuntimeException("Level should not be null");
        }
        themeConfig = level5.createStore(this).current();

        this.palette2 = new ThemeStyler(this, level5);
        this.strings11 = new StringResolver(this, level5);

    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // setupViews runs before setupData, and both run after onCreate has filled level5,
        // themeConfig, palette2 and strings11.
        this.setupViews();
        this.setupData();

        bottomSheet = (BottomSheetLayout) findViewById(R.id.bottomsheet);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Android calls onResume after onPostCreate, so refresh also runs on the first display,
        // not only on later returns.
        this.refresh();
    }

}
