/*
 * onUpdate stores each widget id in the singleton's WidgetStatus and redraws that widget.
 * updateAllTextByLocale is static, so other code can redraw one widget directly. The driver name
 * comes from the active driver, the status from the events and the hours from WidgetStatus. All
 * text is read through a context set to the app's language.
 */
package apollo.hos.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.widget.RemoteViews;

import apollo.hos.R;
import bussinessLogic.EventBL;
import modelClasses.Driver;
import utils.LocaleManager;
import utils.MySingleton;

/**
 * Home-screen widget: the active driver, the duty status and the hours of the dashboard, in the
 * language of the app.
 */
public class AppWidget extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            // WidgetStatus keeps one id, so with several widgets the last id in the array is the
            // one kept.
            MySingleton.getInstance().getWidgetStatus().setmAppWidgetId(appWidgetId);
            updateAllTextByLocale(context, appWidgetManager, appWidgetId);
        }
    }

    public static void updateAllTextByLocale(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        // Only strings come from the localized context; the layout is still found through the
        // original context's package name.
        Context localized = LocaleManager.setLocale(context);
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.app_widget);
        Driver driver = MySingleton.getInstance().getActiveDriver();
        MySingleton.WidgetStatus status = MySingleton.getInstance().getWidgetStatus();
        // With no active driver the widget shows the app name and blanks the status and hours.
        if (driver == null) {
            views.setTextViewText(R.id.tvWidgetDriver, localized.getString(R.string.app_name));
            views.setTextViewText(R.id.tvWidgetStatus, "");
            views.setTextViewText(R.id.tvWidgetHours, "");
        } else {
            views.setTextViewText(R.id.tvWidgetDriver, driver.getHosUserName());
            views.setTextViewText(R.id.tvWidgetStatus, EventBL.GetNewDutyStatus(EventBL.GetLastActiveDutyStatusWithDriver(driver.getHosDriverId())));
            // Three used/limit pairs: driving, on-duty shift and cycle. The localized locale sets
            // the decimal separator, so 6.5 with limit 11 shows as "6.5 / 11", or "6,5 / 11" in a
            // locale that uses a comma.
            views.setTextViewText(R.id.tvWidgetHours, String.format(localized.getResources().getConfiguration().getLocales().get(0),
                    "%.1f / %d  %.1f / %d  %.1f / %d", status.getCurrentAmountDriving(), status.getDrivingShiftHoursAmount(),
                    status.getCurrentAmountShift(), status.getOnDutyShiftHoursAmount(), status.getCurrentAmountCycle(), status.getCycleHoursAmount()));
        }
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }
}
