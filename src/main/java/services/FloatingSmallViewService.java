/*
 * Shows the app icon as an overlay window while the service lives. Tapping it opens the app's
 * launch screen and stops the service, and stopping removes the window. Nothing is shown when
 * overlays are not available or not allowed.
 */
package services;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.ImageView;

import apollo.hos.R;

/**
 * A small icon drawn over other apps while the app is in the background (when the user allows
 * overlays); a tap brings the app back. The screens stop it when they come to the front.
 */
public class FloatingSmallViewService extends Service {

    private WindowManager windowManager;
    private ImageView floatingView;

    @Override
    public void onCreate() {
        super.onCreate();
        // Returning early leaves windowManager and floatingView null, which is why onDestroy
        // checks them before removing the view.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || !Settings.canDrawOverlays(this))
            return;

        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        floatingView = new ImageView(this);
        floatingView.setImageResource(R.drawable.app_icon);
        // The launch intent needs FLAG_ACTIVITY_NEW_TASK because it is started from a service, not
        // an activity. stopSelf then leads to onDestroy, which removes the icon.
        floatingView.setOnClickListener(view -> {
            Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
            if (intent != null) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
            stopSelf();
        });

        // Sized to the system's launcher icon dimension, square.
        int size = getResources().getDimensionPixelSize(android.R.dimen.app_icon_size);
        // TYPE_APPLICATION_OVERLAY exists only from Android O, matching the version check above.
        // FLAG_NOT_FOCUSABLE lets key input go to the app underneath.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(size, size,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        // Pins the icon to the top start corner of the screen.
        params.gravity = Gravity.TOP | Gravity.START;
        windowManager.addView(floatingView, params);
    }

    @Override
    public void onDestroy() {
        if (windowManager != null && floatingView != null)
            windowManager.removeView(floatingView);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
