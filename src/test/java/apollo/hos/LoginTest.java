package apollo.hos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import bussinessLogic.AssetBL;
import bussinessLogic.EldBL;
import bussinessLogic.EventBL;
import utils.MySingleton;
import vs.hos.ui.activity.VsVehicleProfileActivity;

/** Issue 3: configure the ELD, log in, support login, change password — through the screens. */
public class LoginTest extends AppTestBase {

    @Test
    public void configureEldStoresTheEventsOfThisEld() {
        assertFalse(EldBL.isELDConfigured());
        configureEld();
        assertFalse(EventBL.GetEventsByTimestamps(501, 0, 0).isEmpty());
    }

    @Test
    public void loginReachesVehicleProfileAndQueuesLogIn() {
        LoginActivity login = configureEld();
        login(login, "driver1", "Driver1#pass");
        waitFor("vehicle profile", () -> shadowOf(login).peekNextStartedActivity() != null);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(VsVehicleProfileActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("login", next.getStringExtra("origin"));
        assertEquals(501, MySingleton.getInstance().getActiveDriver().getHosDriverId());
        assertTrue(AssetBL.GetAssets(100).size() > 0);
    }

    @Test
    public void emptyFieldAndWrongPasswordShowTheirErrors() {
        LoginActivity login = configureEld();
        login(login, "", "x");
        TextInputLayout user = login.findViewById(R.id.tilUsername);
        assertEquals(login.getString(R.string.fill_all_fields), String.valueOf(user.getError()));

        login(login, "driver1", "wrong");
        waitFor("server message", () -> ShadowToast.getLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().length() > 0);
        assertEquals(null, MySingleton.getInstance().getActiveDriver());
        assertEquals(null, shadowOf(login).peekNextStartedActivity());
    }

    @Test
    public void changedPasswordIsTheOnlyOneThatLogsIn() {
        LoginActivity login = configureEld();
        ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        type(change.findViewById(R.id.tilUsername), "driver1");
        type(change.findViewById(R.id.tilLicense), "M12345678901");
        type(change.findViewById(R.id.tilPassword), "New#pass1");
        type(change.findViewById(R.id.tilConfirmPassword), "New#pass1");
        change.findViewById(R.id.mbChangePassword).performClick();
        waitFor("password changed", () -> "New#pass1".equals(server.password("driver1")));

        login(login, "driver1", "Driver1#pass");
        waitFor("refused", () -> ShadowToast.getLatestToast() != null);
        assertEquals(null, shadowOf(login).peekNextStartedActivity());
        login(login, "driver1", "New#pass1");
        waitFor("vehicle profile", () -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(VsVehicleProfileActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void supportLoginReachesVehicleProfileWithTheClientsAssets() {
        configureEld();
        LoginSupportActivity support = Robolectric.buildActivity(LoginSupportActivity.class).setup().get();
        type(support.findViewById(R.id.tilUsername), "support1");
        type(support.findViewById(R.id.tilPassword), "Support1#pass");
        support.findViewById(R.id.mbLogin).performClick();
        waitFor("vehicle profile", () -> shadowOf(support).peekNextStartedActivity() != null);
        Intent next = shadowOf(support).getNextStartedActivity();
        assertEquals(VsVehicleProfileActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("support", next.getStringExtra("origin"));
        assertTrue(MySingleton.getInstance().isLoginSupport());
        assertTrue(AssetBL.GetAssets(100).size() > 0);
    }
}
