package utils;

import android.app.Application;
import android.content.Context;
import android.media.MediaPlayer;

/**
 * The application: keeps the application context for the code that has no other (services,
 * receivers, background tasks, the data layer) and the player of the alarm sound.
 */
public class MyApplication extends Application {

    private static Context context;
    private static MediaPlayer mediaPlayer;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context GetAppContext() {
        return context;
    }

    public static MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    public static void setMediaPlayer(MediaPlayer player) {
        mediaPlayer = player;
    }
}
