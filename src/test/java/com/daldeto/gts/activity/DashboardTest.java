/*
 * Checks what the dashboard shows, and where its tiles, toolbar menu and back key lead, with the
 * user off or on shift. Tours are started on the server by this guard or another one. The server
 * is changed either by direct calls that start tours or shifts, or by restarting it on an edited
 * seed. Network loss is timed against held background work to reach the failure branches.
 */
package com.daldeto.gts.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.daldeto.gts.GtsTestCase;
import com.daldeto.gts.R;

import org.junit.Test;

public class DashboardTest extends GtsTestCase {

    /**
     * Reads a TextView by id and returns its text as a plain String for comparison.
     */
    private static String text(Dashboard dashboard, int id) {
        return ((TextView) dashboard.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheNextTourAndOnlyAttendanceWithoutAShift() throws Exception {
        // Off shift, the tour, SOS and scheduled tiles are replaced by dummies, yet the attendance
        // tile still opens the attendance screen.
        Dashboard dashboard = dashboard(false);
        assertEquals("Harbour Tower", text(dashboard, R.id.txt_location_name));
        assertEquals("Next Tour", text(dashboard, R.id.txt_status_dashboard));
        // The first pending tour, 12.05 AM, is already past today.
        assertEquals("12.05 AM", text(dashboard, R.id.txt_status_value));
        assertEquals(Color.RED, ((TextView) dashboard.findViewById(R.id.txt_status_value)).getCurrentTextColor());
        assertEquals(View.GONE, dashboard.findViewById(R.id.ll_tour).getVisibility());
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.ll_tour_dummy).getVisibility());
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.ll_sos_dummy).getVisibility());
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.ll_sc_dummy).getVisibility());
        dashboard.findViewById(R.id.ll_user_attendance).performClick();
        next(Attendance.class);
    }

    @Test
    public void showsRunningToursAsEngagedOrInProgress() throws Exception {
        // Another guard, user 12, starts a normal tour at the same location, so the dashboard
        // reports it as engaged, in yellow.
        call("TourStart", "puserid", "12", "plocationid", "1", "username", "guard2");
        Dashboard dashboard = dashboard(true);
        assertEquals("Engaged Running", text(dashboard, R.id.txt_status_value));
        assertEquals(Color.YELLOW, ((TextView) dashboard.findViewById(R.id.txt_status_value)).getCurrentTextColor());

        // Once guard1 starts tour 2 of schedule 21, a fresh dashboard shows In-Progress after its
        // reply arrives. It also stores the tour type and the user who started it.
        call("ScheduleTourStart", "puserid", "11", "plocationid", "1", "pscheduleid", "21", "ptourno", "2", "username", "guard1");
        Dashboard again = start(Dashboard.class, null);
        waitFor(() -> text(again, R.id.txt_status_value).equals("In-Progress"));
        assertEquals("Scheduled", prefs.getString("started_tourtype", null));
        assertEquals("11", prefs.getString("started_userid", null));
    }

    @Test
    public void noSchedulesWhenEveryTourIsDone() throws Exception {
        // With every scheduled tour completed, the status has nothing left to show.
        completeScheduledTours();
        assertEquals("No Schedules", text(dashboard(false), R.id.txt_status_value));
    }

    @Test
    public void networkLostBeforeAScheduleDownloadShowsNoSchedules() throws Exception {
        // The shift is started on the server before logging in, so the dashboard comes up on
        // shift.
        call("UserShiftStart", "puserid", "11", "pShiftType", "Day");
        logIn("guard1", "pass1");
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        // Holding background work and releasing it with runHeld lets the test cut the network
        // between the dashboard's first step and the schedule download.
        holdBackgroundWork();
        Dashboard dashboard = next(Dashboard.class);
        runHeld();
        shadowOf(Looper.getMainLooper()).idle();
        network(false);
        runHeld();
        shadowOf(Looper.getMainLooper()).idle();
        // A download that meets no network leaves the status at No Schedules instead of a tour
        // time.
        assertEquals("No Schedules", text(dashboard, R.id.txt_status_value));

        network(true);
        // The tap happens with the network up, but its work is released only after the network is
        // cut. The scheduled tab therefore reports the failure and suggests a normal tour instead
        // of opening.
        dashboard.findViewById(R.id.ll_sc_tour).performClick();
        network(false);
        runHeld();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("No Schedules | Start NORMAL", toast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aScheduleWithoutToursStillOpensTheScheduledTab() throws Exception {
        // Every seed line starting with tour| is blanked in multiline mode, leaving the schedule
        // with no tours.
        restartServer(seed -> seed.replaceAll("(?m)^tour\\|.*$", ""));
        dashboard(true).findViewById(R.id.ll_sc_tour).performClick();
        next(ScheduledActivity.class);
    }

    @Test
    public void tabsMenuAndBackWhileOnShift() throws Exception {
        Dashboard dashboard = dashboard(true);
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.ll_tour).getVisibility());
        assertEquals(View.GONE, dashboard.findViewById(R.id.ll_tour_dummy).getVisibility());
        dashboard.findViewById(R.id.ll_sos).performClick();
        // getNextStartedActivity takes each started screen off the list, so each assertion sees
        // the next screen in order.
        assertEquals(SOSActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        dashboard.findViewById(R.id.ll_sc_tour).performClick();
        // Unlike SOS, the scheduled tab opens only after a server reply, so the test waits for it.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(ScheduledActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        dashboard.findViewById(R.id.ll_tour).performClick();
        // The tour tile records the tour kind as Normal before opening the tour screen.
        assertEquals("Normal", prefs.getString("whichtour", null));
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        Toolbar toolbar = dashboard.findViewById(R.id.dashboard_toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.action_password_change, 0);
        assertEquals(UserSettingsActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        toolbar.getMenu().performIdentifierAction(R.id.action_logout, 0);
        assertEquals(Login.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Logout and the back key both lead to Login.
        dashboard.onBackPressed();
        assertEquals(Login.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
