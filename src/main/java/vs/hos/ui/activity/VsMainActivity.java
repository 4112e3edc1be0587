/*
 * Entry screen once a driver is logged in: it checks for an active driver, starts the upload
 * service and wires the toolbar and drawer to the navigation graph. The "page" extra opens a given
 * destination. Logout runs through LogoutTaskAsyncTask, whose callbacks go to login, rebuild the
 * screen, open carrier edits, or retry while uploads are pending. The resume and leave-hint hooks
 * stop and start the floating overlay service and record this screen as the foreground activity.
 */
package vs.hos.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import com.google.android.material.navigation.NavigationView;

import apollo.hos.LoginActivity;
import apollo.hos.R;
import services.FloatingSmallViewService;
import utils.LocaleManager;
import utils.MySingleton;
import utils.Utils;
import vs.hos.interfaces.IDelegateLogout;
import vs.hos.interfaces.UIRefreshPage;
import vs.hos.task.LogoutTaskAsyncTask;

/**
 * Main screen: a toolbar, the drawer and the navigation host whose graph starts at the home
 * dashboard (VsHomeFragment) and holds the drawer pages; the drawer also opens the driver
 * profile and logs out.
 */
public class VsMainActivity extends AppCompatActivity implements IDelegateLogout {
    /**
     * Static and set outside this class; onRestart calls it, so it can outlive the screen that set
     * it.
     */
    public static UIRefreshPage uiRefreshPage;
    /**
     * The largest try count still retried; see onLogoutFailureByTransfers.
     */
    private static final int LOGOUT_TRIES = 10;

    /**
     * Posts to the main thread; onDestroy removes everything pending, so a logout retry queued
     * with a delay does not run after the screen is gone.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private DrawerLayout drawerLayout;
    private NavController navController;
    private AppBarConfiguration appBarConfiguration;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleManager.setLocale(base));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Checked before the layout is inflated; goToLogin finishes this screen and the return
        // skips the rest of setup.
        if (MySingleton.getInstance().getActiveDriver() == null) {
            goToLogin();
            return;
        }
        // Started on every creation of this screen, including after recreate.
        Utils.StartTransferService();
        setContentView(R.layout.activity_vs_main);
        setSupportActionBar(findViewById(R.id.toolbar));
        drawerLayout = findViewById(R.id.drawer_layout);
        NavigationView navigationView = findViewById(R.id.nav_view);
        NavHostFragment navHostFragment = (NavHostFragment) getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment_content_main);
        navController = navHostFragment.getNavController();
        // Built from the graph, so only the start destination counts as top level. It shows the
        // drawer toggle, and every other page shows an up arrow.
        appBarConfiguration = new AppBarConfiguration.Builder(navController.getGraph()).setOpenableLayout(drawerLayout).build();
        NavigationUI.setupActionBarWithNavController(this, navController, appBarConfiguration);
        NavigationUI.setupWithNavController(navigationView, navController);
        // The extra is a destination id, navigated to on top of the start page; the nav_home
        // default is never used because hasExtra is checked first.
        if (getIntent().hasExtra("page"))
            navController.navigate(getIntent().getIntExtra("page", R.id.nav_home));
        // This listener runs in place of the navigation handling for the item, because it returns
        // true; the profile is a separate activity and not a graph destination.
        navigationView.getMenu().findItem(R.id.nav_driver_profile).setOnMenuItemClickListener(item -> {
            drawerLayout.closeDrawers();
            startActivity(new Intent(this, VsDriverProfileActivity.class));
            return true;
        });
        navigationView.getMenu().findItem(R.id.nav_logout).setOnMenuItemClickListener(item -> {
            drawerLayout.closeDrawers();
            // Every user-started logout begins at try 0.
            logout(0);
            return true;
        });
        // Another app asked through HosLinkReceiver to log this driver out: done once the screen is up.
        if ("ACTION_LOGOUT_DRIVER".equals(getIntent().getAction()))
            handler.post(() -> logout(0));
    }

    /**
     * A new task is made on each call, since one AsyncTask instance can be executed only once.
     */
    private void logout(int tries) {
        LogoutTaskAsyncTask task = new LogoutTaskAsyncTask();
        task.setListener(this);
        task.setNumberTries(tries);
        task.execute(1);
    }

    @Override
    protected void onDestroy() {
        // Drops the queued logout retries along with the posted logout.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Marks the app as in front and records this screen for other components; the overlay is
        // not needed while the screen is visible.
        MySingleton.getInstance().setFlagStartActivity(true);
        MySingleton.getInstance().setCurrentForegroundActivity(this);
        stopService(new Intent(this, FloatingSmallViewService.class));
    }

    /** Leaving the app for another (Home, Recents): the small overlay brings the driver back. */
    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        startService(new Intent(this, FloatingSmallViewService.class));
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Runs only when the screen comes back from being stopped, not on its first start.
        if (uiRefreshPage != null)
            uiRefreshPage.refreshPage();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // NavigationUI either opens the drawer on the top-level page or pops back one page.
        return NavigationUI.navigateUp(navController, appBarConfiguration) || super.onSupportNavigateUp();
    }

    private void goToLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    public void onLogout() {
        goToLogin();
    }

    @Override
    public void onAnotherDriverLogged() {
        // Rebuilds the screen so onCreate reads the active driver again.
        recreate();
    }

    @Override
    public void onLogoutFailure() {
        Toast.makeText(this, getString(R.string.cannot_logout), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onLogoutFailureByTransfers(int numberTries) {
        // The upload queue still holds this driver's changes: try again every 5 s while it sends
        // them, 10 times at most.
        if (numberTries < LOGOUT_TRIES) {
            // With the try count the task reports, tries 0 to 9 queue another attempt, so the
            // first call and ten retries run before the toast; each retry restarts the upload
            // service first.
            Utils.StartTransferService();
            handler.postDelayed(() -> logout(numberTries + 1), 5000);
        } else {
            Toast.makeText(this, getString(R.string.cannot_logout), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onCarrierEdit() {
        // Opened on top of this screen, whose Continue button returns here through CLEAR_TOP.
        startActivity(new Intent(this, VsCarrierEditListActivity.class));
    }
}
