/*
 * TextView that works as a single-choice picker. A click opens an AlertDialog listing the adapter
 * items, and each tap updates selected at once. Cancel restores the value held when the dialog
 * opened. OK with a choice shows that item's label and passes its position to the listener.
 * selected stays null until something is chosen.
 */
package io.aida.plato.components.dialogpinners;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SpinnerAdapter;

import com.facebook.R;

public class SingleSpinner extends AppCompatTextView {

    private SpinnerAdapter adapter;
    private String defaultText;
    private SingleSelectionListener listener;
    /**
     * Null means no choice; otherwise an adapter position.
     */
    private Integer selected;

    public SingleSpinner(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.spinnerStyle);
    }

    public SingleSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    public SpinnerAdapter getAdapter() {
        return adapter;
    }

    /**
     * A null adapter leaves the view with no click handler; otherwise each click builds a fresh
     * dialog from the adapter's current items.
     */
    public void setAdapter(SpinnerAdapter adapter, SingleSelectionListener listener) {
        this.setOnClickListener(null);
        this.adapter = adapter;
        this.listener = listener;

        if (this.adapter != null) {

            this.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

                    String[] items = new String[adapter.getCount()];

                    // Captured on each open so Cancel can return to it.
                    Integer originalSelection = selected;
                    for (int i = 0; i < items.length; i++) {

                        items[i] = adapter.getItem(i).toString();
                    }

                    // -1 opens the list with no row checked.
                    builder.setSingleChoiceItems(items, selected == null ? -1 : selected,
                            new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            selected = which;
                        }
                    });

                    builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            selected = originalSelection;
                            dialog.dismiss();
                        }
                    });

                    builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {

                            // With nothing chosen, OK leaves the text unchanged and does not call
                            // the listener.
                            if (selected != null) {
                                updateText();
                                SingleSpinner.this.listener.onItemSelected(selected);
                                dialog.dismiss();
                            }

                        }
                    });

                    builder.show();
                }
            });
        }
    }

    public void setOnItemsSelectedListener(SingleSelectionListener listener) {
        this.listener = listener;
    }

    public Integer getSelected() {
        return selected;
    }

    /**
     * Needs an adapter already set, because updateText reads it.
     */
    public void setSelected(Integer selected) {

        this.selected = selected;
        updateText();
    }

    /**
     * Scans positions for the one equal to selected; a null or out-of-range value clears the text.
     */
    private void updateText() {

        for (int i = 0; i < adapter.getCount(); i++) {

            // selected == i unboxes the Integer, so values are compared, not references.
            if (selected != null && selected == i) {
                setText(adapter.getItem(i).toString());
                return;
            }
        }

        setText("");
    }

    public String getDefaultText() {

        return defaultText;
    }

    public void setDefaultText(String defaultText) {

        this.defaultText = defaultText;
    }

    public interface SingleSelectionListener {
        void onItemSelected(int selected);
    }



}
