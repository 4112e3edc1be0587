package utilsGraph;

import java.util.Locale;

/**
 * Hours as "HH:MM" (2.5 -> "02:30"); a negative amount keeps its sign.
 */
public class TimeFormatter {

    public String getFormattedValue(double hours) {
        long minutes = Math.round(Math.abs(hours) * 60);
        return String.format(Locale.US, "%s%02d:%02d", hours < 0 && minutes > 0 ? "-" : "", minutes / 60, minutes % 60);
    }
}
