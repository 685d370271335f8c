/*
 * Runs the sign-in screen. On start it fills the id and password fields from stored preferences,
 * asks for location permissions on Android M and later, and checks network and then GPS, offering
 * to open settings if either is off; when both are on it starts a background service-interval
 * fetch. Tapping login validates the fields, saves or clears the remembered credentials according
 * to the stay-signed-in box, and starts a chain of tasks: a login check whose "Success" result
 * starts a location lookup for the stored user id, and a non-empty lookup stores the first
 * location and a login time and then opens the dashboard. A forgot-password dialog sends a
 * username and IC number to its own task and, on success, shows the value stored under
 * "forgotpassword". All tasks share the "gts" preferences and the activity's context, progress
 * dialog and location list.
 */
package com.daldeto.gts.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.daldeto.gts.R;
import com.daldeto.gts.model.GpsTest;
import com.daldeto.gts.model.LocationDetails;
import com.daldeto.gts.model.NetworkTest;
import com.daldeto.gts.service.DownloadDOLs;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The AsyncTask classes below are non-static inner classes, so they read and write this activity's
 * fields directly.
 */
public class Login extends AppCompatActivity {
    EditText inputId, inputPassword;
    Button btnLogin;
    Context context;
    /**
     * Private "gts" preferences: uid and upass hold the remembered credentials, and the tasks read
     * or write other keys such as userid, locationid, locationname and lastlogin.
     */
    SharedPreferences gts_prefs;
    /**
     * The location task uses this one shared editor, while the other writes in this file open a
     * fresh editor through gts_prefs.edit(); every write is committed at once.
     */
    SharedPreferences.Editor gts_editor;

    /**
     * Paths relative to the app's assets folder, loaded with Typeface.createFromAsset in onCreate.
     */
    String fontPath_codeprosemibold = "fonts/codeprosemibold.ttf";
    String fontPath_captureit = "fonts/captureit.ttf";

    TextView tv_Label1, tv_Label2;

    /**
     * Created in the login check's onPreExecute and dismissed in its onPostExecute, so the field
     * points at the dialog of the most recently started check.
     */
    ProgressDialog progressdialog;

    /**
     * Trimmed field values captured on each login tap and handed to the login task.
     */
    String user_id, user_pass;

    TextView txt_forgotPassword;
    /**
     * Held as a field so the password task can dismiss it after a successful lookup.
     */
    Dialog forgotPasswordDialog;
    /**
     * Filled from the "forgotpassword" preference after a successful lookup and shown in an alert.
     */
    String str_Forgot_Password;
    CheckBox chk_stay_signed_in;
    /**
     * The location task replaces this list with its result; it is cleared in onCreate, so a lookup
     * that never runs leaves it empty and leads to the failure branch.
     */
    ArrayList<LocationDetails> location_details = new ArrayList<>();

    /**
     * Binds the views and listeners once; the network-then-GPS checks run here and again in the
     * login click handler, so settings changed after start are seen before a login is sent.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        context = Login.this;

        gts_prefs = context.getSharedPreferences("gts", Context.MODE_PRIVATE);
        gts_editor = gts_prefs.edit();

        inputId = (EditText) findViewById(R.id.username);
        inputPassword = (EditText) findViewById(R.id.password);
        tv_Label1 = (TextView) findViewById(R.id.tv_label);
        tv_Label2 = (TextView) findViewById(R.id.tv_label2);
        btnLogin = (Button) findViewById(R.id.btn_login);
        txt_forgotPassword = (TextView) findViewById(R.id.txt_forgotpassword);
        chk_stay_signed_in = (CheckBox) findViewById(R.id.chk_keepsignin);
        location_details.clear();

        Typeface tf = Typeface.createFromAsset(getAssets(), fontPath_captureit);
        Typeface tf1 = Typeface.createFromAsset(getAssets(), fontPath_codeprosemibold);

        tv_Label1.setTypeface(tf);
        tv_Label2.setTypeface(tf1);
        // The fields are prefilled only when both uid and upass are non-empty. For example, uid
        // "u1" with an empty upass leaves both fields blank and the box unchecked, so a
        // half-stored pair is never shown.
        if (gts_prefs.getString("uid", "").equalsIgnoreCase("") || gts_prefs.getString("upass", "").equalsIgnoreCase("")) {
            inputId.setText("");
            inputPassword.setText("");
            chk_stay_signed_in.setChecked(false);
        } else {
            inputId.setText(gts_prefs.getString("uid", ""));
            inputPassword.setText(gts_prefs.getString("upass", ""));
            chk_stay_signed_in.setChecked(true);

        }
        // Runtime permission requests exist only from API 23 on; the boolean result is not used
        // here, and the user's answer arrives in onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkAndRequestPermissions()) {

            }
        }

        // Network is tested before GPS, so with both off only the network dialog appears; the
        // interval task starts only when both tests pass.
        if (!NetworkTest.isNetworkAvailable(context)) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
            alertDialog.setMessage("Network not enabled. Do you want to go to settings menu?");
            alertDialog.setTitle("Network settings");

            alertDialog.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    try {
                        // An exception from startActivity, such as no activity handling the
                        // settings intent, is swallowed, so the dialog simply closes.
                        Intent i = new Intent(android.provider.Settings.ACTION_SETTINGS);
                        startActivity(i);
                    } catch (Exception e) {

                    }
                }
            });

            alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // Cancel relaunches this activity with NEW_TASK and CLEAR_TASK, which empties
                    // the back stack and runs onCreate again, so the checks repeat.
                    Intent i = new Intent(context, Login.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    getApplication().startActivity(i);
                    dialog.cancel();
                }
            });

            alertDialog.show();
        } else {
            if (!GpsTest.isGPSEnabled(getApplicationContext())) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
                alertDialog.setMessage("GPS is not enabled. Do you want to go to settings menu?");
                alertDialog.setTitle("GPS settings");

                alertDialog.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        try {
                            Intent i = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivity(i);
                        } catch (Exception e) {

                        }
                    }
                });

                alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent i = new Intent(context, Login.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        getApplication().startActivity(i);
                        dialog.cancel();
                    }
                });

                alertDialog.show();
            } else {
                // Runs only at start-up when network and GPS are both available; its result is
                // reported only when it is not "Success".
                WsAsyncServiceIntervalTask task = new WsAsyncServiceIntervalTask();
                task.execute();
            }
        }

        // Keeps the stored credentials in step with the box. Checking it saves the current fields,
        // and unchecking wipes them.
        chk_stay_signed_in.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (((CheckBox) v).isChecked()) {
                    String str_uid = inputId.getText().toString().trim();
                    String str_upass = inputPassword.getText().toString().trim();
                    // If either trimmed field is empty, the check is undone and nothing is saved,
                    // so uid and upass are only written as a complete pair.
                    if (str_uid.equalsIgnoreCase("") || !(str_uid.length() > 0) ||
                            str_upass.equalsIgnoreCase("") || !(str_upass.length() > 0)) {
                        Toast.makeText(context, "Please fill all details!", Toast.LENGTH_SHORT).show();
                        chk_stay_signed_in.setChecked(false);
                    } else {
                        gts_prefs.edit().putString("uid", str_uid).commit();
                        gts_prefs.edit().putString("upass", str_upass).commit();
                    }
                } else {
                    // Both keys become "", which the prefill in onCreate treats as nothing stored.
                    gts_prefs.edit().putString("uid", "").commit();
                    gts_prefs.edit().putString("upass", "").commit();
                }
            }
        });

        // Press and hold on the right-hand icon of the password field shows the characters, and
        // releasing masks them again.
        inputPassword.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // getCompoundDrawables returns left, top, right and bottom, so index 2 is the
                // right-hand drawable.
                final int DRAWABLE_RIGHT = 2;

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // A touch counts as on the icon when its raw X is within the drawable's width
                    // of the field's right edge. For example, with right 1000 and an icon 60 wide,
                    // X must be at least 940.
                    if (event.getRawX() >= (inputPassword.getRight() - inputPassword.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                        // Release restores the password variation, masking the text again.
                        inputPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

                        return true;
                    }
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (event.getRawX() >= (inputPassword.getRight() - inputPassword.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                        // On press the input type drops the password variation, so the text is
                        // shown while the finger is down; returning true consumes the event, so
                        // the EditText itself does not handle the touch.
                        inputPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                        return true;
                    }
                }
                return false;
            }
        });

        inputPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Moves the caret to the end of the text after every change.
                inputPassword.setSelection(inputPassword.getText().length());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        // Checks network, then GPS, then the id and then the password, stopping at the first
        // failure; only when all pass are credentials stored or cleared and the login task
        // started.
        btnLogin.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (!NetworkTest.isNetworkAvailable(context)) {
                                                AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
                                                alertDialog.setMessage("Network not enabled. Do you want to go to settings menu?");
                                                alertDialog.setTitle("Network settings");

                                                alertDialog.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        try {
                                                            Intent i = new Intent(android.provider.Settings.ACTION_SETTINGS);
                                                            startActivity(i);
                                                        } catch (Exception e) {

                                                        }
                                                    }
                                                });

                                                // Unlike the start-up dialog, Cancel here only
                                                // closes the dialog and leaves the screen as it is.
                                                alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        dialog.cancel();
                                                    }
                                                });

                                                alertDialog.show();
                                            } else {
                                                if (!GpsTest.isGPSEnabled(getApplicationContext())) {
                                                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
                                                    alertDialog.setMessage("GPS is not enabled. Do you want to go to settings menu?");
                                                    alertDialog.setTitle("GPS settings");

                                                    alertDialog.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int id) {
                                                            try {
                                                                Intent i = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                                                startActivity(i);
                                                            } catch (Exception e) {

                                                            }
                                                        }
                                                    });

                                                    alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int id) {
                                                            dialog.cancel();
                                                        }
                                                    });

                                                    alertDialog.show();
                                                } else {
                                                    user_id = inputId.getText().toString().trim();
                                                    user_pass = inputPassword.getText().toString().trim();
                                                    // The id is checked first, so when both fields are
                                                    // empty only the id shows an error.
                                                    if (user_id.equalsIgnoreCase("")) {
                                                        inputId.setError("Cannot be Empty!");
                                                    } else {
                                                        if (user_pass.equalsIgnoreCase("")) {
                                                            inputPassword.setError("Cannot be Empty!");
                                                        } else {
                                                            // At login time the checkbox state decides again,
                                                            // overwriting whatever the checkbox listener stored
                                                            // earlier.
                                                            if (chk_stay_signed_in.isChecked()) {
                                                                gts_prefs.edit().putString("uid", user_id).commit();
                                                                gts_prefs.edit().putString("upass", user_pass).commit();
                                                            } else {
                                                                gts_prefs.edit().putString("uid", "").commit();
                                                                gts_prefs.edit().putString("upass", "").commit();
                                                            }
                                                            // This check runs after the preferences are written,
                                                            // so credentials are saved even when the network
                                                            // drops at this point and no login is sent.
                                                            if (!NetworkTest.isNetworkAvailable(context)) {
                                                                Toast.makeText(getApplicationContext(), "Network Not Available", Toast.LENGTH_LONG).show();
                                                            } else {
                                                                WsAsyncLoginCheckTask task = new WsAsyncLoginCheckTask(user_id, user_pass);
                                                                task.execute();
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
        );


        // Builds a new dialog and inflates a new view on every tap, so earlier input is not kept
        // between openings.
        txt_forgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forgotPasswordDialog = new Dialog(context, R.style.NewDialog);
                forgotPasswordDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                forgotPasswordDialog.setCanceledOnTouchOutside(false);

                LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                final View forgotView = mInflater.inflate(R.layout.forgotpassword_inflater, null, false);
                final EditText edit_forgot_username = (EditText) forgotView.findViewById(R.id.edit_forgotpassword);
                final EditText edit_forgot_icno = (EditText) forgotView.findViewById(R.id.edit_ic_no);
                ImageView forgot_close = (ImageView) forgotView.findViewById(R.id.btn_forgotpassword_close);
                Button btn_submit = (Button) forgotView.findViewById(R.id.btn_forgotpassword_submit);

                btn_submit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String str_edit_forgotpassword_username = edit_forgot_username.getText().toString().trim();
                        String str_edit_forgotpassword_icno = edit_forgot_icno.getText().toString().trim();
                        // Both values must be non-empty and not a lone "-". The username is tested
                        // first, so the errors appear one at a time.
                        if (!str_edit_forgotpassword_username.equalsIgnoreCase("") &&
                                !str_edit_forgotpassword_username.equalsIgnoreCase("-") &&
                                !str_edit_forgotpassword_username.equalsIgnoreCase(" ")) {
                            if (!str_edit_forgotpassword_icno.equalsIgnoreCase("") &&
                                    !str_edit_forgotpassword_icno.equalsIgnoreCase("-") &&
                                    !str_edit_forgotpassword_icno.equalsIgnoreCase(" ")) {
                                WsAsyncGetPasswordTask task = new WsAsyncGetPasswordTask(str_edit_forgotpassword_username, str_edit_forgotpassword_icno);
                                task.execute();
                            } else {
                                edit_forgot_icno.setError("Can't be empty..!!");
                            }
                        } else {
                            edit_forgot_username.setError("Can't be empty..!!");
                        }
                    }
                });

                forgot_close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        forgotPasswordDialog.dismiss();
                    }
                });
                // The content view is set before show, and the window is then sized to full width
                // and content height.
                forgotPasswordDialog.setContentView(forgotView);
                forgotPasswordDialog.show();
                forgotPasswordDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.WRAP_CONTENT);
            }
        });
    }

    /**
     * ************************permission********************************
     */
    private static final int MY_PERMISSIONS_REQUEST_ACCESSCORSE = 1;

    /**
     * Collects whichever location permissions are not yet granted and requests them in one call.
     * Returns true only when nothing is missing. For example, with fine granted and coarse
     * missing, only coarse is requested and the method returns false.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private boolean checkAndRequestPermissions() {
        int finelocationPermission = ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION);
        int coarselocationPermission = ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION);

        List<String> listPermissionsNeeded = new ArrayList<>();

        if (finelocationPermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(android.Manifest.permission.ACCESS_FINE_LOCATION);
        }
        if (coarselocationPermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(android.Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), MY_PERMISSIONS_REQUEST_ACCESSCORSE);
            return false;
        }
        return true;
    }

    /**
     * Only grantResults[0] decides the toast; when both permissions were requested, that entry is
     * fine location.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_ACCESSCORSE: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(context, "Permission Granted, Now you can access location data", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(context, "permission denied", Toast.LENGTH_LONG).show();
                }
                break;
            }
        }
    }

    /**
     * Fetches the service interval in the background and reports any result other than "Success".
     */
    public class WsAsyncServiceIntervalTask extends AsyncTask<Void, Integer, Void> {
        String str_value;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... params) {
            DownloadDOLs dol = new DownloadDOLs(context);
            // str_value holds a status string that onPostExecute compares with "Success" on the UI
            // thread.
            str_value = dol.getServiceTimeInterval();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // The comparison ignores case, so "success" also counts; any other text is shown after
            // the "Error..!!" line.
            if (!str_value.equalsIgnoreCase("Success")) {
                Toast.makeText(getApplicationContext(), "Error..!!\n" + str_value, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Sends the entered credentials for checking while a progress dialog is shown, and on
     * "Success" hands over to the location lookup.
     */
    private class WsAsyncLoginCheckTask extends AsyncTask<Void, Void, Void> {
        String str_username, str_password, str_updateStatus;

        public WsAsyncLoginCheckTask(String username, String password) {
            str_username = username;
            str_password = password;
        }

        @Override
        protected void onPreExecute() {
            // The dialog stays up until onPostExecute, which dismisses it on both outcomes.
            progressdialog = ProgressDialog.show(context, "", "Loading...");
        }

        @Override
        protected Void doInBackground(Void... params) {
            // When the network is missing, str_updateStatus stays null, and onPostExecute takes
            // the failure branch.
            if (!NetworkTest.isNetworkAvailable(context)) {
                // Toasts must be shown from the UI thread
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), "Network Not Available", Toast.LENGTH_LONG).show();
                    }
                });
            } else {
                DownloadDOLs dol = new DownloadDOLs(context);
                str_updateStatus = dol.checkLogin(str_username, str_password);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            progressdialog.dismiss();
            // Calling equalsIgnoreCase on the literal lets a null status fall to the failure toast
            // instead of throwing.
            if ("Success".equalsIgnoreCase(str_updateStatus)) {
                // The id for the lookup comes from the "userid" preference, with "0" used when the
                // key is absent.
                String str_userID = gts_prefs.getString("userid", "0");
                WsAsyncLocationDetailsTask task = new WsAsyncLocationDetailsTask(str_userID);
                task.execute();
            } else {
                Toast.makeText(context, "Login Failed, Try Again\n" + str_updateStatus, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Loads the location list for a user id. A non-empty result completes the sign-in; otherwise
     * the session keys are removed and the login screen restarts.
     */
    private class WsAsyncLocationDetailsTask extends AsyncTask<Void, Void, Void> {
        String str_ID;

        public WsAsyncLocationDetailsTask(String str_ID) {
            this.str_ID = str_ID;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... params) {
            if (!NetworkTest.isNetworkAvailable(context)) {
                // Toasts must be shown from the UI thread
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), "Network Not Available", Toast.LENGTH_LONG).show();
                    }
                });
            } else {
                DownloadDOLs dl = new DownloadDOLs(context);
                // Replaces the shared list outright. Without a network the list keeps its earlier
                // contents, which are empty after onCreate.
                location_details = dl.getLocationDetails(str_ID);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // A null or empty list both take the failure branch.
            if (location_details != null && location_details.size() > 0) {
                Calendar c = Calendar.getInstance();
                // 24-hour pattern giving a 19-character text: four-digit year, month and day
                // joined by hyphens, a space, then hours, minutes and seconds joined by colons.
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String formattedDateTime = df.format(c.getTime());

                // Only the first location in the list is stored.
                gts_editor.putString("locationid", location_details.get(0).getLocationID()).commit();
                gts_editor.putString("locationname", location_details.get(0).getLocationName()).commit();
                gts_editor.putString("lastlogin", formattedDateTime).commit();

                // NEW_TASK and CLEAR_TASK start the dashboard on an empty back stack, so Back does
                // not return to this screen.
                Intent i = new Intent(context, Dashboard.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
                getApplication().startActivity(i);
            } else {
                Toast.makeText(context, "Failed to get Location Details, Try Again", Toast.LENGTH_SHORT).show();
                // Removes eight session keys; uid, upass, locationname and lastlogin are not
                // touched, so remembered credentials remain for the prefill.
                gts_editor.remove("userid").commit();
                gts_editor.remove("fullname").commit();
                gts_editor.remove("username").commit();
                gts_editor.remove("useremailid").commit();
                gts_editor.remove("roleid").commit();
                gts_editor.remove("locationid").commit();
                gts_editor.remove("contactno").commit();
                gts_editor.remove("status").commit();

                // Restarts this screen on a cleared task, running onCreate and its checks again.
                Intent i = new Intent(context, Login.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
                getApplication().startActivity(i);
            }
        }
    }

    /**
     * Sends the username and IC number for a password lookup; on success it closes the forgot
     * dialog and shows the stored value.
     */
    private class WsAsyncGetPasswordTask extends AsyncTask<Void, Void, Void> {
        String str_username, str_icno, str_password;

        public WsAsyncGetPasswordTask(String str_username, String str_icno) {
            this.str_username = str_username;
            this.str_icno = str_icno;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Void doInBackground(Void... params) {
            if (!NetworkTest.isNetworkAvailable(context)) {
                // Toasts must be shown from the UI thread
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), "Network Not Available", Toast.LENGTH_LONG).show();
                    }
                });
            } else {
                DownloadDOLs dol = new DownloadDOLs(context);
                // Despite its name, str_password receives the status that onPostExecute compares
                // with "Success"; it stays null when the network is missing.
                str_password = dol.getPasswordHelp(str_username, str_icno);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if ("Success".equalsIgnoreCase(str_password)) {
                // The text shown comes from the "forgotpassword" preference, not from the task
                // result; when the key is absent it is "".
                str_Forgot_Password = gts_prefs.getString("forgotpassword", "");
                forgotPasswordDialog.dismiss();
                final AlertDialog.Builder alert = new AlertDialog.Builder(context);
                alert.setTitle("Your Password");
                // A plain TextView serves as the alert body, with text size 35 (scaled pixels by
                // default), red and centred.
                TextView input = new TextView(context);
                alert.setView(input);
                input.setText("" + str_Forgot_Password);
                input.setTextSize(35);
                input.setTextColor(Color.RED);
                input.setGravity(Gravity.CENTER);
                // The listener does nothing, but an AlertDialog button still closes the dialog
                // when pressed.
                alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                    }
                });
                alert.show();
            } else {
                // Also reached when the network was missing, because str_password is then null.
                Toast.makeText(context, "Check details, Try Again", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
