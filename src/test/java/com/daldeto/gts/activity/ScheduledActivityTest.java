/*
 * Robolectric tests of the Scheduled Tour tab. Each test first changes the server's tours through
 * call(...), acting as other guards' devices, and then opens the tab. It checks the date header,
 * each row's status text and buttons, and what starting a tour writes to preferences. Rows are
 * read through row, which lays the list out first, because findViewByPosition only finds views the
 * RecyclerView has attached. In these tests a row's position is its tour number minus one, so
 * position 1 is tour 2.
 */
package com.daldeto.gts.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.daldeto.gts.GtsTestCase;
import com.daldeto.gts.R;
import com.daldeto.gts.adapters.TourListGridAdapter;

import java.time.LocalDate;
import java.time.format.TextStyle;
import java.util.Locale;

import org.junit.Test;

public class ScheduledActivityTest extends GtsTestCase {

    /** Logs in on shift and opens the Scheduled Tour tab, once its tours have loaded. */
    private ScheduledActivity scheduled() throws Exception {
        // Uses the dashboard on shift, since the tab is reached from its scheduled-tour tile.
        Dashboard dashboard = dashboard(true);
        dashboard.findViewById(R.id.ll_sc_tour).performClick();
        ScheduledActivity scheduled = next(ScheduledActivity.class);
        waitFor(() -> !scheduled.progressdialog.isShowing());
        // After the dialog closes, idling the main looper runs whatever is still posted to the
        // main thread, so the rows are in place before they are inspected.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return scheduled;
    }

    private static View row(ScheduledActivity scheduled, int position) {
        RecyclerView list = scheduled.findViewById(R.id.scheduled_tours_rv);
        // Without this layout pass, findViewByPosition would return null for rows the list has not
        // attached yet.
        layOut(list);
        return list.getLayoutManager().findViewByPosition(position);
    }

    @Test
    public void listsTodaysToursAndStartsAPendingOne() throws Exception {
        // User 12 starts tour 3 and leaves it running. User 13 starts tour 4 and ends it, using
        // the id read back from the start call's reply. The list therefore holds one tour taken by
        // another guard and one completed tour.
        call("ScheduleTourStart", "puserid", "12", "plocationid", "1", "pscheduleid", "21", "ptourno", "3");
        call("TourEnd", "ptourid", tourId(call("ScheduleTourStart", "puserid", "13", "plocationid", "1", "pscheduleid", "21", "ptourno", "4")));
        ScheduledActivity scheduled = scheduled();
        LocalDate today = LocalDate.now();
        // The header is expected to show today's date: the day padded to two digits (the 7th shows
        // as 07), the month as its full English name, and the year.
        assertEquals(String.format("%02d", today.getDayOfMonth()), ((TextView) scheduled.findViewById(R.id.txt_date)).getText().toString());
        assertEquals(today.getMonth().getDisplayName(TextStyle.FULL, Locale.ENGLISH), ((TextView) scheduled.findViewById(R.id.txt_month)).getText().toString());
        assertEquals("" + today.getYear(), ((TextView) scheduled.findViewById(R.id.txt_year)).getText().toString());

        assertEquals("Midnight Round", ((TextView) row(scheduled, 0).findViewById(R.id.txt_tour_name)).getText().toString());
        assertEquals(View.VISIBLE, row(scheduled, 0).findViewById(R.id.ll_start_button).getVisibility());
        // Another guard's running tour shows the status text Engaged and offers no start button.
        TextView engaged = row(scheduled, 2).findViewById(R.id.txt_completed_status);
        assertEquals("Engaged", engaged.getText().toString());
        assertEquals(View.GONE, row(scheduled, 2).findViewById(R.id.ll_start_button).getVisibility());
        assertEquals("Completed", ((TextView) row(scheduled, 3).findViewById(R.id.txt_completed_status)).getText().toString());
        // A row's view, scrolled off, is used again for another tour.
        RecyclerView list = scheduled.findViewById(R.id.scheduled_tours_rv);
        TourListGridAdapter adapter = (TourListGridAdapter) list.getAdapter();
        // One holder is bound first to the Engaged row and then to the Completed row. This checks
        // that the second bind overwrites the status text the first one set, as happens when a
        // view is reused for another tour.
        TourListGridAdapter.ViewHolder reused = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(reused, 2);
        adapter.bindViewHolder(reused, 3);
        assertEquals("Completed", ((TextView) reused.itemView.findViewById(R.id.txt_completed_status)).getText().toString());
        // The all-complete card stays hidden while pending tours remain.
        assertEquals(View.GONE, scheduled.findViewById(R.id.card_all_complete).getVisibility());

        // Starting pending tour 2 stores three preferences: that a scheduled tour was chosen,
        // schedule 21, and that row's tour number 2. It then opens MainActivity.
        row(scheduled, 1).findViewById(R.id.ll_start_button).performClick();
        assertEquals("SCH", prefs.getString("whichtour", null));
        assertEquals("21", prefs.getString("scheduleid", null));
        assertEquals("2", prefs.getString("schtourno", null));
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void ownRunningTourBlinksAndReopensTheTourScreen() throws Exception {
        // Tour 2 is started for user 11. Its row shows the in-progress image instead of a status
        // text, and tapping the image reopens MainActivity.
        call("ScheduleTourStart", "puserid", "11", "plocationid", "1", "pscheduleid", "21", "ptourno", "2");
        ScheduledActivity scheduled = scheduled();
        View inProgress = row(scheduled, 1).findViewById(R.id.img_inprogress_status);
        assertEquals(View.VISIBLE, inProgress.getVisibility());
        assertEquals(View.GONE, row(scheduled, 1).findViewById(R.id.txt_completed_status).getVisibility());
        inProgress.performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void allCompleteOrNoToursOfferANormalTour() throws Exception {
        completeScheduledTours();
        ScheduledActivity scheduled = scheduled();
        // Once every scheduled tour is completed, the card offering a normal tour appears. Its
        // button stores Normal as the chosen tour type.
        assertEquals(View.VISIBLE, scheduled.findViewById(R.id.card_all_complete).getVisibility());
        scheduled.findViewById(R.id.btn_normaltour).performClick();
        assertEquals("Normal", prefs.getString("whichtour", null));
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Removing every tour| seed line leaves the schedule with no tours. The screen then toasts
        // No Tours, hides the list and shows the empty message with its own normal-tour button.
        restartServer(seed -> seed.replaceAll("(?m)^tour\\|.*$", ""));
        // whichtour is reset to SCH, so the later assertion proves that the empty screen's button
        // writes Normal and is not just reading the value left from the first half.
        prefs.edit().putString("whichtour", "SCH").commit();
        ScheduledActivity empty = start(ScheduledActivity.class, null);
        waitFor(() -> "No Tours".equals(toast()));
        assertEquals(View.VISIBLE, empty.findViewById(R.id.empty_message).getVisibility());
        assertEquals(View.GONE, empty.findViewById(R.id.scheduled_tours_rv).getVisibility());
        empty.findViewById(R.id.btn_startnormaltour).performClick();
        assertEquals("Normal", prefs.getString("whichtour", null));
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
