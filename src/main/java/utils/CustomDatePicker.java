/*
 * Callers call initValues and setObserver before the dialog is shown, because onCreateDialog reads
 * the calendar only when it builds the dialog and onDateSet passes the pick to whatever observer
 * is set at that moment.
 */
package utils;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

import interfaces.IDelegateDatePicker;

/**
 * Date picker dialog opened on a given day; the picked day goes to the observer with the tag the
 * dialog was shown with.
 */
public class CustomDatePicker extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    /**
     * Defaults to the current date and time, so a dialog shown without initValues opens on today.
     */
    private Calendar calendar = Calendar.getInstance();
    private IDelegateDatePicker observer;

    public void initValues(Calendar calendar) {
        this.calendar = calendar;
    }

    public void setObserver(IDelegateDatePicker observer) {
        this.observer = observer;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Calendar.MONTH is zero-based, as DatePickerDialog expects, so January is 0; onDateSet
        // also reports months as 0 to 11 and passes them on unchanged.
        return new DatePickerDialog(requireActivity(), this, calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        if (observer != null) {
            observer.eventDatePicked(view, year, month, dayOfMonth, getTag());
        }
    }
}
