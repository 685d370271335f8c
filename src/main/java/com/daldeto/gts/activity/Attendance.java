/*
 * Screen where a guard starts or ends a shift. onCreate reads user and shift values from the
 * private "gts" preferences. It sets the buttons from the saved shift status and preselects day or
 * night by the current hour. Location fixes from the best enabled provider are stored by
 * onLocationChanged and read when Save is tapped. Save builds a GuardAttendance and hands it to a
 * background task that calls DownloadDOLs; an "Active" reply starts UpdateUserLocation and opens
 * Dashboard. End Shift sends the saved shift id, and an "InActive" reply stops that service and
 * resets the buttons.
 */
package com.daldeto.gts.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import cn.refactor.library.DNToggleButton;

import com.daldeto.gts.R;
import com.daldeto.gts.model.GpsTest;
import com.daldeto.gts.model.GuardAttendance;
import com.daldeto.gts.model.NetworkTest;
import com.daldeto.gts.model.TypefaceSpan;
import com.daldeto.gts.service.DownloadDOLs;
import com.daldeto.gts.updateservice.UpdateUserLocation;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class Attendance extends AppCompatActivity implements LocationListener, OnMapReadyCallback, GoogleMap.OnMapClickListener,
        GoogleMap.OnMarkerClickListener, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, ResultCallback<Status> {
    /**
     * Private "gts" preferences and an editor on them, both set in onCreate; every preference
     * value this class uses is read from here.
     */
    SharedPreferences.Editor gts_editor;
    SharedPreferences gts_prefs;

    TextView tv_Last_Login, tv_Shift, tv_Guard_Name, tv_distance_from_site, tv_current_location;
    Button btn_Save, btn_endShift;
    CircleImageView img_shift_icon;
    ImageView img_shift_bg;
    ToggleButton toggle_Guard_Duty_OnOff;
    /**
     * result holds the geocoded first address line, or "-" when the lookup finds nothing or
     * throws; str_shift is set to "Day" or "Night" on each Save tap.
     */
    String result, str_shift;
    double d_siteLat, d_siteLong;
    String[] words;
    int am_pm;

    /**
     * Newest fix stored by onLocationChanged; it stays null until the first fix arrives, and Save
     * then sends empty coordinates.
     */
    Location location; // location
    boolean isGPSEnabled = false;

    // flag for network status
    boolean isNetworkEnabled = false;

    Double doub_latitude, doub_longitude;
    /**
     * These are read from preferences only in onCreate and are not reloaded elsewhere in this
     * class; str_shiftID is what End Shift sends.
     */
    String str_locationID, str_User_FullName, str_userid, str_username, str_shiftSattus, str_shiftID, str_Last_login;
    private GoogleApiClient googleApiClient;
    Drawable upArrow;
    Marker current_marker;
    //**********Map
    Marker site_marker;
    private MenuItem logoutItem;
    private MenuItem passwordChangeItem;
    /**
     * provider is the name returned by getBestProvider in onCreate and may be null when no enabled
     * provider exists.
     */
    private LocationManager locationManager;
    private String provider;
    Context context;
    private DNToggleButton mToggleBtn;
    String str_latitude, str_longitude;
    /**
     * Shared by both tasks: each task's onPreExecute replaces it with a new dialog, and its
     * onPostExecute dismisses it.
     */
    ProgressDialog progressdialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because window features can't be requested after content
        // is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_attendance);
        context = this;
        Toolbar toolbar = (Toolbar) findViewById(R.id.attendance_toolbar);
        setSupportActionBar(toolbar);
        gts_prefs = context.getSharedPreferences("gts", Context.MODE_PRIVATE);
        gts_editor = gts_prefs.edit();

        // A missing key gives the default shown, for example "0" for the location id.
        str_locationID = gts_prefs.getString("locationid", "0");
        str_userid = gts_prefs.getString("userid", "No");
        //*****************************************************************************************************//
        // Spannablestring To display customfontfamily on TOOLBAR
        SpannableString s = new SpannableString("  G T S");
        s.setSpan(new TypefaceSpan(context, "captureit.ttf"), 0, s.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Update the action bar title with the TypefaceSpan instance
        getSupportActionBar().setTitle(s);
        // Update the action bar with icon
        getSupportActionBar().setIcon(R.drawable.ic_security_actionbar);

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent passwordchangeIntent = new Intent(context, UserSettingsActivity.class);
                startActivity(passwordchangeIntent);
            }
        });

        // Defaults apply when a key is absent; a missing shiftstatus gives "Other", which is not
        // "Active" and so falls to setShiftDefaults below.
        str_User_FullName = gts_prefs.getString("fullname", "@null");
        str_userid = gts_prefs.getString("userid", "No");
        str_username = gts_prefs.getString("username", "No");
        str_shiftSattus = gts_prefs.getString("shiftstatus", "Other");
        str_shiftID = gts_prefs.getString("shiftid", "0");
        str_Last_login = gts_prefs.getString("lastlogin", "Not Available");
        //***********INITIALIZE Views*******************//

        tv_Last_Login = (TextView) findViewById(R.id.txt_lastlogin);
        img_shift_bg = (ImageView) findViewById(R.id.imgview_shift_bg);
        img_shift_icon = (CircleImageView) findViewById(R.id.img_shift_icon);
        tv_Shift = (TextView) findViewById(R.id.txt_shift);
        mToggleBtn = (DNToggleButton) findViewById(R.id.shift_toggle);
        tv_Guard_Name = (TextView) findViewById(R.id.txt_guard_name);
        toggle_Guard_Duty_OnOff = (ToggleButton) findViewById(R.id.tb_guard_duty);
        btn_Save = (Button) findViewById(R.id.btn_saveattendance);
        btn_endShift = (Button) findViewById(R.id.btn_shiftend);
        //*****************************************************************************************************//
        tv_Last_Login.setText(str_Last_login);
        tv_Guard_Name.setText(str_User_FullName);
        // The comparison ignores case, so "ACTIVE" also counts. With a shift running, only ending
        // is possible: Save is disabled and End Shift enabled.
        if (str_shiftSattus.equalsIgnoreCase("Active")) {
            toggle_Guard_Duty_OnOff.setChecked(true);
            btn_Save.setEnabled(false);
            btn_Save.setClickable(false);
            btn_endShift.setEnabled(true);
        } else {
            setShiftDefaults();
        }
        // Preselect day shift between 07:00 and 19:59, night shift otherwise
        Calendar rightNow = Calendar.getInstance();
        // Worked cases: at 19:45 the hour is 19, so day is chosen; at 06:59 the hour is 6 and at
        // 20:00 it is 20, so night is chosen.
        int hou = rightNow.get(Calendar.HOUR_OF_DAY);
        if (hou >= 7 && hou <= 19) {
            mToggleBtn.setChecked(true, true);
        } else {
            mToggleBtn.setChecked(false, true);
        }
        // The listener is attached after the preselection above, so that preselection does not run
        // this handler or change the images and shift label.
        mToggleBtn.setOnCheckedChangeListener(new DNToggleButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(DNToggleButton toggleButton, boolean isChecked) {
                if (isChecked) {
                    // The fade-out starts on the background view before its image is swapped, so
                    // the swap happens while the view animates.
                    Animation startAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out);
                    img_shift_bg.startAnimation(startAnimation);
                    img_shift_bg.setImageResource(R.drawable.bg_sunnysky);
                    img_shift_icon.setImageResource(R.drawable.ic_sun);
                    tv_Shift.setText("Day Shift");
                } else {
                    Animation startAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fade_out);
                    img_shift_bg.startAnimation(startAnimation);
                    img_shift_bg.setImageResource(R.drawable.bg_moonysky);
                    img_shift_icon.setImageResource(R.drawable.ic_moon);
                    tv_Shift.setText("Night Shift");
                }
            }
        });
        //******************************BUTTON LISTERNERS*************************************//
        btn_Save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The toggle is read at tap time, so a manual change by the user overrides the
                // hour-based preselection.
                if (mToggleBtn.isChecked()) {
                    str_shift = "Day";
                } else {
                    str_shift = "Night";
                }
                Calendar c = Calendar.getInstance();
                // Uses the device's default time zone and a 24-hour clock, so 2:05:09 pm is
                // formatted with the time part "14:05:09".
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String str_DateTime = df.format(c.getTime());
                // Attendance is sent only while the duty toggle is on; otherwise only the toast
                // below appears.
                if (toggle_Guard_Duty_OnOff.isChecked()) {
                    GuardAttendance attendance = new GuardAttendance();
                    //*********LAtitude and Longitude*******//

                    if (location != null) {
                        // String concatenation turns the double into its decimal text, for example
                        // 12.5 becomes "12.5".
                        str_latitude = "" + location.getLatitude();
                        str_longitude = "" + location.getLongitude();
                        Geocoder geocoder = new Geocoder(context, Locale.getDefault());
                        try {
                            // Reads at most one match, and only its first address line is kept. No
                            // match, or a failed lookup, stores "-".
                            List<Address> addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                            if (addresses != null && addresses.size() > 0) {
                                Address address = addresses.get(0);
                                result = "" + address.getAddressLine(0);
                            } else {
                                result = "-";
                            }
                        } catch (NullPointerException nlll) {
                            Log.v(nlll.getClass().getName(), "No data available....." + nlll.getMessage());
                            result = "-";
                        } catch (Exception e) {
                            Log.v(e.getClass().getName(), "##############" + e.getMessage());
                            result = "-";
                        }

                    } else {
                        // The literal text "null" marks a missing fix; the check below tests for
                        // this text, not for a null reference.
                        str_latitude = "null";
                        str_longitude = "null";
                    }
                    // A real coordinate always formats as a number, so only the marker above
                    // matches. Without a fix, attendance is still sent, with empty latitude,
                    // longitude and address.
                    if (str_latitude.equalsIgnoreCase("null") || str_longitude.equalsIgnoreCase("null")) {
                        Toast.makeText(context, "Location UN-available", Toast.LENGTH_SHORT).show();
                        attendance.setUserID(str_userid);
                        attendance.setShiftTime(str_DateTime);
                        attendance.setShiftType(str_shift);
                        attendance.setUsername(str_username);
                        attendance.setLat("");
                        attendance.setLong("");
                        attendance.setAddress("");
                        // Every tap creates a new task, because an AsyncTask instance can be
                        // executed only once.
                        WsAyncAttendanceMarkingTask ayncAttendanceMarkingTask = new WsAyncAttendanceMarkingTask(attendance);
                        ayncAttendanceMarkingTask.execute();
                    } else {
                        //*************Attendance Model********************//
                        attendance.setUserID(str_userid);
                        attendance.setShiftTime(str_DateTime);
                        attendance.setShiftType(str_shift);
                        attendance.setUsername(str_username);
                        attendance.setLat(str_latitude);
                        attendance.setLong(str_longitude);
                        attendance.setAddress(result);
                        WsAyncAttendanceMarkingTask ayncAttendanceMarkingTask = new WsAyncAttendanceMarkingTask(attendance);
                        ayncAttendanceMarkingTask.execute();
                    }
                } else {
                    Toast.makeText(context, "Select On/Off Duty..!!", Toast.LENGTH_SHORT).show();
                }

            }
        });
        // Sends the shift id read from preferences in onCreate.
        btn_endShift.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WsAyncAttendanceShiftEndTask ayncAttendanceShiftEndTask = new WsAyncAttendanceShiftEndTask(str_shiftID);
                ayncAttendanceShiftEndTask.execute();
            }
        });
        //_______________________________________________________
        //________CHECK INTERNET & GPS
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        // GPS is checked first, so the network warning is shown only when GPS is on.
        if (!GpsTest.isGPSEnabled(context)) {
            Toast.makeText(context, "Enable GPS", Toast.LENGTH_LONG).show();
        } else if (!NetworkTest.isNetworkAvailable(context)) {
            Toast.makeText(context, "Enable Network", Toast.LENGTH_LONG).show();
        }
        // Getting the name of the best provider
        Criteria criteria = new Criteria();
        // Only a provider the user has switched on is chosen; with none, no fixes are asked for.
        provider = locationManager.getBestProvider(criteria, true);
        // Getting Current Location
        if (provider != null && (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) && (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {

            // Asks for fixes at most every 400 ms and only after the device moves at least 1
            // metre. Each fix is delivered to onLocationChanged on this activity.
            locationManager.requestLocationUpdates(provider, 400, 1, this);
        }
    }

    @Override
    protected void onDestroy() {
        // The fixes are only wanted while this screen exists.
        locationManager.removeUpdates(this);
        super.onDestroy();
    }

    //**********************ACTION BAR MENU************************//
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Both menu items get their own click listeners, so their clicks are handled there rather
        // than in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        this.logoutItem = menu.findItem(R.id.action_logout);
        this.passwordChangeItem = menu.findItem(R.id.action_password_change);
        this.passwordChangeItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                Intent passwordChange_intent = new Intent(context, UserSettingsActivity.class);
                Attendance.this.startActivity(passwordChange_intent);
                return true;
            }
        });
        this.logoutItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Logout starts Login from the application context with NEW_TASK and CLEAR_TASK.
                // This removes this screen and any others in the task, so Back cannot return to
                // them.
                Intent logout_intent = new Intent(context, Login.class);
                logout_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                Attendance.this.getApplication().startActivity(logout_intent);
                return true;
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;
        // Home is consumed with no action; every other id goes to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                handled = true;
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    public void onBackPressed() {
        // Back does not simply finish this screen. It starts Dashboard in a cleared task, which
        // removes this activity along with the rest of the back stack.
        Intent dashIntent = new Intent(context, Dashboard.class);
        dashIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(dashIntent);
    }

    //******************************IMPLEMENT METHODS******************************************//

    @Override
    public void onMapReady(GoogleMap googleMap) {

    }


    @Override
    public void onConnected(@Nullable Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    /**
     * Only the latest fix is kept, with no accuracy check. Save uses whatever fix is stored at the
     * moment of the tap.
     */
    @Override
    public void onLocationChanged(Location location) {

        this.location = location;
        this.doub_latitude = location.getLatitude();
        this.doub_longitude = location.getLongitude();

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }

    @Override
    public void onResult(@NonNull Status status) {

    }

    @Override
    public void onMapClick(LatLng latLng) {

    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning false leaves the map's default marker handling in place.
        return false;
    }


    //******************************IMPLEMENT METHODS**********************************************************************//

    private void setShiftDefaults() {
        btn_Save.setEnabled(true);
        toggle_Guard_Duty_OnOff.setChecked(false);
        btn_endShift.setEnabled(false);
        btn_endShift.setClickable(false);
    }

    //******************************************Ws MANGE DUTY*************************************************************************************//
    public class WsAyncAttendanceMarkingTask extends AsyncTask<Void, Integer, Void> {
        GuardAttendance attendace;
        String str_status;

        public WsAyncAttendanceMarkingTask(GuardAttendance attendace) {
            this.attendace = attendace;
        }

        @Override
        protected void onPreExecute() {
            progressdialog = ProgressDialog.show(context, "", "Shift Updating...");
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // The service reply is kept as a status string, which onPostExecute compares with
            // "Active".
            this.str_status = new DownloadDOLs(context).updateShiftService(this.attendace);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Success means a reply of "Active" in any case. UpdateUserLocation is then started
            // and Dashboard replaces the task. Any other reply shows "Failed" and leaves this
            // screen open.
            if (this.str_status.equalsIgnoreCase("Active")) {
                progressdialog.dismiss();
                context.startService(new Intent(context, UpdateUserLocation.class));
                Toast.makeText(Attendance.this.getApplicationContext(), "Attendance saved Successfully..!", Toast.LENGTH_LONG).show();
                Intent i = new Intent(context, Dashboard.class);

                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                Attendance.this.getApplication().startActivity(i);
            } else {
                progressdialog.dismiss();
                Toast.makeText(Attendance.this.getApplicationContext(), "Failed", Toast.LENGTH_LONG).show();
            }
        }
    }

    //******************************************Ws MANGE DUTY*************************************************************************************//
    public class WsAyncAttendanceShiftEndTask extends AsyncTask<Void, Integer, Void> {
        String str_shiftID;
        String str_status;

        public WsAyncAttendanceShiftEndTask(String str_shiftID) {
            this.str_shiftID = str_shiftID;
        }

        @Override
        protected void onPreExecute() {
            progressdialog = ProgressDialog.show(context, "", "Shift Ending...");
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Sends the user id and username loaded in onCreate together with the shift id given
            // to the constructor.
            this.str_status = new DownloadDOLs(context).updateShiftENDService(str_userid, str_shiftID, str_username);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // A reply of "InActive" in any case means the shift ended. The location service is
            // stopped and the buttons reset, but the screen stays open.
            if (this.str_status.equalsIgnoreCase("InActive")) {
                progressdialog.dismiss();
                context.stopService(new Intent(context, UpdateUserLocation.class));
                Toast.makeText(Attendance.this.getApplicationContext(), "Shift Ended Successfully..!", Toast.LENGTH_LONG).show();
                setShiftDefaults();
            } else {
                progressdialog.dismiss();
                Toast.makeText(Attendance.this.getApplicationContext(), "Failed", Toast.LENGTH_LONG).show();
            }
        }

    }

    //******************************************Ws MANGE DUTY*************************************************************************************//
}
