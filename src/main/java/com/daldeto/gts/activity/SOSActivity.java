/*
 * Shows a circular menu of ways to reach an alert person and sends an SOS alert when the centre of
 * the menu is pressed. onCreate reads the location and user IDs from the "gts" preferences and
 * starts WsAyncAlertPersonTask to fetch the alert persons for that location. It then wires the
 * menu. When that task finishes, it copies the first person's mail, Skype ID and cell number into
 * fields that the menu click handler reads; an empty result sends the user back to Dashboard. A
 * centre click runs WsAsyncSOSAlertTask with the user ID and reports the returned status in a
 * toast.
 */
package com.daldeto.gts.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.daldeto.gts.R;
import com.daldeto.gts.model.AlertPersonDetails;
import com.daldeto.gts.model.NetworkTest;
import com.daldeto.gts.model.TypefaceSpan;
import com.daldeto.gts.service.DownloadDOLs;

import github.hellocsl.cursorwheel.CircleMenuLayout;

import java.util.ArrayList;
import java.util.List;

public class SOSActivity extends AppCompatActivity {

    Context context;
    ProgressDialog progressdialog;
    SharedPreferences gts_prefs;
    SharedPreferences.Editor gts_editor;
    /**
     * When the keys are absent from preferences, the location ID defaults to "0" and the user ID
     * to "No"; these defaults are passed on to the service calls as they are.
     */
    String str_locationID, str_userid;
    /**
     * The background fetch replaces this list as a whole, and only its element at index 0 is ever
     * read.
     */
    ArrayList<AlertPersonDetails> alertperson_list = new ArrayList<AlertPersonDetails>();
    private MenuItem logoutItem, passwordChangeItem;
    private CircleMenuLayout mCircleMenuLayout;
    /**
     * The click handler switches on mItemTexts[pos], so these labels are also the case keys.
     * Renaming one silently disables its action, and the order must stay aligned with mItemImgs.
     */
    private String[] mItemTexts = new String[]{"Whatsapp", "Message", "Call", "Skype", "Email", "Gmail"};

    /**
     * Icons are matched to labels by index, so both arrays must keep the same length and order.
     */
    private int[] mItemImgs = new int[]{R.drawable.ic_sos_whatsapp, R.drawable.ic_sos_message, R.drawable.ic_sos_phonecall,
            R.drawable.ic_sos_skype, R.drawable.ic_sos_email, R.drawable.ic_sos_gmail};
    /**
     * These stay null until WsAyncAlertPersonTask succeeds. They are then set from the first alert
     * person returned for the location.
     */
    String str_personName, str_skypeID, str_personalMail, str_cellNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView, which is why
        // this comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_sos);

        context = SOSActivity.this;
        Toolbar toolbar = (Toolbar) findViewById(R.id.sos_toolbar);
        setSupportActionBar(toolbar);

        gts_prefs = context.getSharedPreferences("gts", Context.MODE_PRIVATE);
        gts_editor = gts_prefs.edit();

        str_locationID = gts_prefs.getString("locationid", "0");
        str_userid = gts_prefs.getString("userid", "No");

        // The leading spaces pad the title away from the action bar icon, and the span covers the
        // whole string, from 0 to its length.
        SpannableString s = new SpannableString("  G T S");
        s.setSpan(new TypefaceSpan(context, "captureit.ttf"), 0, s.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        getSupportActionBar().setTitle(s);
        getSupportActionBar().setIcon(R.drawable.ic_security_actionbar);

        // The fetch runs off the UI thread and delivers its contact fields later through
        // onPostExecute, so the menu below is wired before those fields are set.
        new WsAyncAlertPersonTask().execute();

        mCircleMenuLayout = (CircleMenuLayout) findViewById(R.id.id_menulayout);
        mCircleMenuLayout.setMenuItemIconsAndTexts(mItemImgs, mItemTexts);
        mCircleMenuLayout.setOnMenuItemClickListener(new CircleMenuLayout.OnMenuItemClickListener() {
            @Override
            public void itemClick(View view, int pos) {
                // The position selects a label, and the label selects the action. "Gmail" does
                // nothing, and "Message" only shows a toast.
                switch (mItemTexts[pos]) {
                    case "Message":
                        Toast.makeText(context, "Stopped service, this may cost you..!!", Toast.LENGTH_LONG).show();
                        break;
                    case "Call":
                        // The values "", "-" and " " all count as no number on record.
                        if (!str_cellNumber.equalsIgnoreCase("") && !str_cellNumber.equalsIgnoreCase("-") && !str_cellNumber.equalsIgnoreCase(" ")) {
                            String uri = "tel:" + str_cellNumber;

                            // ACTION_DIAL opens the dialer with the number filled in but does not
                            // place the call, so starting it does not depend on the CALL_PHONE
                            // permission.
                            Intent callIntent = new Intent(Intent.ACTION_DIAL);
                            callIntent.setData(Uri.parse(uri));
                            startActivity(callIntent);

                            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {

                            }

                        } else {
                            Toast.makeText(context, "Cell Number not Available in GTS..!!", Toast.LENGTH_LONG).show();
                        }
                        break;
                    case "Email":
                        if (!str_personalMail.equalsIgnoreCase("") && !str_personalMail.equalsIgnoreCase("-") && !str_personalMail.equalsIgnoreCase(" ")) {
                            // The text/html type is needed here so that queryIntentActivities can
                            // list the apps that accept a send of this kind.
                            Intent emailIntent = new Intent(Intent.ACTION_SEND);
                            emailIntent.setType("text/html");
                            final PackageManager pm = getPackageManager();
                            final List<ResolveInfo> matches = pm.queryIntentActivities(emailIntent, 0);
                            if (!matches.isEmpty()) {
                                for (final ResolveInfo info : matches) {
                                    // The first activity whose package or class name contains
                                    // "email", in any case, is used; setPackage then limits the
                                    // chooser to that one app.
                                    if (info.activityInfo.packageName.toLowerCase().contains("email") ||
                                            info.activityInfo.name.toLowerCase().contains("email")) {
                                        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{str_personalMail});
                                        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
                                        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "");

                                        emailIntent.setPackage(info.activityInfo.packageName);

                                        startActivity(Intent.createChooser(emailIntent, "Email:"));
                                        break;
                                    }
                                }
                            }
                            // No package was set, so no email app was found.
                            if (emailIntent.getPackage() == null) {
                                Toast.makeText(context, "Email app not Available..!!", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(context, "Personal E-mail not Available in GTS..!!", Toast.LENGTH_LONG).show();
                        }
                        break;
                    case "Gmail":
                        break;
                    case "Whatsapp":
                        if (!str_cellNumber.equalsIgnoreCase("") && !str_cellNumber.equalsIgnoreCase("-") && !str_cellNumber.equalsIgnoreCase(" ")) {
                            PackageManager packageManager = getPackageManager();
                            try {
                                // getPackageInfo throws NameNotFoundException when WhatsApp is
                                // absent, and that exception is the only route to the "not
                                // installed" toast.
                                packageManager.getPackageInfo("com.whatsapp", PackageManager.GET_META_DATA);
                                // The smsto: URI carries the number, and setPackage limits
                                // resolution to the WhatsApp package.
                                String url = "smsto:" + str_cellNumber;
                                Intent i = new Intent(android.content.Intent.ACTION_SENDTO, Uri.parse(url));
                                i.setPackage("com.whatsapp");
                                startActivity(i);
                            } catch (PackageManager.NameNotFoundException e) {
                                Toast.makeText(context, "WhatsApp not Installed", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(context, "Cell Number not Available in GTS..!!", Toast.LENGTH_LONG).show();
                        }
                        break;

                    case "Skype":
                        if (!str_skypeID.equalsIgnoreCase("") && !str_skypeID.equalsIgnoreCase("-") && !str_skypeID.equalsIgnoreCase(" ")) {
                            // The install check covers a missing app, while the catch covers an
                            // installed app that has no activity for the skype: URI; both end in
                            // the same toast.
                            boolean isAppInstalled = isAppInstalled("com.skype.raider");
                            if (isAppInstalled) {
                                try {
                                    Intent sky = new Intent(Intent.ACTION_VIEW);
                                    sky.setData(Uri.parse("skype:" + str_skypeID));//with Uri parsing
                                    startActivity(sky);
                                    Toast.makeText(context, "Call Placing, Please WAIT..!!", Toast.LENGTH_LONG).show();
                                } catch (ActivityNotFoundException e) {
                                    Toast.makeText(context, "Skype not Available..!!", Toast.LENGTH_LONG).show();
                                }
                            } else {
                                Toast.makeText(context, "Skype not Available..!!", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(context, "Skype ID not Available in GTS..!!", Toast.LENGTH_LONG).show();
                        }
                        break;

                }
            }

            @Override
            public void itemCenterClick(View view) {
                // The alert is sent for the logged-in user ID, so it does not wait for or depend
                // on the alert-person fetch.
                WsAsyncSOSAlertTask sos_alerttask = new WsAsyncSOSAlertTask(str_userid);
                sos_alerttask.execute();
            }
        });

    }

    /**
     * Returns true only when getPackageInfo finds the package; a NameNotFoundException yields
     * false.
     */
    private boolean isAppInstalled(String packageName) {
        PackageManager pm = getPackageManager();
        boolean installed = false;
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);

        // Get references to menu items
        logoutItem = menu.findItem(R.id.action_logout);
        // Both items are looked up by ID in menu_main and used without a null check, so that menu
        // must define them.
        passwordChangeItem = menu.findItem(R.id.action_password_change);
        // Set OnMenuItemClickListeners

        passwordChangeItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {


                Intent passwordChange_intent = new Intent(context,
                        UserSettingsActivity.class);

                // The settings screen is stacked on top of this one, so pressing back returns here
                // through onBackPressed's override only if that screen finishes itself.
                SOSActivity.this.startActivity(
                        passwordChange_intent);

                return true;
            }
        });
        logoutItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {


                Intent logout_intent = new Intent(context,
                        Login.class);

                // Clear the existing task and start the activity as the root
                // of a new task.
                logout_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                        | Intent.FLAG_ACTIVITY_NEW_TASK);

                // The start goes through the application context, which is not an activity, so
                // FLAG_ACTIVITY_NEW_TASK is required. CLEAR_TASK removes this screen from the
                // stack, so back cannot return to it after logout.
                SOSActivity.this.getApplication().startActivity(
                        logout_intent);

                return true;
            }
        });


        // Returning true makes the inflated menu show.
        return true;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // Home is consumed with no action, so it neither navigates nor reaches the superclass.
            case android.R.id.home:

                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Back does not call super, so this activity is not simply finished. Instead, Dashboard
     * becomes the root of a fresh task, and the whole stack, including this screen, is cleared.
     */
    public void onBackPressed() {

        Intent dashboard_intent = new Intent(context,
                Dashboard.class);

        // Clear the existing task and start the activity as the root
        // of a new task.
        dashboard_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(dashboard_intent);

    }

    /**
     * In AsyncTask, onPreExecute and onPostExecute run on the UI thread and doInBackground runs on
     * a worker thread. This lets the dialog and toasts be touched in the first and last steps but
     * not in the middle one.
     */
    public class WsAyncAlertPersonTask extends AsyncTask<Void, Integer, Void> {
        @Override
        protected void onPreExecute() {

            // The dialog is kept in an activity field so that onPostExecute can dismiss it on both
            // the success and the failure branch.
            progressdialog = ProgressDialog.show(context, "",
                    "Loading...");
        }

        @Override
        protected Void doInBackground(Void... params) {

            DownloadDOLs dolobj = new DownloadDOLs(context);
            // This write happens on the worker thread; AsyncTask orders it before onPostExecute,
            // which is where the list is read.
            alertperson_list = dolobj.getAlertPersonDetails(str_locationID);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            // A null list and an empty list are both treated as failure. For example, a location
            // with no alert persons leads straight back to Dashboard.
            if (alertperson_list != null && alertperson_list.size() > 0) {

                progressdialog.dismiss();

                // Only the first person is used, and any further entries in the list are ignored.
                str_personName = alertperson_list.get(0).getPersonName();
                str_personalMail = alertperson_list.get(0).getEmailID();
                str_skypeID = alertperson_list.get(0).getSkypeID();
                str_cellNumber = alertperson_list.get(0).getContactNo();

            } else {
                progressdialog.dismiss();
                Toast.makeText(getApplicationContext(), "Failed, Try Again..!!", Toast.LENGTH_LONG).show();

                // On failure this screen is abandoned: Dashboard starts as the root of a new task,
                // which also needs NEW_TASK because it is launched through the application
                // context.
                Intent i = new Intent(context, Dashboard.class);
                // Clear the existing task and start the activity as the root
                // of a new task.
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                        | Intent.FLAG_ACTIVITY_NEW_TASK);
                SOSActivity.this.getApplication().startActivity(
                        i);
            }
        }
    }

    private class WsAsyncSOSAlertTask extends AsyncTask<Void, Void, Void> {
        /**
         * str_status is left null when the network is down, because callAlert is then never made.
         */
        String str_ID, str_status;

        public WsAsyncSOSAlertTask(String str_ID) {

            this.str_ID = str_ID;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Void doInBackground(Void... urls) {

            // With no network the service is not called. For example, offline the user first sees
            // "Network Not Available" and then "Failed, Call Again..!!", because str_status stays
            // null.
            if (!NetworkTest.isNetworkAvailable(context)) {
                // Toasts must be shown on the UI thread
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), "Network Not Available", Toast.LENGTH_LONG).show();
                    }
                });
            } else {
                DownloadDOLs dolobj = new DownloadDOLs(context);
                str_status = dolobj.callAlert(str_ID);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // The comparison is written on the literal, so a null status yields false instead of
            // throwing, and any reply other than "Success", in any case, counts as failure.
            if ("Success".equalsIgnoreCase(str_status)) {
                Toast.makeText(context, "Alert Sent..!!", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, "Failed, Call Again..!!", Toast.LENGTH_SHORT).show();
            }


        }
    }

}
