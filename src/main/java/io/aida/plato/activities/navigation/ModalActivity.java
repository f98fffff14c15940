/*
 * Base for full-screen modal screens. It provides a toolbar with a title, a close button and an
 * action button, and inflates the subclass layout into a content frame. onCreate reads the
 * hide_toolbar extra, optionally switches to fullscreen with a floating close button, and wires
 * the click handlers. onPostCreate applies theme colours and then calls setupViews and setupData.
 * onResume sets the title from getHeaderTitle and calls refresh. The action button fires once and
 * stays disabled until the subclass calls enableAction.
 */
package io.aida.plato.activities.navigation;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.flipboard.bottomsheet.BottomSheetLayout;

import io.aida.plato.AppConfig;
import io.aida.plato.model.App;
import io.aida.plato.activities.base.LevelActivity;
import io.aida.plato.activities.base.ScreenLifecycle;
import io.aida.plato.util.FontUtils;
import io.aida.plato.util.ImageUtils;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;

import java.util.ArrayList;
import java.util.Arrays;

public abstract class ModalActivity extends LevelActivity implements ScreenLifecycle {
    private ImageView closeButton;
    protected ImageView actionButton;
    private boolean hideToolbar;
    private TextView titleView;
    private ViewGroup contentFrame;
    private View toolbar;
    protected App appConfig;
    private BottomSheetLayout bottomSheet;
    private ImageView closeNoToolbarButton;
    private View closeNoToolbarContainer;
    /**
     * Guards the action button against repeated taps; see the click handler below.
     */
    private boolean actionEnabled = true;

    public Typeface getTypeface() {
        return FontUtils.loadRegularTypeface(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When true, the window goes fullscreen and the toolbar is replaced by a floating close
        // button.
        hideToolbar = extras.getBoolean("hide_toolbar", false);

        if (hideToolbar) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(R.layout.modal);

        // A store is created for level here and only its current App is kept; nothing in this
        // class reloads it.
        appConfig = level.createStore(this).current();

        closeButton = (ImageView) findViewById(R.id.close);
        closeNoToolbarButton = (ImageView) findViewById(R.id.close_no_toolbar);
        closeNoToolbarContainer = findViewById(R.id.close_no_toolbar_container);
        toolbar = findViewById(R.id.toolbar);
        actionButton = (ImageView) findViewById(R.id.action);
        // The title id comes from the com.facebook R class, not from this app's R.
        titleView = (TextView) findViewById(com.facebook.R.id.title);
        contentFrame = (ViewGroup) findViewById(R.id.content_frame);


        LayoutInflater inflater = getLayoutInflater();
        // Passing true attaches the subclass layout inside contentFrame. getLayoutResId is called
        // during onCreate, so it must not rely on subclass state set later.
        inflater.inflate(getLayoutResId(), contentFrame, true);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });

        closeNoToolbarContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });

        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling comes before onActionClick, so further taps are ignored until the
                // subclass calls enableAction, for example after its work fails.
                if (actionEnabled) {
                    disableAction();
                    onActionClick();
                }
            }
        });


        if (hideToolbar) {
            toolbar.setVisibility(View.GONE);
            closeNoToolbarContainer.setVisibility(View.VISIBLE);
            // Casts the button background to GradientDrawable and tints it with the primary colour
            // at 0.5 alpha.
            GradientDrawable d = (GradientDrawable) closeNoToolbarButton.getBackground();
            d.setColor(ImageUtils.withAlpha(palette.primaryColor(), 0.5f));
        }

    }

    @TargetApi(21)
    protected void applyThemeColors() {

        // Status-bar colouring applies only on API 21 and above, which is why the method carries
        // @TargetApi(21).
        if (AppConfig.INSTANCE.getSdkVersion() >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().setStatusBarColor(palette.primaryDarkColor());
        }

        palette.applyPrimaryWithTexts(toolbar, Arrays.asList(titleView), new ArrayList<>());

        closeButton.setImageBitmap(ImageUtils.tintedBitmap(this, getCloseIconRes(), palette.secondaryColor()));

        // A subclass returns -1 to keep the action button's image from the layout. By default the
        // image is modal_ok tinted with the secondary colour.
        int actionIconRes = getActionIconRes();
        if (actionIconRes != -1) {
            actionButton.setImageBitmap(ImageUtils.tintedBitmap(this, actionIconRes, palette.secondaryColor()));
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Colours are applied after onCreate has bound every view. setupViews and setupData run
        // after that, so subclasses can override the colouring.
        applyThemeColors();
        bottomSheet = (BottomSheetLayout) findViewById(R.id.bottomsheet);

        setupViews();
        setupData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The header is re-read on each resume, so a subclass can change its title between visits.
        setTitleText(getHeaderTitle());
        refresh();
    }

    protected void hideActionButton() {
        // INVISIBLE rather than GONE keeps the button's space, so the toolbar layout does not
        // shift.
        actionButton.setVisibility(View.INVISIBLE);
    }

    protected void hideToolbar() {
        toolbar.setVisibility(View.GONE);
    }

    protected void showToolbar() {
        toolbar.setVisibility(View.VISIBLE);
    }

    protected void hideCloseButton() {
        closeButton.setVisibility(View.INVISIBLE);
    }

    protected void disableAction() {
        actionEnabled = false;
    }

    protected void enableAction() {
        actionEnabled = true;
    }

    protected View getContentView() {
        return findViewById(android.R.id.content);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void setTitleText(String headerTitle) {
        titleView.setText(headerTitle);
    }


    protected abstract int getLayoutResId();

    protected abstract String getHeaderTitle();

    protected abstract void onActionClick();

    protected int getActionIconRes() {
        return R.drawable.modal_ok;
    }

    protected int getCloseIconRes() {
        return R.drawable.modal_close;
    }

    protected void close() {
        // Bitmaps are recycled before finishing, and the exit animation is set after finish so it
        // applies to this close.
        ImageUtils.recycleBitmaps(this);
        finish();
        overridePendingTransition(com.facebook.R.anim.abc_fade_in, R.anim.top_to_bottom_exit);
    }
}
