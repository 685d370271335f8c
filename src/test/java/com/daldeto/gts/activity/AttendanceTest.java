/*
 * Drives the attendance screen from the off-shift dashboard through saving a shift, ending it and
 * running the location service it starts. Each step is checked against the server log, the stored
 * preferences and the services Robolectric records as started or stopped. Fixes are injected with
 * fix. The service's reports are paced by advancing the main looper's clock, so the 30-second
 * interval is crossed in two steps without real waiting. Asynchronous replies are awaited with
 * waitFor rather than asserted straight after a click.
 */
package com.daldeto.gts.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ToggleButton;

import com.daldeto.gts.DeviceGeocoder;
import com.daldeto.gts.GtsTestCase;
import com.daldeto.gts.R;
import com.daldeto.gts.updateservice.UpdateUserLocation;

import cn.refactor.library.DNToggleButton;

import java.time.Duration;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

/**
 * Registers DeviceGeocoder as a shadow for every test in this class; the tests expect the address
 * 1 Harbour Road next to each logged fix.
 */
@Config(shadows = DeviceGeocoder.class)
public class AttendanceTest extends GtsTestCase {

    /**
     * Reaches the screen the way a user does: it taps the attendance tile of a dashboard built
     * with dashboard(false) and returns the Attendance activity that tap starts.
     */
    private Attendance attendance() throws Exception {
        dashboard(false).findViewById(R.id.ll_user_attendance).performClick();
        return next(Attendance.class);
    }

    /**
     * True when any server log line contains text as a substring, so a fragment such as a shift
     * name or a pair of coordinates matches without the full line.
     */
    private boolean logged(String text) {
        return server.log.stream().anyMatch(line -> line.contains(text));
    }

    @Test
    public void startAndEndAShiftWithTheLocation() throws Exception {
        Attendance attendance = attendance();
        // The default shift follows the device clock, and hours 7 to 19 inclusive count as day. At
        // hour 10 the toggle starts checked; at hour 20 it starts unchecked. The expectations are
        // derived from the same hour instead of a fixed time.
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        assertEquals(hour >= 7 && hour <= 19, ((DNToggleButton) attendance.findViewById(R.id.shift_toggle)).isChecked());
        ((DNToggleButton) attendance.findViewById(R.id.shift_toggle)).performClick();
        // One tap flips the shift, so the label shows the opposite of the default: at hour 10 it
        // reads Night Shift and the log is expected to say (Night).
        assertEquals(hour >= 7 && hour <= 19 ? "Night Shift" : "Day Shift", ((android.widget.TextView) attendance.findViewById(R.id.txt_shift)).getText().toString());
        String shift = hour >= 7 && hour <= 19 ? "(Night)" : "(Day)";

        // The fix is set before saving; without one the record goes out with empty coordinates, as
        // the next test shows.
        fix(3.1386, 101.6861);
        ((ToggleButton) attendance.findViewById(R.id.tb_guard_duty)).setChecked(true);
        attendance.findViewById(R.id.btn_saveattendance).performClick();
        next(Dashboard.class);
        assertEquals("Attendance saved Successfully..!", toast());
        // Passing the whole log as the message shows every line if the match fails.
        assertTrue(server.log.toString(), logged(shift + " started by guard1 at ") && logged(", 3.1386,101.6861 1 Harbour Road"));
        assertEquals("Active", prefs.getString("shiftstatus", null));
        // Saving a shift starts UpdateUserLocation; getNextStartedService also takes that intent
        // off Robolectric's list.
        assertEquals(UpdateUserLocation.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // A fresh Attendance reads the Active status, so save is disabled and only end shift is
        // available.
        Attendance onShift = start(Attendance.class, null);
        assertFalse(onShift.findViewById(R.id.btn_saveattendance).isEnabled());
        onShift.findViewById(R.id.btn_shiftend).performClick();
        // Ending the shift answers asynchronously, so the toast is polled for before the stopped
        // service and the reset buttons are checked.
        waitFor(() -> "Shift Ended Successfully..!".equals(toast()));
        assertEquals(UpdateUserLocation.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertTrue(logged("ended by guard1"));
        assertEquals("InActive", prefs.getString("shiftstatus", null));
        assertTrue(onShift.findViewById(R.id.btn_saveattendance).isEnabled());
        assertFalse(onShift.findViewById(R.id.btn_shiftend).isEnabled());
        assertFalse(((ToggleButton) onShift.findViewById(R.id.tb_guard_duty)).isChecked());
    }

    @Test
    public void saveNeedsTheDutyToggleAndSendsEmptyValuesWithoutAFix() throws Exception {
        Attendance attendance = attendance();
        attendance.findViewById(R.id.btn_saveattendance).performClick();
        assertEquals("Select On/Off Duty..!!", toast());
        // Idling the main looper lets any posted work run first, so the empty log and the absent
        // screen show that nothing was sent, not merely that it had not been sent yet.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(logged("shift"));
        assertNull(shadowOf(app).getNextStartedActivity());

        ((ToggleButton) attendance.findViewById(R.id.tb_guard_duty)).setChecked(true);
        attendance.findViewById(R.id.btn_saveattendance).performClick();
        // Without a fix the save still goes through after a warning; the log keeps its separators
        // with nothing between them, giving ", , ".
        assertEquals("Location UN-available", toast());
        next(Dashboard.class);
        assertTrue(server.log.toString(), logged("started by guard1 at ") && logged(", , "));
    }

    @Test
    public void closedScreensGetNoMoreFixes() throws Exception {
        // setup() creates, starts and resumes both screens, and both are destroyed before any fix
        // arrives.
        ActivityController<Attendance> screen = Robolectric.buildActivity(Attendance.class).setup();
        ActivityController<MainActivity> tour = Robolectric.buildActivity(MainActivity.class).setup();
        screen.destroy();
        tour.destroy();
        fix(3.1386, 101.6861);
        // A fix delivered after destroy must leave each screen's location field null.
        assertNull(screen.get().location);
        assertNull(tour.get().location);
    }

    @Test
    public void theShiftsServiceReportsTheLocationEveryInterval() throws Exception {
        Attendance attendance = attendance();
        ((ToggleButton) attendance.findViewById(R.id.tb_guard_duty)).setChecked(true);
        attendance.findViewById(R.id.btn_saveattendance).performClick();
        next(Dashboard.class);
        Intent started = shadowOf(app).getNextStartedService();
        // The service is built from the exact intent the save started and is driven by hand
        // through create and a single start command.
        ServiceController<UpdateUserLocation> service = Robolectric.buildService(UpdateUserLocation.class, started).create().startCommand(0, 1);

        fix(3.1391, 101.6869);
        // After 29 seconds of looper time nothing is reported. One more second reaches the
        // 30-second interval, and waitFor covers the request's own delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        assertFalse(logged("location of guard1"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> logged("location of guard1: 3.1391,101.6869 1 Harbour Road"));
        // With no tour id stored, only the guard's own location is sent.
        assertFalse(logged("tour log"));

        // A tour started directly on the server and stored as tourid makes the next interval also
        // log the fix against that tour.
        String tourId = tourId(call("TourStart", "puserid", "11", "plocationid", "1"));
        prefs.edit().putString("tourid", tourId).commit();
        fix(3.1393, 101.6872);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        waitFor(() -> logged("tour log " + tourId + ": 3.1393,101.6872"));

        // After destroy, three intervals of looper time must add no log lines. A short real sleep
        // covers any request already in flight, and a final idle covers anything it posted back.
        service.destroy();
        int reports = server.log.size();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(90));
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(reports, server.log.size());
    }
}
