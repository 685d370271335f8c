/*
 * Lists the tours of the schedule whose id is stored in the "gts" preferences, downloading them
 * through DownloadDOLs when onCreate finds a network. The background task fetches the list, and
 * pushToDB replaces the local schedule table with it. It then reads the rows back into tours_list,
 * and showTours binds that list to a one-column grid. A null download leads instead to
 * showAlternate's empty-state view. Start buttons store which kind of tour to run in the
 * preferences and replace the task with MainActivity. The database opened in onCreate is shared by
 * pushToDB and checkCompletedStatus.
 */
package com.daldeto.gts.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daldeto.gts.R;
import com.daldeto.gts.adapters.TourListGridAdapter;
import com.daldeto.gts.database.MainDBAdapter;
import com.daldeto.gts.model.NetworkTest;
import com.daldeto.gts.model.ToursList;
import com.daldeto.gts.model.TypefaceSpan;
import com.daldeto.gts.service.DownloadDOLs;

import java.util.ArrayList;

public class ScheduledActivity extends AppCompatActivity {

    Context context;
    RecyclerView mRecyclerView;
    RecyclerView.Adapter mAdapter;
    RecyclerView.LayoutManager mLayoutManager;
    LinearLayout ll_EmptyMessage;

    String str_userid, locationID, str_tourID, str_sch_id;
    String locationName;
    String str_username, str_tourscount;
    /**
     * Replaced by the background task's result, then cleared and refilled from the database in
     * pushToDB; the click listener in showTours reads rows from it by adapter position.
     */
    ArrayList<ToursList> tours_list = new ArrayList<>();
    /**
     * Only showAlternate reads this, to pick the empty-state image; it comes from preferences, not
     * from the download.
     */
    int i_tourscount = 0;
    String str_Day, str_Month, str_Year;
    ProgressDialog progressdialog;
    Cursor c;
    MainDBAdapter db;

    /**
     * Scratch values overwritten on each pass of pushToDB's insert loop, so afterwards they hold
     * the last row's fields.
     */
    String str_TourNo ,
            str_ScheduleID ,
            str_TourName ,
            str_TourTime ,
            str_TourStatus ;

    String str_TourStartedUserID;


    ImageView img_Sch;
    Button btn_start_normal_tour, btn_NormalTour;
    TextView txt_Date, txt_Month, txt_Year;

    SharedPreferences gts_prefs;
    SharedPreferences.Editor gts_editor;

    CardView card_All_Complete;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, so this order is
        // required.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_scheduled);

        context = ScheduledActivity.this;
        Toolbar toolbar = (Toolbar) findViewById(R.id.scheduled_toolbar);
        setSupportActionBar(toolbar);

        gts_prefs = context.getSharedPreferences("gts", Context.MODE_PRIVATE);
        gts_editor = gts_prefs.edit();

        // Opened once here and left open; pushToDB and checkCompletedStatus both query it later.
        db = new MainDBAdapter(context);
        db.open();

        SpannableString s = new SpannableString("  G T S");
        s.setSpan(new TypefaceSpan(context, "captureit.ttf"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Update the action bar title with the TypefaceSpan instance and Icon
        getSupportActionBar().setTitle(s);
        getSupportActionBar().setIcon(R.drawable.ic_security_actionbar);


        // Missing keys fall back to "0" for ids and "No" for names.
        locationID = gts_prefs.getString("locationid", "0");
        locationName = gts_prefs.getString("locationname", "No");

        str_userid = gts_prefs.getString("userid", "No");
        str_username = gts_prefs.getString("username", "No");

        str_tourID = gts_prefs.getString("tourid", "0");
        str_sch_id = gts_prefs.getString("sch_id", "0");
        str_tourscount = gts_prefs.getString("sch_tourscount", "0");
        // A missing key gives "0" and so 0; a stored value that is not a decimal integer makes
        // parseInt throw NumberFormatException here.
        i_tourscount = Integer.parseInt(str_tourscount);
        str_Day = gts_prefs.getString("sch_day", "");
        str_Month = gts_prefs.getString("sch_month", "");
        str_Year = gts_prefs.getString("sch_year", "");

        txt_Date = (TextView) findViewById(R.id.txt_date);
        txt_Month = (TextView) findViewById(R.id.txt_month);
        txt_Year = (TextView) findViewById(R.id.txt_year);

        txt_Date.setText("" + str_Day);
        txt_Month.setText("" + str_Month);
        txt_Year.setText("" + str_Year);

        // Without a network the task never runs, so neither the tour grid nor the empty-state view
        // is set up; only the toast appears.
        if (!NetworkTest.isNetworkAvailable(context)) {
            Toast.makeText(getApplicationContext(), "Network Not Available", Toast.LENGTH_LONG).show();
        } else {
            WsAyncToursListTask toursListTask = new WsAyncToursListTask(str_sch_id);
            toursListTask.execute();
        }
    }


    private MenuItem logoutItem, passwordChangeItem;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        logoutItem = menu.findItem(R.id.action_logout);
        passwordChangeItem = menu.findItem(R.id.action_password_change);

        // Opens UserSettingsActivity on top of this screen, so returning from it comes back here.
        passwordChangeItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                Intent passwordChange_intent = new Intent(context, UserSettingsActivity.class);
                startActivity(passwordChange_intent);
                return true;
            }
        });


        logoutItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                Intent logout_intent = new Intent(context, Login.class);
                // NEW_TASK with CLEAR_TASK discards every activity in the task and makes Login the
                // new root; NEW_TASK is also what allows starting from the application context.
                logout_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
                getApplication().startActivity(logout_intent);
                return true;
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean bln_return = false;

        switch (item.getItemId()) {
            // Home is consumed but does nothing; every other item falls through to the default
            // handling.
            case android.R.id.home:
                bln_return = true;
                break;

            default:
                bln_return = super.onOptionsItemSelected(item);
                break;
        }
        return bln_return;
    }


    @Override
    public void onBackPressed() {
       Intent dashboardIntent =new Intent(context,Dashboard.class);
        // Back replaces the whole task with Dashboard instead of returning to whatever was
        // underneath.
        dashboardIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(dashboardIntent);
    }

    /**
     * onPreExecute and onPostExecute run on the UI thread around doInBackground, which does the
     * download off the main thread.
     */
    public class WsAyncToursListTask extends AsyncTask<Void, Integer, Void> {

        String str_ID;

        public WsAyncToursListTask(String str_ID) {
            this.str_ID = str_ID;
        }

        @Override
        protected void onPreExecute() {
            progressdialog = ProgressDialog.show(context, "", "Loading...");
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Reassigns the field itself, so the result can be null; onPostExecute branches on
            // that.
            tours_list = new DownloadDOLs(context)
                    .getTourListDetails(str_ID);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Only null counts as no tours. An empty, non-null list goes to pushToDB, which clears
            // the table and then skips both showTours and showAlternate.
            if (tours_list == null) {
                progressdialog.dismiss();
                Toast.makeText(getApplicationContext(), "No Tours", Toast.LENGTH_LONG)
                        .show();
                showAlternate();
            } else {

                pushToDB(tours_list);
                // Dismissed only after pushToDB returns, so the dialog stays up while rows are
                // written and read back.
                progressdialog.dismiss();
            }
        }
    }

    /**
     * Stores the downloaded tours as the only rows of the schedule table and re-reads them as the
     * list to display. Any exception while inserting or reading shows a "DB operation Failed"
     * dialog, and showTours is skipped.
     */
    private void pushToDB(ArrayList<ToursList> tours_list1) {

        // Runs before the size check, so an empty list still leaves the table empty.
        db.clearSCHDB();

        if (tours_list1 != null && tours_list1.size() > 0) {
            try {
                for (int i = 0; i < tours_list1.size(); i++) {

                    str_TourNo = tours_list1.get(i).getTourNo();
                    str_ScheduleID = tours_list1.get(i).getScheduleID();
                    str_TourName = tours_list1.get(i).getTourName();
                    str_TourTime = tours_list1.get(i).getTourTime();
                    str_TourStatus = tours_list1.get(i).getTourStatusValue();
                    str_TourStartedUserID = tours_list1.get(i).getTourStartedUserID();


                    db.insertSCHData(str_TourNo,
                            str_ScheduleID,
                            str_TourName,
                            str_TourTime,
                            str_TourStatus,
                            str_TourStartedUserID);
                }

                c = db.getSCHData();
                // When called from onPostExecute the argument and tours_list are the same object,
                // so this clear has to stay after the insert loop has read every row.
                tours_list.clear();
                if (c != null && c.moveToFirst()) {

                    do {
                        ToursList tour = new ToursList();
                        // Columns are read by position, 0 to 5, in the same order the fields were
                        // passed to insertSCHData; this depends on getSCHData returning them in
                        // that order.
                        tour.setTourNo(c.getString(0));
                        tour.setScheduleID(c.getString(1));
                        tour.setTourName(c.getString(2));
                        tour.setTourTime(c.getString(3));
                        tour.setTourStatusValue(c.getString(4));
                        tour.setTourStartedUserID(c.getString(5));
                        tours_list.add(tour);
                    } while (c.moveToNext());
                }
                if (c != null) {
                    c.close();
                }
                // The adapter gets tours_list itself, and the click positions in showTours index
                // into it.
                showTours(tours_list);

            } catch (Exception e) {
                new AlertDialog.Builder(context).setTitle("No Result")
                        .setMessage("DB operation Failed").setNeutralButton("Ok", null)
                        .show();
            }
        }
    }

    /**
     * Hides the grid and shows the empty message. The image reflects the stored tour count: a
     * count of 3 shows the "yes" image, and 0 shows the "no" image.
     */
    private void showAlternate() {

        mRecyclerView = (RecyclerView) findViewById(R.id.scheduled_tours_rv);
        ll_EmptyMessage = (LinearLayout) findViewById(R.id.empty_message);
        img_Sch = (ImageView) findViewById(R.id.img_sch);
        btn_start_normal_tour = (Button) findViewById(R.id.btn_startnormaltour);

        mRecyclerView.setVisibility(View.GONE);
        ll_EmptyMessage.setVisibility(View.VISIBLE);

        if (i_tourscount > 0) {
            img_Sch.setImageResource(R.drawable.img_sch_yes);
        } else {
            img_Sch.setImageResource(R.drawable.img_sch_no);
        }

        btn_start_normal_tour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // commit writes synchronously, so "Normal" is stored before MainActivity starts
                // and reads it.
                gts_editor.putString("whichtour", "Normal").commit();

                Intent i = new Intent(context, MainActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
                getApplication().startActivity(i);
            }
        });

    }

    private void showTours(ArrayList<ToursList> tours) {

        mRecyclerView = (RecyclerView) findViewById(R.id.scheduled_tours_rv);
        mRecyclerView.setHasFixedSize(true);

        // A span count of 1 lays the cards out as a single vertical column.
        mLayoutManager = new GridLayoutManager(context, 1);
        mRecyclerView.setLayoutManager(mLayoutManager);

        mAdapter = new TourListGridAdapter(context, tours);
        mRecyclerView.setAdapter(mAdapter);

        mRecyclerView.setNestedScrollingEnabled(false);

        // Reads the database, not the tours argument, so the card reflects what pushToDB just
        // stored.
        checkCompletedStatus();

        ((TourListGridAdapter) mAdapter).setOnItemClickListener(new TourListGridAdapter.MyClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                // Dispatches on which view inside the card was clicked. For example, tapping start
                // on the card at position 2 stores tours_list.get(2)'s tour number.
                switch (v.getId()) {
                    case R.id.ll_start_button:
                        Intent i = new Intent(context, MainActivity.class);
                        gts_editor.putString("whichtour", "SCH").commit();
                        gts_editor.putString("scheduleid", str_sch_id).commit();
                        gts_editor.putString("schtourno", tours_list.get(position).getTourNo()).commit();

                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        getApplication().startActivity(i);
                        break;

                    // Starts MainActivity without writing any preferences, so it runs with
                    // whatever tour settings were stored earlier.
                    case R.id.img_inprogress_status:
                        Intent intent = new Intent(context, MainActivity.class);

                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        getApplication().startActivity(intent);
                        break;
                }
            }
        });
    }

    /**
     * Shows the all-complete card with a normal-tour button when the table has rows and none has
     * the status "InProgess" or "Pending". With statuses Completed and Completed the card appears;
     * a single Pending row leaves it as the layout set it.
     */
    private void checkCompletedStatus() {
        // A count of zero or less skips the status checks, so an empty table never shows the card.
        int count = db.getTotalTourCount();

        if (count > 0) {
            if (!db.isSCHTourStatusExists("InProgess") && !db.isSCHTourStatusExists("Pending")) {
                card_All_Complete = (CardView) findViewById(R.id.card_all_complete);
                card_All_Complete.setVisibility(View.VISIBLE);
                btn_NormalTour = (Button) findViewById(R.id.btn_normaltour);

                btn_NormalTour.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        gts_editor.putString("whichtour", "Normal").commit();

                        Intent i = new Intent(context, MainActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        getApplication().startActivity(i);
                    }
                });
            }
        }
    }
}
