/*
 * Robolectric tests of the SOS screen. Each test opens the screen, either from the dashboard tile
 * or directly, and waits for the screen's first load. It then taps wheel items and checks the
 * toast, the next started intent or the server's log. The wheel's child 0 is the centre, and
 * children 1 to 6 follow the items array in tap, so that array must keep the layout's item order.
 * getNextStartedActivity hands out started intents one at a time, so a test that expects nothing
 * more asserts null after its last read.
 */
package com.daldeto.gts.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;

import com.daldeto.gts.GtsTestCase;
import com.daldeto.gts.R;

import github.hellocsl.cursorwheel.CircleMenuLayout;

import org.junit.Test;

public class SOSActivityTest extends GtsTestCase {

    /**
     * Reaches SOS the way a guard does, through the dashboard's SOS tile on shift. The tests check
     * that Call and Email use the alert person's contact. Waiting until the progress dialog is
     * gone means the loading it covers has finished before any item is tapped.
     */
    private SOSActivity sos() throws Exception {
        dashboard(true).findViewById(R.id.ll_sos).performClick();
        SOSActivity sos = next(SOSActivity.class);
        waitFor(() -> !sos.progressdialog.isShowing());
        return sos;
    }

    /** Taps the wheel item labelled text (the centre is the wheel's first child). */
    private static void tap(SOSActivity sos, String text) {
        CircleMenuLayout wheel = sos.findViewById(R.id.id_menulayout);
        // Index i here is wheel child i + 1, because child 0 is the centre: "Call" at index 2
        // clicks child 3. A text not in this array clicks nothing and raises no error.
        String[] items = {"Whatsapp", "Message", "Call", "Skype", "Email", "Gmail"};
        for (int i = 0; i < items.length; i++) {
            if (items[i].equals(text)) {
                wheel.getChildAt(i + 1).performClick();
            }
        }
    }

    @Test
    public void theCentreSendsTheAlertAndCallDialsTheAlertPerson() throws Exception {
        SOSActivity sos = sos();
        tap(sos, "Call");
        // Call starts a dial intent, not a direct call, with the seeded alert person's number as a
        // tel: URI.
        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0198765432", dial.getDataString());

        ((CircleMenuLayout) sos.findViewById(R.id.id_menulayout)).getChildAt(0).performClick();
        // The alert is not finished when performClick returns, so the test polls for the success
        // toast before it reads the server's log.
        waitFor(() -> "Alert Sent..!!".equals(toast()));
        assertTrue(server.log.contains("SOS ALERT from Ali Hassan (guard1): Help"));
    }

    @Test
    public void theOtherItemsUseTheirAppsWhenInstalled() throws Exception {
        SOSActivity sos = sos();
        tap(sos, "Message");
        // These toasts are read straight after each tap, so they are shown without waiting on the
        // server. With nothing installed, WhatsApp and Skype only report that they are missing.
        assertEquals("Stopped service, this may cost you..!!", toast());
        tap(sos, "Whatsapp");
        assertEquals("WhatsApp not Installed", toast());
        tap(sos, "Skype");
        assertEquals("Skype not Available..!!", toast());

        // Installing a package with this name in the shadow package manager is what makes the
        // WhatsApp item go ahead. It then targets that package with an smsto: URI to the same
        // number that Call dials.
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        shadowOf(app.getPackageManager()).installPackage(whatsapp);
        tap(sos, "Whatsapp");
        Intent chat = shadowOf(app).getNextStartedActivity();
        assertEquals("com.whatsapp", chat.getPackage());
        assertEquals("smsto:0198765432", chat.getDataString());

        // Registers one handler for ACTION_SEND with type text/html. Email then starts a chooser
        // whose EXTRA_INTENT is the send intent, pinned to that package and addressed to the alert
        // person's email.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/html"), emailApp("com.android.email"));
        tap(sos, "Email");
        Intent chooser = shadowOf(app).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.android.email", mail.getPackage());
        assertEquals("siti@gts.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    /**
     * Builds a ResolveInfo naming one activity in packageName, which is enough for a package
     * manager query for send intents to list it.
     */
    private static ResolveInfo emailApp(String packageName) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Compose";
        return info;
    }

    @Test
    public void emailOpensOneEmailAppOrSaysThereIsNone() throws Exception {
        SOSActivity sos = sos();
        tap(sos, "Email");
        assertEquals("Email app not Available..!!", toast());
        // With no handler registered, the screen only shows a toast and starts no chooser.
        assertNull(shadowOf(app).getNextStartedActivity());

        Intent send = new Intent(Intent.ACTION_SEND).setType("text/html");
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(send, emailApp("com.android.email"));
        // Two handlers are registered for the same intent. The chooser still carries one send
        // intent, pinned to the first registered package, and only one activity is started.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(send, emailApp("org.example.email"));
        tap(sos, "Email");
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals("com.android.email", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getPackage());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void withoutAnAlertPersonItGoesBackToDashboard() throws Exception {
        // Drops every seed line that starts with alert| before the server restarts. The (?m) flag
        // makes ^ and $ match at each line, so the alert-person lookup finds nobody.
        restartServer(seed -> seed.replaceAll("(?m)^alert\\|.*$", ""));
        // Starts SOS directly, with no dashboard in between. When the lookup fails, the screen
        // toasts and starts Dashboard itself.
        start(SOSActivity.class, null);
        waitFor(() -> "Failed, Try Again..!!".equals(toast()));
        assertEquals(Dashboard.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
