/*
 * Receives the combined day and time that the user confirmed in the picker.
 */
package io.aida.plato.components.slideDateTimePicker;

import java.util.Date;

public interface DateSelectionListener {

    void onDateSelected(Date date);
}
