/*
 * TextView that works as a multi-select picker. A click opens an AlertDialog with one checkbox per
 * adapter item. OK writes the comma-joined labels of the checked items into the text and passes
 * the selection array to the listener. setAdapter must run first, because it sizes the flag arrays
 * and installs the click handler. The dialog edits the shared selection array in place, and
 * previousSelection is a snapshot taken when the dialog opens so that Cancel can undo those edits.
 * A data set observer reallocates and refills both arrays when the adapter's contents change.
 */
package io.aida.plato.components.dialogpinners;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.facebook.R;

public class MultiSpinner extends TextView implements DialogInterface.OnMultiChoiceClickListener {

    private SpinnerAdapter adapter;
    private String defaultText;
    private MultiSelectionListener listener;
    /**
     * One flag per adapter position; this same array object is handed to the dialog and to the
     * listener, so they all see each other's edits.
     */
    private boolean[] selection;
    private boolean[] previousSelection;
    /**
     * Fill value for selection, reused by the observer when the adapter data changes.
     */
    private boolean initialState;

    public MultiSpinner(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.spinnerStyle);
    }

    public MultiSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Called by the dialog on each checkbox toggle, with which as the adapter position, so
     * selection changes before OK is pressed.
     */
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        selection[which] = isChecked;
    }

    public SpinnerAdapter getAdapter() {
        return adapter;
    }

    /**
     * Clears the click handler first, so a null adapter leaves the view unclickable and the old
     * arrays untouched; a non-null adapter gets fresh arrays sized to its count and the click
     * handler back.
     */
    public void setAdapter(SpinnerAdapter adapter, boolean allSelected, MultiSelectionListener listener) {
        SpinnerAdapter oldAdapter = this.adapter;
        this.setOnClickListener(null);
        this.adapter = adapter;
        this.listener = listener;
        this.initialState = allSelected;

        // The observer leaves the old adapter before joining the new one, so later changes in the
        // old adapter cannot resize arrays that now belong to the new one.
        if (oldAdapter != null) {
            oldAdapter.unregisterDataSetObserver(adapterObserver);
        }
        if (this.adapter != null) {
            this.adapter.registerDataSetObserver(adapterObserver);
            previousSelection = new boolean[this.adapter.getCount()];
            selection = new boolean[this.adapter.getCount()];
            for (int i = 0; i < selection.length; i++) {
                previousSelection[i] = false;
                selection[i] = allSelected;
            }


            this.setOnClickListener(clickListener);
        }
    }

    public void setOnItemsSelectedListener(MultiSelectionListener listener) {
        this.listener = listener;
    }

    public boolean[] getSelected() {
        return selection;
    }

    public void setSelected(boolean[] selected) {

        // Requires a prior non-null setAdapter, since selection is read here; a length mismatch is
        // ignored without notice, and a matching array is stored as the given object.
        if (selection.length != selected.length) return;

        this.selection = selected;
        updateText();
    }

    /**
     * Items A, B, C flagged true, false, true build "A, C, ", and the trailing ", " is cut to give
     * "A, C"; with no flag set the text becomes defaultText.
     */
    private void updateText() {

        boolean someSelected = false;

        StringBuffer spinnerBuffer = new StringBuffer();

        for (int i = 0; i < adapter.getCount(); i++) {

            if (selection[i]) {

                someSelected = true;
                spinnerBuffer.append(adapter.getItem(i).toString());
                spinnerBuffer.append(", ");
            }
        }

        String spinnerText;

        if (someSelected) {

            spinnerText = spinnerBuffer.toString();

            if (spinnerText.length() > 2) {
                spinnerText = spinnerText.substring(0, spinnerText.length() - 2);
            }

        } else {

            spinnerText = defaultText;
        }

        setText(spinnerText);
    }

    public String getDefaultText() {

        return defaultText;
    }

    public void setDefaultText(String defaultText) {

        this.defaultText = defaultText;
    }


    /**
     * Resets both arrays to the new item count, filled with initialState; the displayed text is
     * not refreshed here.
     */
    DataSetObserver adapterObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            previousSelection = new boolean[adapter.getCount()];
            selection = new boolean[adapter.getCount()];
            for (int i = 0; i < selection.length; i++) {
                previousSelection[i] = false;
                selection[i] = initialState;
            }
        }
    };


    private OnClickListener clickListener = new OnClickListener() {
        public void onClick(View v) {

            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

            String[] items = new String[adapter.getCount()];

            for (int i = 0; i < items.length; i++) {

                items[i] = adapter.getItem(i).toString();
            }
            // Snapshot copied element by element, so Cancel can restore the flags that held when
            // the dialog opened.
            for (int i = 0; i < selection.length; i++) {
                previousSelection[i] = selection[i];
            }

            // Passes selection itself as the checked state, which is why toggles land in it
            // through this class's onClick.
            builder.setMultiChoiceItems(items, selection, MultiSpinner.this);

            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    for (int i = 0; i < selection.length; i++) {
                        selection[i] = previousSelection[i];
                    }
                    dialog.dismiss();
                }
            });

            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {

                    updateText();
                    // The listener supplied through setAdapter or setOnItemsSelectedListener must
                    // be non-null by the time OK is pressed.
                    listener.onItemsSelected(selection);
                    dialog.dismiss();
                }
            });

            builder.show();
        }
    };

    public interface MultiSelectionListener {
        void onItemsSelected(boolean[] selected);
    }


}
