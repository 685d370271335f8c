/*
 * Covers the tour screen and the incidents screen reached from it: starting, resuming and ending
 * normal and scheduled tours, scanning checkpoints and submitting incidents. Progress is read from
 * the count label and from the colour name each checkpoint row carries as its tag. Scans are faked
 * by answering the screen's scanner request with a SCAN_RESULT extra. Server effects are checked
 * in the server log. Helpers wait for lists to load before anything reads them.
 */
package com.daldeto.gts.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldeto.gts.GtsTestCase;
import com.daldeto.gts.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class MainActivityTest extends GtsTestCase {

    /**
     * Opens the tour screen from the tour tile of an on-shift dashboard and waits for its
     * checkpoints.
     */
    private MainActivity tourFromTab() throws Exception {
        dashboard(true).findViewById(R.id.ll_tour).performClick();
        return loaded(next(MainActivity.class));
    }

    private MainActivity loaded(MainActivity tour) throws Exception {
        // The count label stays empty until the checkpoints load, so any text there means the list
        // is ready.
        waitFor(() -> ((TextView) tour.findViewById(R.id.txt_checkpoint_count)).getText().length() > 0);
        return tour;
    }

    /**
     * The label reads reached over total, for example 2 / 5.
     */
    private static String count(MainActivity tour) {
        return ((TextView) tour.findViewById(R.id.txt_checkpoint_count)).getText().toString();
    }

    /** Each checkpoint's colour, as the list shows it. */
    private static List<Object> colours(MainActivity tour) {
        // Each row's tag holds a colour name. The tests below show Green for a reached checkpoint,
        // Blue for the first unreached one and Grey for the rest.
        LinearLayout list = tour.findViewById(R.id.ll_checkpoints);
        List<Object> colours = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            colours.add(list.getChildAt(i).getTag());
        }
        return colours;
    }

    /** Scan, and the scanner app hands the code back. */
    private void scan(MainActivity tour, String code) {
        tour.findViewById(R.id.btn_scan).performClick();
        // The scan button launches for a result, and that pending request is what gets answered
        // below.
        Intent request = shadowOf(tour).getNextStartedActivityForResult().intent;
        // Taken off the started list too, so that only the screens the app opens later stay on it.
        assertEquals(request, shadowOf(tour).getNextStartedActivity());
        // The request uses the ZXing scanner's SCAN action.
        assertEquals("com.google.zxing.client.android.SCAN", request.getAction());
        // The result comes back as RESULT_OK with the code in SCAN_RESULT, the extra a scanner app
        // returns.
        shadowOf(tour).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", code));
    }

    @Test
    public void aNormalTourStartsReachesEveryCheckpointAndEnds() throws Exception {
        // The fix is set before the tour opens, so each reached checkpoint is logged with a scan
        // position.
        fix(3.1386, 101.6861);

        MainActivity tour = tourFromTab();
        // A new normal tour has 5 checkpoints, none reached, with the first marked Blue.
        assertEquals("0 / 5", count(tour));
        assertEquals(List.of("Blue", "Grey", "Grey", "Grey", "Grey"), colours(tour));
        assertTrue(server.log.toString(), server.log.contains("Normal tour " + prefs.getString("tourid", "") + " started by guard1"));

        // A code that matches no checkpoint is refused with a toast; the first valid scan below
        // still gives 1 / 5.
        scan(tour, "not a checkpoint");
        assertEquals("Invalid QR Code..!!", toast());
        // Codes GTS-QR-101 to GTS-QR-105 reach the checkpoints in order. Each scan is confirmed
        // asynchronously, so the loop waits for 1 / 5, then 2 / 5 and so on before scanning again.
        for (int i = 1; i <= 5; i++) {
            scan(tour, "GTS-QR-10" + i);
            int reached = i;
            waitFor(() -> count(tour).equals(reached + " / 5"));
        }
        assertEquals(List.of("Green", "Green", "Green", "Green", "Green"), colours(tour));
        // From the same fix, Main Gate is logged 0 m away and Car Park 55 m away, so the logged
        // distance is measured from the fix to each checkpoint's own position.
        assertTrue(server.log.toString(), server.log.stream().anyMatch(line -> line.contains("checkpoint Main Gate reached")
                && line.contains("QR scanned at 3.1386,101.6861, 0 m away")));
        assertTrue(server.log.toString(), server.log.stream().anyMatch(line -> line.contains("checkpoint Car Park reached") && line.contains(", 55 m away")));

        // Ending returns to the dashboard, resets the stored tour id to 0 and logs the number of
        // checkpoints reached.
        tour.findViewById(R.id.btn_end_tour).performClick();
        next(Dashboard.class);
        assertEquals("0", prefs.getString("tourid", null));
        assertTrue(server.log.stream().anyMatch(line -> line.endsWith("with 5 checkpoints reached")));
    }

    @Test
    public void aStartedTourIsResumedWithItsReachedCheckpoints() throws Exception {
        MainActivity tour = tourFromTab();
        // Checkpoints 1 and 3 are reached, skipping 2.
        scan(tour, "GTS-QR-101");
        waitFor(() -> count(tour).equals("1 / 5"));
        scan(tour, "GTS-QR-103");
        waitFor(() -> count(tour).equals("2 / 5"));
        // Leaving with back keeps the tour running, as the dashboard's In-Progress status shows.
        tour.onBackPressed();
        Dashboard dashboard = next(Dashboard.class);
        waitFor(() -> ((TextView) dashboard.findViewById(R.id.txt_status_value)).getText().toString().equals("In-Progress"));

        dashboard.findViewById(R.id.ll_tour).performClick();
        // Reopening restores both reached checkpoints, and Blue moves to checkpoint 2, the first
        // unreached.
        MainActivity resumed = loaded(next(MainActivity.class));
        assertEquals("2 / 5", count(resumed));
        assertEquals(List.of("Green", "Blue", "Green", "Grey", "Grey"), colours(resumed));
        // Only one start appears in the log, so resuming does not start a second tour.
        assertEquals(1, server.log.stream().filter(line -> line.contains("tour") && line.contains("started by guard1")).count());
    }

    @Test
    public void aScheduledTourStartsFromItsRowAndARefusedStartGoesBack() throws Exception {
        // User 12 has already started tour 1 of schedule 21, so guard1's start of that same tour
        // is refused.
        call("ScheduleTourStart", "puserid", "12", "plocationid", "1", "pscheduleid", "21", "ptourno", "1");
        prefs.edit().putString("whichtour", "SCH").putString("scheduleid", "21").putString("schtourno", "1").commit();
        dashboard(true);
        start(MainActivity.class, null);
        // On the refusal the screen sends the user back to the dashboard.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals("Tour not Started\nInvalid Credentials", toast());
        assertEquals(Dashboard.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Tour 2 of the same schedule is free, so it starts, and the server records it as in
        // progress for user 11.
        prefs.edit().putString("schtourno", "2").commit();
        MainActivity tour = loaded(start(MainActivity.class, null));
        assertEquals("0 / 5", count(tour));
        assertTrue(call("GetScheduleTourDetails", "scheduleid", "21").contains("<TourStatus>InProgess</TourStatus><UserID>11</UserID>"));
    }

    @Test
    public void incidentsAreSubmittedForTheRunningTourOnly() throws Exception {
        MainActivity tour = tourFromTab();
        tour.findViewById(R.id.btn_incident).performClick();
        IncidentActivity incidents = next(IncidentActivity.class);
        // The list loads behind a progress dialog, and its rows are read as children only after
        // layOut.
        waitFor(() -> !incidents.progressdialog.isShowing());
        RecyclerView list = incidents.findViewById(R.id.incident_recycler_view);
        layOut(list);
        assertEquals("Fire or smoke", ((TextView) list.getChildAt(0).findViewById(R.id.txt_incidentname)).getText().toString());
        ((CheckBox) list.getChildAt(1).findViewById(R.id.checkbox_serial)).performClick();
        ((CheckBox) list.getChildAt(3).findViewById(R.id.checkbox_serial)).performClick();
        // Rows 1 and 3 were ticked, so only Broken lock and Water leak are logged against the
        // running tour; row 0, Fire or smoke, is not.
        incidents.findViewById(R.id.btn_incident_update).performClick();
        waitFor(() -> "Incidents Submitted..!!".equals(toast()));
        assertEquals(Dashboard.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        String tourId = prefs.getString("tourid", "");
        assertTrue(server.log.stream().anyMatch(line -> line.startsWith("incident on tour " + tourId + ": Broken lock")));
        assertTrue(server.log.stream().anyMatch(line -> line.startsWith("incident on tour " + tourId + ": Water leak")));
        assertFalse(server.log.stream().anyMatch(line -> line.contains("Fire or smoke")));

        // With the tour id reset to 0 the same screen refuses to submit, and idling confirms that
        // nothing reached the server.
        prefs.edit().putString("tourid", "0").commit();
        int logged = server.log.size();
        incidents.findViewById(R.id.btn_incident_update).performClick();
        assertEquals("Please START TOUR..!!", toast());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(logged, server.log.size());
    }

    /** The incidents screen, opened on its own, once its list has loaded and been laid out. */
    private RecyclerView incidentList(IncidentActivity incidents) throws Exception {
        waitFor(() -> !incidents.progressdialog.isShowing());
        RecyclerView list = incidents.findViewById(R.id.incident_recycler_view);
        layOut(list);
        return list;
    }

    /**
     * Clicks the checkbox of the row at position, so a second call on the same row unticks it.
     */
    private static void tick(RecyclerView list, int position) {
        ((CheckBox) list.getChildAt(position).findViewById(R.id.checkbox_serial)).performClick();
    }

    @Test
    public void aFailedIncidentOrListIsReportedAsAFailure() throws Exception {
        IncidentActivity incidents = start(IncidentActivity.class, null);
        RecyclerView list = incidentList(incidents);
        // The server restarts without the seed line for incident 1 while the screen still shows
        // the earlier list. Submitting the ticked rows then fails, and no screen opens.
        restartServer(seed -> seed.replaceAll("(?m)^incident\\|1\\|.*$", ""));
        prefs.edit().putString("tourid", tourId(call("TourStart", "puserid", "11", "plocationid", "1"))).commit();
        tick(list, 0);
        tick(list, 3);
        incidents.findViewById(R.id.btn_incident_update).performClick();
        waitFor(() -> "Failed, Try Again".equals(toast()));
        assertNull(shadowOf(app).getNextStartedActivity());

        // With every incident line removed the list loads empty, and submitting with nothing
        // ticked also fails.
        restartServer(seed -> seed.replaceAll("(?m)^incident\\|.*$", ""));
        IncidentActivity empty = start(IncidentActivity.class, null);
        waitFor(() -> "List Empty..!!".equals(toast()));
        empty.findViewById(R.id.btn_incident_update).performClick();
        waitFor(() -> "Failed, Try Again".equals(toast()));
    }

    @Test
    public void eachSubmissionSendsTheIncidentsTickedAtItsTap() throws Exception {
        String tourId = tourId(call("TourStart", "puserid", "11", "plocationid", "1"));
        prefs.edit().putString("tourid", tourId).commit();
        IncidentActivity incidents = start(IncidentActivity.class, null);
        RecyclerView list = incidentList(incidents);
        // With background work held, both submissions are queued before either runs.
        holdBackgroundWork();
        tick(list, 1);
        incidents.findViewById(R.id.btn_incident_update).performClick();
        // Row 1 is unticked and row 2 ticked before the second tap.
        tick(list, 1);
        tick(list, 2);
        incidents.findViewById(R.id.btn_incident_update).performClick();
        // Log index 0 is the tour start. The first release adds only Broken lock, and the second
        // adds only Trespasser, so each submission used the ticks as they stood at its own tap.
        runHeld();
        assertEquals(2, server.log.size());
        assertTrue(server.log.get(1).startsWith("incident on tour " + tourId + ": Broken lock"));
        runHeld();
        assertTrue(server.log.get(2).startsWith("incident on tour " + tourId + ": Trespasser"));
    }
}
