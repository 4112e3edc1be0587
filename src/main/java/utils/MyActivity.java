package utils;

import android.appwidget.AppWidgetManager;
import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import apollo.hos.widget.AppWidget;

/**
 * Base activity: runs in the language chosen in the app and records itself as the activity in
 * front while it is shown.
 */
public class MyActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleManager.setLocale(newBase));
    }

    @Override
    protected void onResume() {
        super.onResume();
        MySingleton.getInstance().setFlagStartActivity(true);
        MySingleton.getInstance().setCurrentForegroundActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MySingleton.getInstance().setFlagStartActivity(false);
    }

    /**
     * After a logout the home-screen widget (when there is one) shows that no driver is logged in.
     */
    public void updateWidgetLogout() {
        int appWidgetId = MySingleton.getInstance().getWidgetStatus().getmAppWidgetId();
        if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {
            Context context = MyApplication.GetAppContext();
            AppWidget.updateAllTextByLocale(context, AppWidgetManager.getInstance(context), appWidgetId);
        }
    }
}
