/*
 * Exercises the login screen: a successful login and what it stores, field validation, refused
 * credentials, the stay-signed-in box, network loss mid-request, the settings prompts on start,
 * the password eye and the forgot-password dialog. Each test launches Login, drives its views
 * directly and checks the outcome in preferences, toasts, dialogs or the next started activity.
 * Asynchronous replies are awaited with waitFor before asserting.
 */
package com.daldeto.gts.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.text.InputType;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.daldeto.gts.GtsTestCase;
import com.daldeto.gts.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends GtsTestCase {

    @Test
    public void logInOpensDashboardWithTheUsersDetails() throws Exception {
        // guard1 is user 11 at location 1, Harbour Tower. Logging in stores these details, a
        // last-login entry and a 30-second update interval.
        logIn("guard1", "pass1");
        Dashboard dashboard = next(Dashboard.class);
        assertEquals("11", prefs.getString("userid", null));
        assertEquals("1", prefs.getString("locationid", null));
        assertEquals("Harbour Tower", prefs.getString("locationname", null));
        assertTrue(prefs.contains("lastlogin"));
        assertEquals(30, prefs.getInt("gts_timeinterval", 0));
        assertEquals("Harbour Tower", ((TextView) dashboard.findViewById(R.id.txt_location_name)).getText().toString());
    }

    @Test
    public void wrongPasswordAndEmptyFieldsDoNotLogIn() throws Exception {
        Login login = launch();
        EditText id = login.findViewById(R.id.username);
        EditText password = login.findViewById(R.id.password);
        // With both fields empty only the id gets an error; the password is checked once the id is
        // filled.
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("Cannot be Empty!", id.getError().toString());
        id.setText("guard1");
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("Cannot be Empty!", password.getError().toString());
        assertNull(shadowOf(app).getNextStartedActivity());

        password.setText("wrong");
        login.findViewById(R.id.btn_login).performClick();
        // The refusal arrives asynchronously, so the toast is awaited. Afterwards no user id is
        // stored and no screen opens.
        waitFor(() -> toast() != null);
        assertEquals("Login Failed, Try Again\nInvalid Credentials", toast());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertNull(prefs.getString("userid", null));
    }

    @Test
    public void staySignedInKeepsTheDetailsForTheNextStart() throws Exception {
        Login login = launch();
        CheckBox stay = login.findViewById(R.id.chk_keepsignin);
        // Ticking the box with empty fields is refused with a toast and leaves it unchecked.
        stay.performClick();
        assertEquals("Please fill all details!", toast());
        assertTrue(!stay.isChecked());
        ((EditText) login.findViewById(R.id.username)).setText("guard2");
        ((EditText) login.findViewById(R.id.password)).setText("pass2");
        // With both fields filled the tick sticks, and the id and password are kept for the next
        // launch.
        stay.performClick();
        login.findViewById(R.id.btn_login).performClick();
        next(Dashboard.class);

        Login again = launch();
        assertEquals("guard2", ((EditText) again.findViewById(R.id.username)).getText().toString());
        assertEquals("pass2", ((EditText) again.findViewById(R.id.password)).getText().toString());
        CheckBox stayAgain = again.findViewById(R.id.chk_keepsignin);
        assertTrue(stayAgain.isChecked());
        // Unticking on the next launch clears the kept details to empty strings rather than
        // removing the keys.
        stayAgain.performClick();
        assertEquals("", prefs.getString("uid", null));
        assertEquals("", prefs.getString("upass", null));
    }

    @Test
    public void networkLostAfterTheTapIsReportedWithoutLoggingIn() throws Exception {
        Login login = launch();
        ((EditText) login.findViewById(R.id.username)).setText("guard1");
        ((EditText) login.findViewById(R.id.password)).setText("pass1");
        // Background work is held so the network can be cut after the tap but before the request
        // runs.
        holdBackgroundWork();
        login.findViewById(R.id.btn_login).performClick();
        network(false);
        runHeld();
        // showedToast looks through every toast shown, so the network warning and a login failure
        // must both have appeared.
        waitFor(() -> ShadowToast.showedToast("Network Not Available") && toast().startsWith("Login Failed, Try Again"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void startWithoutNetworkOrGpsOffersTheSettings() throws Exception {
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // With GPS off, starting Login offers the GPS settings dialog.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        start(Login.class, null);
        assertEquals("GPS settings", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the network settings dialog is offered instead, and neither start
        // stored an update interval.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        start(Login.class, null);
        assertEquals("Network settings", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertTrue(!prefs.contains("gts_timeinterval"));
    }

    @Test
    public void theEyeShowsThePasswordWhileTouched() throws Exception {
        EditText password = launch().findViewById(R.id.password);
        // The touch lands one pixel inside the field's right edge, 5 px from the top.
        float x = password.getRight() - 1;
        password.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 5, 0));
        // While the touch is held, the password shows as plain text with no suggestions; lifting
        // the finger restores the password type.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS, password.getInputType());
        password.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 5, 0));
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, password.getInputType());
    }

    @Test
    public void forgotPasswordShowsThePasswordForAMatchingIcNumber() throws Exception {
        Login login = launch();
        login.findViewById(R.id.txt_forgotpassword).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.edit_forgotpassword);
        EditText icNo = dialog.findViewById(R.id.edit_ic_no);
        // The name is checked first, and the IC number only once a name is given.
        dialog.findViewById(R.id.btn_forgotpassword_submit).performClick();
        assertEquals("Can't be empty..!!", name.getError().toString());
        name.setText("guard3");
        dialog.findViewById(R.id.btn_forgotpassword_submit).performClick();
        assertEquals("Can't be empty..!!", icNo.getError().toString());

        // IC1001 does not match guard3, so the server refuses.
        icNo.setText("IC1001");
        dialog.findViewById(R.id.btn_forgotpassword_submit).performClick();
        waitFor(() -> toast() != null);
        assertEquals("Check details, Try Again", toast());

        // The matching IC1003 shows pass3 in an alert, and the input dialog is dismissed.
        icNo.setText("IC1003");
        dialog.findViewById(R.id.btn_forgotpassword_submit).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Your Password", shadowOf(shown).getTitle().toString());
        assertEquals("pass3", ((TextView) shadowOf(shown).getView()).getText().toString());
        assertTrue(!dialog.isShowing());
    }
}
