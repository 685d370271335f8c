/*
 * Downloads an incident list in the background, shows it in a one-column RecyclerView and lets the
 * user submit the checked incidents against the tour id kept in the "gts" preferences. onCreate
 * starts WsAyncIncidentListTask; its onPostExecute binds the adapter and only then wires the
 * update button. Each tap collects the selected ids and hands them to a new
 * WsAsyncIncidentUpdateTask, which sends them one by one and opens Dashboard on success. Both
 * tasks and the click handler share the activity's fields incident_list, str_incident_values and
 * context.
 */
package com.daldeto.gts.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.daldeto.gts.R;
import com.daldeto.gts.adapters.IncidentListGridAdapter;
import com.daldeto.gts.model.IncidentList;
import com.daldeto.gts.model.NetworkTest;
import com.daldeto.gts.model.TypefaceSpan;
import com.daldeto.gts.service.DownloadDOLs;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class IncidentActivity extends AppCompatActivity {

    /**
     * Set in onCreate and used by both tasks and the menu listeners, so it must be assigned before
     * the first task starts.
     */
    Context context;
    SharedPreferences gts_prefs;
    SharedPreferences.Editor gts_editor;

    private MenuItem logoutItem, passwordChangeItem;
    ProgressDialog progressdialog;
    /**
     * Replaced by the download result in the background, so it can become null after having been
     * an empty list.
     */
    ArrayList<IncidentList> incident_list;
    /**
     * Reused buffer of selected incident ids, refilled on every tap of the update button.
     */
    ArrayList<String> str_incident_values;
    RecyclerView mRecyclerView;
    RecyclerView.Adapter mAdapter;
    RecyclerView.LayoutManager mLayoutManager;
    Button btn_Incident_Update;
    String str_tourID,str_currentTime;

    /**
     * Both lists start non-null, so code reading them before the download finishes sees empty
     * lists.
     */
    public IncidentActivity() {
        incident_list = new ArrayList<>();
        str_incident_values = new ArrayList<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so these two calls stay ahead
        // of it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_incident);
        context = this;

        Toolbar toolbar = (Toolbar) findViewById(R.id.incident_toolbar);
        setSupportActionBar(toolbar);

        gts_prefs = context.getSharedPreferences("gts", Context.MODE_PRIVATE);
        gts_editor = gts_prefs.edit();

        SpannableString s = new SpannableString("  G T S");
        s.setSpan(new TypefaceSpan(context, "captureit.ttf"), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        getSupportActionBar().setTitle(s);
        getSupportActionBar().setIcon(R.drawable.ic_security_actionbar);

        btn_Incident_Update = (Button)findViewById(R.id.btn_incident_update);

        // Until this task finishes, the update button has no listener and taps on it do nothing.
        new WsAyncIncidentListTask().execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);

        logoutItem = menu.findItem(R.id.action_logout);
        passwordChangeItem = menu.findItem(R.id.action_password_change);

        passwordChangeItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                Intent passwordChange_intent = new Intent(context, UserSettingsActivity.class);
                startActivity(passwordChange_intent);
                return true;
            }
        });

        logoutItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem logoutItem) {
                Intent logout_intent = new Intent(context, Login.class);
                // Clearing the task removes this screen and its back stack, so Back from the login
                // screen cannot return here.
                logout_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                getApplication().startActivity(logout_intent);
                return true;
            }
        });

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean success;
        switch (item.getItemId()) {
            // The home button is consumed with no action instead of being passed to the
            // superclass.
            case android.R.id.home:
                success = true;
                break;
            default:
                success = super.onOptionsItemSelected(item);
                break;
        }
        return success;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Timestamp in the device's default time zone, using a 24-hour clock because of HH; it is sent
     * with every incident in one submission.
     */
    private String getCurrentTime(){
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String formattedDateTime = df.format(c.getTime());
        return formattedDateTime;
    }

    public class WsAyncIncidentListTask extends AsyncTask<Void, Integer, Void> {

        @Override
        protected void onPreExecute() {
            // Shown on the UI thread; both branches of onPostExecute dismiss it.
            progressdialog = ProgressDialog.show(context, "", "Loading...");
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Runs off the UI thread and overwrites the shared field that onPostExecute and the
            // click handler read later.
            incident_list = new DownloadDOLs(context).getIncidentList();
            return null;
        }

        @Override
        protected void onPostExecute(Void someobjects) {
            // A null result and an empty list are handled alike: no adapter is set, but the button
            // listener below is still attached.
            if (incident_list != null && incident_list.size() > 0) {

                progressdialog.dismiss();
                mRecyclerView = (RecyclerView) findViewById(R.id.incident_recycler_view);
                mRecyclerView.setHasFixedSize(true);
                // A span count of 1 gives a single column, so the grid behaves like a vertical
                // list.
                mLayoutManager = new GridLayoutManager(context, 1);
                mRecyclerView.setLayoutManager(mLayoutManager);
                mAdapter = new IncidentListGridAdapter(context, incident_list);
                mRecyclerView.setAdapter(mAdapter);
            } else {
                progressdialog.dismiss();
                Toast.makeText(getApplicationContext(), "List Empty..!!", Toast.LENGTH_LONG).show();
            }

            btn_Incident_Update.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A missing key yields "0", which the check below rejects just like a blank
                    // id.
                    str_tourID = gts_prefs.getString("tourid", "0");
                    str_currentTime = getCurrentTime();

                    // A tour must be started before incidents can be submitted
                    if (!str_tourID.equalsIgnoreCase("0") && !str_tourID.equalsIgnoreCase("") && !str_tourID.equalsIgnoreCase(" ")) {

                        // Cleared first so ids from an earlier tap are not sent again.
                        str_incident_values.clear();
                        // The list is null when its download failed; then no ids are sent.
                        if (incident_list != null) {
                            for (IncidentList s : incident_list) {
                                if (s.isSelected() == true) {
                                    str_incident_values.add(s.getIncidentId());
                                }
                            }
                        }

                        // An AsyncTask instance can execute only once, so each tap builds a new
                        // one.
                        WsAsyncIncidentUpdateTask wsAsyncIncidentUpdateTask = new WsAsyncIncidentUpdateTask(str_tourID, str_currentTime);
                        wsAsyncIncidentUpdateTask.execute();
                    } else {
                        Toast.makeText(context, "Please START TOUR..!!", Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    }

    private class WsAsyncIncidentUpdateTask extends AsyncTask<Void, Void, Void> {

        String str_TourID,str_Time,str_Status;
        // Each submission keeps its own copy, so a later tap can't change the ids mid-loop.
        ArrayList<String> str_IncidentIds = new ArrayList<>(str_incident_values);

        public WsAsyncIncidentUpdateTask(String str_TourID,String str_Time) {
            this.str_TourID = str_TourID;
            this.str_Time = str_Time;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... voids) {

            // The check runs on the background thread, and a Toast must be posted back to the UI
            // thread, hence runOnUiThread.
            if (!NetworkTest.isNetworkAvailable(context)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), "Network Not Available", Toast.LENGTH_LONG).show();
                    }
                });
            } else {
                // The first failed incident stops the loop, so success means every one was submitted
                for(int i=0;i<str_IncidentIds.size();i++) {
                    // str_Status keeps only the latest reply. With ids A, B, C where B fails, the
                    // loop stops at B, C is never sent, A stays submitted, and the failure toast
                    // appears.
                    str_Status = new DownloadDOLs(context).updateIncident(str_IncidentIds.get(i),str_TourID,str_Time);
                    if (!"Success".equalsIgnoreCase(str_Status)) {
                        break;
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void someobjects) {

            // str_Status stays null when the network is missing or no incident was selected, so
            // both cases fall into the failure branch.
            if("Success".equalsIgnoreCase(str_Status)){
                Toast.makeText(context, "Incidents Submitted..!!", Toast.LENGTH_SHORT).show();
                Intent i = new Intent(context, Dashboard.class);
                // The task is cleared, so Back from Dashboard does not reopen this incident
                // screen.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                getApplication().startActivity(i);
            }else{
                Toast.makeText(context, "Failed, Try Again", Toast.LENGTH_SHORT).show();
            }

        }
    }
}
