/*
 * Drives a search bar made of a text field and a toggle button, reporting its state to a
 * SearchListener. setup must run first, because it finds the views, loads both icons, and stores
 * the context and listener that closeSearch later uses. searchActive is the shared state:
 * updateAppearance reads it to pick the button colour and icon, and dispatchQuery sends text only
 * while it is true. Clicking or focusing the field opens the search. The button closes an open
 * search, or opens a closed one. In modal mode it instead hands this controller to onSearchBound.
 * Text changes go to the listener either at once or after a debounce delay.
 */
package io.aida.plato.components.search;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import io.aida.plato.activities.base.ThemeStyler;
import io.aida.plato.util.Action;
import io.aida.plato.util.ImageUtils;
import io.aida.plato.util.SafeExecutor;
import io.aida.plato.util.StringUtils;
import io.aida.plato.org7e126afaeaa44704a54827214c9b5466.R;

import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

public class SearchController {

    private boolean searchActive = false;
    private EditText searchInput;
    private ImageView searchButton;

    private Context context;
    private View rootView;
    private ThemeStyler theme;
    private View editContainer;
    private SearchListener callback;
    /**
     * Unboxed when the button opens a search, so it must be non-null by then.
     */
    private Boolean modal = false;
    private Bitmap searchIcon;
    private Bitmap closeIcon;

    /**
     * delay is in milliseconds; a null delay dispatches each text change immediately instead of
     * debouncing.
     */
    public void setup(final Context context, final View rootView, final ThemeStyler theme, Boolean modal, Integer delay, final SearchListener listener) {
        this.context = context;
        this.rootView = rootView;
        this.theme = theme;

        editContainer = rootView.findViewById(R.id.edit_container);
        searchInput = (EditText) rootView.findViewById(com.facebook.R.id.text);
        this.modal = modal;
        callback = listener;

        // Accessibility
        searchInput.setContentDescription("Enter text to Search");

        searchIcon = listener.loadIcon(context, theme);
        closeIcon = loadCloseIcon(context, theme);

        searchButton = (ImageView) rootView.findViewById(R.id.search);

        // Accessibility
        searchButton.setContentDescription("Perform Search");

        // Clicking and focusing both open the search. The searchActive guard makes sure
        // onSearchOpened fires once, even when both events arrive for one tap.
        searchInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!searchActive) {
                    searchActive = true;
                    updateAppearance();
                    searchButton.setImageBitmap(closeIcon);
                    listener.onSearchOpened();
                }
            }
        });

        searchInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (hasFocus) {
                    if (!searchActive) {
                        searchActive = true;
                        updateAppearance();
                        searchButton.setImageBitmap(closeIcon);

                        // Accessibility
                        searchButton.setContentDescription("Exit Search");
                        listener.onSearchOpened();
                    }

                }
            }
        });

        // add listener on search input to dispatch message when text has changed
        searchInput.addTextChangedListener(new TextWatcher() {
            // One timer per watcher. Each keystroke throws away the pending dispatch.
            private Timer timer = new Timer();

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(final Editable editable) {
                if (delay == null) {
                    dispatchQuery(editable, listener);

                } else {
                    // debounce: dispatch the query on the main thread once typing pauses for the delay
                    this.timer.cancel();
                    // A cancelled Timer cannot schedule again, so a fresh one is made. With a
                    // delay of 300, typing "a" then "b" within 300 ms cancels the first task, and
                    // only one dispatch runs, 300 ms after "b".
                    this.timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // TimerTask runs on the Timer's background thread, so the dispatch is
                            // posted to the main looper and the listener runs on the UI thread.
                            // The live Editable is read then, so the query is the text at that
                            // moment.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    dispatchQuery(editable, listener);
                                }
                            });
                        }
                    }, delay);
                }

            }


        });

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                toggleSearch(context, listener);
            }
        });

        editContainer.setBackgroundColor(theme.tabColor());

        theme.applySurfaceColors(Arrays.asList(new TextView[]{searchInput}));

        updateAppearance();
    }

    private void dispatchQuery(Editable editable, SearchListener listener) {
        String text = editable.toString();
        // Blank text is never reported. This includes the empty text set while closing, since
        // searchActive is cleared first.
        if (searchActive && StringUtils.isNotBlank(text)) {
            listener.onQueryChanged(text);
        }
    }

    private void toggleSearch(Context context, SearchListener listener) {
        if (searchActive) {
            // The flag is cleared before setText(""). The text change this triggers is then
            // dropped by dispatchQuery, instead of being sent as a query.
            searchActive = false;
            updateAppearance();
            searchInput.setText("");
            searchInput.clearFocus();
            final Context c = context;
            SafeExecutor.runSafely(new Action() {
                @Override
                public void execute() {
                    ((InputMethodManager) c.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
                }
            });
            // Accessibility
            searchButton.setContentDescription("Perform Search");
            listener.onSearchClosed();

        } else {
            // In modal mode the bar is never activated here. The listener receives this controller
            // and decides what to do, for example by calling closeSearch.
            if (modal) {
                listener.onSearchBound(this);

            } else {
                searchActive = true;
                updateAppearance();
                // Focus is requested after searchActive is already true, so the focus listener's
                // guard skips a second onSearchOpened.
                searchInput.requestFocus();
                final Context c = context;
                SafeExecutor.runSafely(new Action() {
                    @Override
                    public void execute() {
                        ((InputMethodManager) c.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                    }
                });
                // Accessibility
                searchButton.setContentDescription("Exit Search");
                listener.onSearchOpened();
            }
        }


    }

    /**
     * Tinted with the theme's text-on-card colour to match the default search icon; protected so
     * subclasses can supply another icon.
     */
    protected Bitmap loadCloseIcon(Context context, ThemeStyler theme) {
        return ImageUtils.tintedBitmap(context, R.drawable.modal_close, theme.textOnCardColor());
    }

    /**
     * Does the same as the close branch of toggleSearch, but uses the context and listener stored
     * by setup.
     */
    public void closeSearch() {
        searchActive = false;
        updateAppearance();
        searchInput.setText("");
        searchInput.clearFocus();

        SafeExecutor.runSafely(new Action() {
            @Override
            public void execute() {
                ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
            }
        });
        // Accessibility
        searchButton.setContentDescription("Perform Search");
        callback.onSearchClosed();
    }

    /**
     * An active bar shows the close icon on the secondary colour, and an inactive one shows the
     * search icon on the card colour.
     */
    private void updateAppearance() {
        if (searchActive) {
            searchButton.setBackgroundColor(theme.secondaryColor());
            searchButton.setImageBitmap(closeIcon);

        } else {
            searchButton.setBackgroundColor(theme.cardColor());
            searchButton.setImageBitmap(searchIcon);
        }
    }
}
