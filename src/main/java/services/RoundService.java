/*
 * Runs a subclass's work on its own HandlerThread, named after the subclass. onCreate raises the
 * subclass's running flag and posts the first round, and each round reposts itself. onDestroy
 * removes the pending round, quits the thread and lowers the flag.
 */
package services;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;

/**
 * A started service that runs one round of its work on its own thread at once, then again every
 * interval until it is stopped.
 */
public abstract class RoundService extends Service {
    private final long interval;
    private HandlerThread thread;
    private Handler handler;

    private final Runnable round = new Runnable() {
        @Override
        public void run() {
            runRound();
            // Reposting only after runRound returns makes the interval count from the end of a
            // round, so rounds never overlap.
            handler.postDelayed(this, interval);
        }
    };

    protected RoundService(long interval) {
        this.interval = interval;
    }

    protected abstract void runRound();

    protected abstract void setRunning(boolean running);

    @Override
    public void onCreate() {
        super.onCreate();
        setRunning(true);
        thread = new HandlerThread(getClass().getSimpleName());
        thread.start();
        handler = new Handler(thread.getLooper());
        handler.post(round);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // With START_STICKY the system recreates a killed service, so onCreate runs again and
        // restarts the rounds.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(round);
        thread.quitSafely();
        setRunning(false);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
