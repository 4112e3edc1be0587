package interfaces;

import android.widget.DatePicker;
import android.widget.TimePicker;

/**
 * Date or time picked in CustomDatePicker / CustomTimePicker; tag is the tag the picker was
 * shown with.
 */
public interface IDelegateDatePicker {
    void eventDatePicked(DatePicker datePicker, int year, int month, int day, String tag);

    void eventTimePicked(TimePicker timePicker, int hour, int minute, String tag);
}
