/*
 * Robolectric tests of the password-change screen. One test goes through a whole change from the
 * dashboard menu, then logs in with the old password and with the new one. The other starts the
 * screen directly and presses the button with fields that must be refused. The fields are checked
 * in order, the new password first and then the retyped one. It also checks that no request
 * reached the server.
 */
package com.daldeto.gts.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;

import com.daldeto.gts.GtsTestCase;
import com.daldeto.gts.R;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;

public class UserSettingsActivityTest extends GtsTestCase {

    @Test
    public void changedPasswordLogsInAndTheOldOneDoesNot() throws Exception {
        Dashboard dashboard = dashboard(false);
        ((Toolbar) dashboard.findViewById(R.id.dashboard_toolbar)).getMenu().performIdentifierAction(R.id.action_password_change, 0);
        UserSettingsActivity settings = next(UserSettingsActivity.class);
        EditText password = settings.findViewById(R.id.input_new_password);
        EditText retype = settings.findViewById(R.id.input_retype_password);
        // The guard taps the field; Robolectric leaves tracking the focused view to the test.
        password.requestFocus();
        shadowOf(settings).setCurrentFocus(password);
        password.setText("harbour9");
        retype.setText("harbour9");
        settings.findViewById(R.id.btn_change_password).performClick();
        waitFor(() -> "Password Changed".equals(toast()));
        // The server's log proves the change was applied on the server for this user, not just
        // accepted on screen.
        assertTrue(server.log.contains("password changed for guard1"));

        // The old password is now refused. The toast joins the screen's failure text and the
        // server's Invalid Credentials reply with a newline.
        logIn("guard1", "pass1");
        waitFor(() -> "Login Failed, Try Again\nInvalid Credentials".equals(toast()));
        logIn("guard1", "harbour9");
        next(Dashboard.class);
    }

    @Test
    public void emptyOrDifferentFieldsAreRefusedInOrder() throws Exception {
        // Only userid is set, with no login, because every press in this test must be refused
        // before any request is made.
        prefs.edit().putString("userid", "11").commit();
        UserSettingsActivity settings = start(UserSettingsActivity.class, null);
        TextInputLayout first = settings.findViewById(R.id.input_layout_password);
        TextInputLayout second = settings.findViewById(R.id.input_layout_retypepassword);
        settings.findViewById(R.id.btn_change_password).performClick();
        // An empty first field gets the error there, and the second field is not checked yet, so
        // it has no error.
        assertEquals("Enter a password", first.getError().toString());
        assertNull(second.getError());

        ((EditText) settings.findViewById(R.id.input_new_password)).setText("harbour9");
        settings.findViewById(R.id.btn_change_password).performClick();
        // Once the first field is filled, its error is switched off, not merely emptied, and the
        // empty second field gets the same message.
        assertFalse(first.isErrorEnabled());
        assertEquals("Enter a password", second.getError().toString());

        ((EditText) settings.findViewById(R.id.input_retype_password)).setText("harbour8");
        settings.findViewById(R.id.btn_change_password).performClick();
        assertEquals("Passwords do not match", second.getError().toString());
        ((EditText) settings.findViewById(R.id.input_retype_password)).setText("Harbour9");
        settings.findViewById(R.id.btn_change_password).performClick();
        assertEquals("Passwords do not match", second.getError().toString());
        // Idling the main looper runs any posted work before the check that the server got
        // nothing.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(server.log.isEmpty());

        // The toolbar's home item finishes the screen.
        settings.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(settings.isFinishing());
    }
}
