/*
 * Turns a seek bar's progress, counted in minutes, into a time of day in the shared calendar and
 * shows it with the given date format. It also sets the unit label and an error label that flags a
 * zero value.
 */
package vs.hos.ui.fragment;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import apollo.hos.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

class HoursSeekBarListener implements SeekBar.OnSeekBarChangeListener {

    final VsHomeFragment homeFragment;
    final Calendar calendar;
    final SimpleDateFormat dateFormat;
    final TextView tvError;
    final TextView tvHours;
    final TextView tvHoursValue;

    HoursSeekBarListener(VsHomeFragment homeFragment, TextView tvError, TextView tvHours,
                         Calendar calendar, SimpleDateFormat dateFormat, TextView tvHoursValue) {
        this.homeFragment = homeFragment;
        this.tvError = tvError;
        this.tvHours = tvHours;
        this.calendar = calendar;
        this.dateFormat = dateFormat;
        this.tvHoursValue = tvHoursValue;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        // The error label is hidden on every change and shown again below only when the progress
        // is zero.
        tvError.setVisibility(View.INVISIBLE);
        // The unit label switches at 60, so progress 59 reads as minutes and progress 60 reads as
        // hours.
        tvHours.setText(homeFragment.getString(progress >= 60 ? R.string.hours : R.string.minutes));

        int hours = progress / 60;
        // Example: progress 90 gives 1 hour and 30 minutes, and progress 45 gives 0 hours and 45
        // minutes.
        int minutes = progress < 60 ? progress : progress - 60;

        // A full hour shows as zero minutes.
        if (minutes == 60) {
            minutes = 0;
        }

        calendar.set(Calendar.HOUR_OF_DAY, hours);
        calendar.set(Calendar.MINUTE, minutes);

        String value = dateFormat.format(calendar.getTime());
        tvHoursValue.setText(value);

        if (progress == 0) {
            tvError.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
