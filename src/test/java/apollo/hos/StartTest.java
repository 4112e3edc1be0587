/*
 * Checks with Robolectric that the launcher entry resolves to LoginActivity and that the login
 * screen builds its fields. It then checks that picking the second language entry stores Spanish
 * as the ELD language and that a reopened login screen is drawn in Spanish.
 */
package apollo.hos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.AutoCompleteTextView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

import utils.MySingleton;

public class StartTest extends AppTestBase {

    @Test
    public void launcherOpensLoginAndSwitchesLanguage() throws Exception {
        // Limiting the launcher query to the app's own package keeps other launcher activities
        // out, so the first match must be this app's entry.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launcher, 0);
        assertEquals(LoginActivity.class.getName(), found.get(0).activityInfo.name);
        assertEquals("utils.MyApplication", app.getClass().getName());

        // setup() takes the activity through create, start and resume, so the views looked up
        // below are already inflated.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, launcher).setup().get();
        TextInputLayout user = login.findViewById(R.id.tilUsername);
        assertNotNull(user.getEditText());
        assertNotNull(login.findViewById(R.id.tilPassword));
        assertNotNull(login.findViewById(R.id.llSupport));
        assertNotNull(login.findViewById(R.id.mtvForgotMyPassword));
        assertNotNull(login.findViewById(R.id.atvAppVersion));
        MaterialButton mbLogin = login.findViewById(R.id.mbLogin);
        assertEquals(app.getString(R.string.login), mbLogin.getText().toString());

        AutoCompleteTextView language = login.findViewById(R.id.actvLanguage);
        assertEquals("English", language.getText().toString());
        // The listener is called directly rather than through a tap, so parent and view are null;
        // position 1 is the entry that the next check expects to set "es".
        language.getOnItemClickListener().onItemClick(null, null, 1, 1);

        assertEquals("es", MySingleton.getInstance().getEld().getLanguage());
        // The language change is checked on a fresh login screen, whose views are built again
        // after the switch.
        LoginActivity again = open(login, LoginActivity.class);
        MaterialButton spanish = again.findViewById(R.id.mbLogin);
        assertEquals("Iniciar sesión", spanish.getText().toString());
        assertEquals("Español", ((AutoCompleteTextView) again.findViewById(R.id.actvLanguage)).getText().toString());
    }
}
