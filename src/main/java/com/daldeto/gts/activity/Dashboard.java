/*
 * Runs the main screen shown after login. On creation it reads the saved login and shift values
 * from the "gts" preferences and starts a chain of background tasks. The in-progress status task
 * runs first. When needed it runs the schedule ID task, which runs the first-tour task, which
 * fills the local schedule table through pushToDB. Each path through the chain ends in showStatus,
 * which writes the status text. The tasks and the UI share the list fields, the inProgress fields
 * and the preferences. Later steps read what earlier steps stored, so the tasks must run in this
 * order.
 */
package com.daldeto.gts.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daldeto.gts.R;
import com.daldeto.gts.database.MainDBAdapter;
import com.daldeto.gts.model.NetworkTest;
import com.daldeto.gts.model.ScheduledTourDetails;
import com.daldeto.gts.model.ToursList;
import com.daldeto.gts.model.TypefaceSpan;
import com.daldeto.gts.service.DownloadDOLs;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class Dashboard extends AppCompatActivity {
	Context context;
	MainDBAdapter db;
	SharedPreferences gts_prefs;
	SharedPreferences.Editor gts_editor;
	private MenuItem logoutItem, passwordChangeItem;
	ProgressDialog progressdialog;
	/**
	 * Both lists start empty, but the background tasks replace these references with whatever the
	 * download returns, which may be null.
	 */
	ArrayList<ScheduledTourDetails> sch_Tour_details = new ArrayList<ScheduledTourDetails>();
	ArrayList<ToursList> tours_list = new ArrayList<ToursList>();
	String locationID, locationName, str_userid, str_username, str_tourID, str_shiftSattus, str_User, str_shiftID;
	/**
	 * Filled only in WsAsyncInProgressStatusTask.onPostExecute and read later by showStatus, so
	 * showStatus depends on that task having set them first.
	 */
	String inProgress_Status, str_StartStatus, inProgress_UserID, inProgress_TourID, inProgress_TourType;
	Cursor c;
	// Scheduled Tours items
	String str_TourNo, str_ScheduleID, str_TourName, str_TourTime, str_TourStatus, str_TourStartedUserID;
	String str_userIDofStarted;

	TextView txt_Status_Dashboard, txt_Status_Value, txt_Location_Name;
	LinearLayout ll_Tour, ll_SCH_Tour, ll_SOS, ll_User_Attendance, ll_Dummy_Tour, ll_Dummy_SOS, ll_Dummy_SCH_Tour;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title feature has to be requested before setContentView, because Android rejects
		// window feature requests once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_dashboard);

		context = this;
		sch_Tour_details.clear();
		tours_list.clear();

		Toolbar toolbar = (Toolbar) findViewById(R.id.dashboard_toolbar);
		setSupportActionBar(toolbar);

		gts_prefs = context.getSharedPreferences("gts", MODE_PRIVATE);
		gts_editor = gts_prefs.edit();
		db = new MainDBAdapter(context);
		db.open();

		SpannableString s = new SpannableString("  G T S");
		s.setSpan(new TypefaceSpan(context, "captureit.ttf"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		// Update the action bar title with the TypefaceSpan instance
		getSupportActionBar().setTitle(s);
		getSupportActionBar().setIcon(R.drawable.ic_security_actionbar);

		// GET LOCATION, USERID, TOURID, FROM SHARED PREFERENCE
		locationID = gts_prefs.getString("locationid", "0");
		locationName = gts_prefs.getString("locationname", "No");
		str_userid = gts_prefs.getString("userid", "0");
		str_username = gts_prefs.getString("username", "No");
		str_tourID = gts_prefs.getString("tourid", "0");
		str_shiftSattus = gts_prefs.getString("shiftstatus", "Other");
		str_shiftID = gts_prefs.getString("shiftid", "0");

		// GET IN-PROGRESS TOUR STATUS INFO. FROM WEB SERVICES
		WsAsyncInProgressStatusTask inProgresstask = new WsAsyncInProgressStatusTask(str_userid);
		inProgresstask.execute();

		txt_Status_Dashboard = (TextView) findViewById(R.id.txt_status_dashboard);
		txt_Status_Value = (TextView) findViewById(R.id.txt_status_value);
		txt_Location_Name = (TextView) findViewById(R.id.txt_location_name);
		txt_Location_Name.setText("" + locationName);

		ll_Tour = (LinearLayout) findViewById(R.id.ll_tour);
		ll_SOS = (LinearLayout) findViewById(R.id.ll_sos);
		ll_SCH_Tour = (LinearLayout) findViewById(R.id.ll_sc_tour);
		ll_User_Attendance = (LinearLayout) findViewById(R.id.ll_user_attendance);
		ll_Dummy_Tour = (LinearLayout) findViewById(R.id.ll_tour_dummy);
		ll_Dummy_SOS = (LinearLayout) findViewById(R.id.ll_sos_dummy);
		ll_Dummy_SCH_Tour = (LinearLayout) findViewById(R.id.ll_sc_dummy);

		// Shift Active, Then Only User can Use the Tabs (Tour / SOS)
		if (str_shiftSattus.equalsIgnoreCase("Active")) {
			ll_Tour.setVisibility(View.VISIBLE);
			ll_SOS.setVisibility(View.VISIBLE);
			ll_SCH_Tour.setVisibility(View.VISIBLE);

			ll_Dummy_Tour.setVisibility(View.GONE);
			ll_Dummy_SOS.setVisibility(View.GONE);
			ll_Dummy_SCH_Tour.setVisibility(View.GONE);
		} else {
			ll_Tour.setVisibility(View.GONE);
			ll_SOS.setVisibility(View.GONE);
			ll_SCH_Tour.setVisibility(View.GONE);

			ll_Dummy_Tour.setVisibility(View.VISIBLE);
			ll_Dummy_SOS.setVisibility(View.VISIBLE);
			ll_Dummy_SCH_Tour.setVisibility(View.VISIBLE);
		}

		// ONCLICKLISTENER FOR TABS

		ll_Tour.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent i = new Intent(context, MainActivity.class);
				// The key is written synchronously before MainActivity starts, so that activity
				// finds "Normal" already stored.
				gts_editor.putString("whichtour", "Normal").commit();
				// Clearing the task means the Dashboard is not left behind on the back stack.
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				getApplication().startActivity(i);
			}
		});

		ll_SCH_Tour.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Both lists are emptied before a new fetch. The background tasks replace the list
				// references themselves, and either may have been left null.
				if (sch_Tour_details != null)
				{
					sch_Tour_details.clear();
				}
				if (tours_list != null)
				{
					tours_list.clear();
				}
				// Checked on the UI thread before the fetch. On success,
				// WsAsyncScheduledTourDetailsTask opens ScheduledActivity.
				if (NetworkTest.isNetworkAvailable(context) == false) {
					Toast.makeText(getApplicationContext(), "Network Not Available", Toast.LENGTH_LONG).show();
				} else {
					WsAsyncScheduledTourDetailsTask task = new WsAsyncScheduledTourDetailsTask(locationID);
					task.execute();
				}
			}
		});

		ll_SOS.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent i = new Intent(context, SOSActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				getApplication().startActivity(i);
			}
		});

		ll_User_Attendance.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent i = new Intent(context, Attendance.class);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				getApplication().startActivity(i);
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_main, menu);

		logoutItem = menu.findItem(R.id.action_logout);
		passwordChangeItem = menu.findItem(R.id.action_password_change);

		passwordChangeItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {

				// Password Change Intent
				Intent passwordChange_intent = new Intent(context, UserSettingsActivity.class);
				// Started without task flags, so pressing back from the settings screen returns
				// here.
				startActivity(passwordChange_intent);

				return true;
			}
		});

		logoutItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				// Logout Intent
				Intent logout_intent = new Intent(context, Login.class);
				// This path only navigates to Login with a cleared task; unlike the failure branch
				// of the status task, it removes no login keys.
				logout_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				getApplication().startActivity(logout_intent);

				return true;
			}
		});

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The home item is consumed and does nothing.
		case android.R.id.home:
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onBackPressed() {
		// Back never finishes the activity back to an earlier screen; it always opens Login in a
		// fresh task.
		Intent loginIntent = new Intent(context, Login.class);
		loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(loginIntent);
	}

	/**
	 * Third step of the chain. It downloads the tours for the schedule ID that
	 * WsAsyncScheduledIDTask passed in. The tours_list field is replaced on the background thread
	 * and read in onPostExecute on the UI thread.
	 */
	public class WsAsyncScheduledTourFirstTask extends AsyncTask<Void, Integer, Void> {
		String str_ID;

		public WsAsyncScheduledTourFirstTask(String str_ID) {
			this.str_ID = str_ID;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(Void... params) {
			DownloadDOLs dlDownloads = new DownloadDOLs(context);
			tours_list = dlDownloads.getTourListDetails(str_ID);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// A null download still calls showStatus, which then uses whatever the local table
			// holds. Otherwise pushToDB runs, and it calls showStatus only for a non-empty list.
			if (tours_list == null) {
				showStatus();
			} else {
				pushToDB(tours_list);
			}
		}
	}

	/**
	 * AsyncTask for Scheduled Tour Details
	 */

	private class WsAsyncScheduledIDTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Second step of the chain; the ID given is the location ID, not a user ID.
		 */
		String str_ID;

		public WsAsyncScheduledIDTask(String str_ID) {
			this.str_ID = str_ID;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(Void... params) {
			if (NetworkTest.isNetworkAvailable(context) == false) {
				// Toasts must be shown from the UI thread
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(), "Network Not Available", Toast.LENGTH_LONG).show();
					}
				});
			} else {
				DownloadDOLs dlDownloads = new DownloadDOLs(context);
				// When offline, this assignment is skipped and the field keeps its previous list.
				sch_Tour_details = dlDownloads.getSchedulesList(str_ID);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// An empty list, left when the network drops before the download, counts as no schedule.
			if (sch_Tour_details != null && sch_Tour_details.size() > 0) {
				// Only element 0 is used: its fields are stored, and its schedule ID is passed on
				// to the first-tour task.
				gts_editor.putString("sch_id", sch_Tour_details.get(0).getScheduleID()).commit();
				gts_editor.putString("sch_tourscount", sch_Tour_details.get(0).getToursCount()).commit();
				gts_editor.putString("sch_day", sch_Tour_details.get(0).getDate()).commit();
				gts_editor.putString("sch_month", sch_Tour_details.get(0).getMonthWords()).commit();
				gts_editor.putString("sch_year", sch_Tour_details.get(0).getYear()).commit();

				WsAsyncScheduledTourFirstTask task = new WsAsyncScheduledTourFirstTask(sch_Tour_details.get(0).getScheduleID());
				task.execute();

			} else {
				// "0" marks that there is no schedule. Clearing the local table means showStatus
				// finds a count of zero, unless a tour is already marked Started.
				gts_editor.putString("sch_id", "0").commit();
				Toast.makeText(context, "No Schedules", Toast.LENGTH_SHORT).show();
				db.clearSCHDB();
				showStatus();
			}
		}
	}

	/**
	 * AsyncTask for InProgress Tour Status Details
	 */

	private class WsAsyncInProgressStatusTask extends AsyncTask<Void, Void, Void> {
		/**
		 * First step of the chain, run from onCreate with the logged-in user ID.
		 */
		String str_ID, str_inProgressStatus;

		public WsAsyncInProgressStatusTask(String str_ID) {
			this.str_ID = str_ID;
		}

		@Override
		protected void onPreExecute() {
			// The dialog is kept in a field so onPostExecute can dismiss it.
			progressdialog = ProgressDialog.show(Dashboard.this.context, "", "Loading...");
		}

		@Override
		protected Void doInBackground(Void... params) {
			if (NetworkTest.isNetworkAvailable(context) == false) {
				// Toasts must be shown from the UI thread
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(), "Network Not Available", Toast.LENGTH_LONG).show();
					}
				});
			} else {
				DownloadDOLs dlDownloads = new DownloadDOLs(context);
				// When offline this is skipped, so str_inProgressStatus stays null and
				// onPostExecute takes the failure branch, which logs the user out.
				str_inProgressStatus = dlDownloads.getInProgressTourDetails(str_ID);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			progressdialog.dismiss();

			// Both "Success" and "Failed" count as a usable reply. Null or any other text goes to
			// the logout branch.
			if (str_inProgressStatus != null
					&& (str_inProgressStatus.equalsIgnoreCase("Success") || str_inProgressStatus.equalsIgnoreCase("Failed"))) {

				// These values are read back from preferences after the download returns, with the
				// defaults "Default", "0", "0" and "Other".
				inProgress_Status = gts_prefs.getString("inprogressstatus", "Default");
				inProgress_TourID = gts_prefs.getString("inprogresstourid", "0");
				inProgress_UserID = gts_prefs.getString("inprogress_userid", "0");
				inProgress_TourType = gts_prefs.getString("inprogresstourtype", "Other");

				// str_StartStatus is the field that showStatus tests first.
				str_StartStatus = inProgress_Status;

				gts_editor.putString("gts_started_status", str_StartStatus).commit();
				gts_editor.putString("tourid", inProgress_TourID).commit();
				gts_editor.putString("started_userid", inProgress_UserID).commit();
				gts_editor.putString("started_tourtype", inProgress_TourType).commit();

				// A Started Normal tour is resolved here. A Started Scheduled tour, or any status
				// other than Started, leads to a schedule fetch. A Started tour with any other
				// type goes no further, so showStatus is not called and the status text is left as
				// it is.
				if (inProgress_Status.equalsIgnoreCase("Started")) {
					if (inProgress_TourType.equalsIgnoreCase("Normal")) {
						// The user who started the tour is compared with the logged-in user, for
						// example "17" against "17" gives Same. Both keys get the same value.
						if (inProgress_UserID.equalsIgnoreCase(str_userid)) {
							gts_editor.putString("user", "Same").commit();
							gts_editor.putString("usersamerother", "Same").commit();
						} else {
							gts_editor.putString("user", "Other").commit();
							gts_editor.putString("usersamerother", "Other").commit();
						}
						showStatus();
					}
					// Scheduled Tour
					else if (inProgress_TourType.equalsIgnoreCase("Scheduled")) {
						WsAsyncScheduledIDTask task = new WsAsyncScheduledIDTask(locationID);
						task.execute();
					}
				} else {
					WsAsyncScheduledIDTask task = new WsAsyncScheduledIDTask(locationID);
					task.execute();
				}
			} else {
				Toast.makeText(Dashboard.this.context, "Failed to get In-Progress Status, Try Again", Toast.LENGTH_SHORT).show();
				// Only these login keys are removed before returning to Login; keys such as
				// "shiftstatus", "tourid" and the sch_ values stay.
				gts_editor.remove("userid").commit();
				gts_editor.remove("fullname").commit();
				gts_editor.remove("username").commit();
				gts_editor.remove("useremailid").commit();
				gts_editor.remove("roleid").commit();
				gts_editor.remove("locationid").commit();
				gts_editor.remove("contactno").commit();
				gts_editor.remove("status").commit();

				// Logout Intent
				Intent i = new Intent(context, Login.class);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				getApplication().startActivity(i);
			}
		}
	}

	/**
	 * AsyncTask for Scheduled Tour Tabs
	 */

	private class WsAsyncScheduledTourDetailsTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Tab-driven variant of the schedule fetch: it ends by opening ScheduledActivity instead
		 * of filling the table and showing status.
		 */
		String str_ID;

		public WsAsyncScheduledTourDetailsTask(String str_ID) {
			this.str_ID = str_ID;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Void doInBackground(Void... params) {
			if (NetworkTest.isNetworkAvailable(context) == false) {
				// Toasts must be shown from the UI thread
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(getApplicationContext(), "Network Not Available", Toast.LENGTH_LONG).show();
					}
				});
			} else {
				DownloadDOLs dlDownloads = new DownloadDOLs(context);
				sch_Tour_details = dlDownloads.getSchedulesList(str_ID);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (sch_Tour_details != null && sch_Tour_details.size() > 0) {
				gts_editor.putString("sch_id", sch_Tour_details.get(0).getScheduleID()).commit();
				gts_editor.putString("sch_tourscount", sch_Tour_details.get(0).getToursCount()).commit();
				gts_editor.putString("sch_day", sch_Tour_details.get(0).getDate()).commit();
				gts_editor.putString("sch_month", sch_Tour_details.get(0).getMonthWords()).commit();
				gts_editor.putString("sch_year", sch_Tour_details.get(0).getYear()).commit();

				Intent i = new Intent(context, ScheduledActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				getApplication().startActivity(i);
			} else {
				gts_editor.putString("sch_id", "0").commit();
				// With no schedule the user stays on the dashboard, with sch_id "0" and the local
				// schedule table emptied.
				Toast.makeText(context, "No Schedules | Start NORMAL", Toast.LENGTH_SHORT).show();
				db.clearSCHDB();
			}
		}
	}

	/**
	 * Push the Downloaded Scheduled Tour Details into Local DB (SQL Lite)
	 */

	private void pushToDB(ArrayList<ToursList> tours_list) {

		// The table is cleared before the size check, so an empty list also empties it. In that
		// case showStatus is not called and the status text is left unchanged.
		db.clearSCHDB();
		if (tours_list != null && tours_list.size() > 0) {
			try {
				for (int i = 0; i < tours_list.size(); i++) {
					// The str_Tour fields are reused as scratch values, overwritten for each row
					// before it is inserted.
					str_TourNo = tours_list.get(i).getTourNo();
					str_ScheduleID = tours_list.get(i).getScheduleID();
					str_TourName = tours_list.get(i).getTourName();
					str_TourTime = tours_list.get(i).getTourTime();
					str_TourStatus = tours_list.get(i).getTourStatusValue();
					str_TourStartedUserID = tours_list.get(i).getTourStartedUserID();

					db.insertSCHData(str_TourNo, str_ScheduleID, str_TourName, str_TourTime, str_TourStatus, str_TourStartedUserID);
				}
				// Called only after every row is inserted. If any insert throws, this call is
				// skipped and a dialog is shown instead, and rows inserted before the failure stay
				// in the table.
				showStatus();
			} catch (Exception e) {
				new AlertDialog.Builder(context).setTitle("No Result").setMessage("DB operation Failed").setNeutralButton("Ok", null).show();
			}
		}

	}

	/**
	 * Show the Status of the Active Tour, Engaged, Schedule Tour
	 */

	private void showStatus() {
		// IF STARTED
		if (str_StartStatus.equalsIgnoreCase("Started")) {
			// Normal Tour
			if (inProgress_TourType.equalsIgnoreCase("Normal")) {
				// User Same as Login
				str_User = gts_prefs.getString("user", "Other");

				// For Normal tours the "user" key was already written by the status task before
				// this call.
				if (str_User.equalsIgnoreCase("Same")) {
					// The alpha goes from 0 to 1 over 100 ms and reverses forever, so the
					// In-Progress text blinks, starting after 20 ms.
					Animation anim = new AlphaAnimation(0.0f, 1.0f);
					anim.setDuration(100); // You can manage the blinking time with this parameter
					anim.setStartOffset(20);
					anim.setRepeatMode(Animation.REVERSE);
					anim.setRepeatCount(Animation.INFINITE);
					txt_Status_Dashboard.setText("Tour Status");
					txt_Status_Value.setText("In-Progress");
					txt_Status_Value.startAnimation(anim);
				} else {
					txt_Status_Dashboard.setText("Tour Status");
					// Yellow marks a tour run by another user.
					txt_Status_Value.setTextColor(Color.YELLOW);
					txt_Status_Value.setText("Engaged Running");
				}
			}
			// Scheduled Tour
			else if (inProgress_TourType.equalsIgnoreCase("Scheduled")) {
				// Recomputed here, because the status task does not set "user" for Scheduled
				// tours.
				if (inProgress_UserID.equalsIgnoreCase(str_userid)) {
					gts_editor.putString("user", "Same").commit();
					gts_editor.putString("usersamerother", "Same").commit();
				} else {
					gts_editor.putString("user", "Other").commit();
					gts_editor.putString("usersamerother", "Other").commit();
				}
				str_User = gts_prefs.getString("user", "Other");

				if (str_User.equalsIgnoreCase("Same")) {
					Animation anim = new AlphaAnimation(0.0f, 1.0f);
					anim.setDuration(100); // You can manage the blinking time with this parameter
					anim.setStartOffset(20);
					anim.setRepeatMode(Animation.REVERSE);
					anim.setRepeatCount(Animation.INFINITE);
					txt_Status_Dashboard.setText("Tour Status");
					txt_Status_Value.setText("In-Progress");
					txt_Status_Value.startAnimation(anim);
				} else {
					txt_Status_Dashboard.setText("Tour Status");
					txt_Status_Value.setTextColor(Color.YELLOW);
					txt_Status_Value.setText("Engaged Running");
				}
			}
		} else {
			// Not Started: the decision now rests on the local table that pushToDB filled.
			int count = db.getTotalTourCount();
			if (count > 0) {
				// IF STARTED - SCH Tour
				if (db.isSCHTourStatusExists("InProgess") == true) {
					// User Same as Login
					if (inProgress_UserID.equalsIgnoreCase(str_userid)) {
						gts_editor.putString("user", "Same").commit();
						gts_editor.putString("usersamerother", "Same").commit();
					} else {
						gts_editor.putString("user", "Other").commit();
						gts_editor.putString("usersamerother", "Other").commit();
					}
					str_User = gts_prefs.getString("user", "Other");

					if (str_User.equalsIgnoreCase("Same")) {
						Animation anim = new AlphaAnimation(0.0f, 1.0f);
						anim.setDuration(100); // You can manage the blinking time with this parameter
						anim.setStartOffset(20);
						anim.setRepeatMode(Animation.REVERSE);
						anim.setRepeatCount(Animation.INFINITE);
						txt_Status_Dashboard.setText("Tour Status");
						txt_Status_Value.setText("In-Progress");
						txt_Status_Value.startAnimation(anim);
					} else {
						txt_Status_Dashboard.setText("Tour Status");
						txt_Status_Value.setTextColor(Color.YELLOW);
						txt_Status_Value.setText("Engaged Running");
					}
				} else {
					// IF PENDING SCH Tours
					if (db.isSCHTourStatusExists("Pending") == true) {
						c = db.getSCHTourStatusPendingROW("Pending");
						if (c != null && c.moveToFirst()) {
							// Column 3 of the pending row is read as the tour time and shown
							// exactly as stored.
							String str_NextTour_time = c.getString(3);

							// COMPARE THE CURRENT_TIME AND NEXT_TOUR TIME WHETHER TOUR TIME IS MISSED OR NOT
							boolean flag = checktimings(str_NextTour_time);
							// TOUR MISSED
							if (flag) {
								txt_Status_Dashboard.setText("Next Tour");
								txt_Status_Value.setTextColor(Color.RED);
								txt_Status_Value.setText("" + str_NextTour_time);
							} else {
								txt_Status_Dashboard.setText("Next Tour");
								txt_Status_Value.setText("" + str_NextTour_time);
							}
						} else {
							txt_Status_Dashboard.setText("Tour Status");
							txt_Status_Value.setText("No Schedules");
						}
						// The cursor is closed whether or not it had a row.
						if (c != null) {
							c.close();
						}
					} else {
						txt_Status_Dashboard.setText("Tour Status");
						txt_Status_Value.setText("No Schedules");
					}
				}
			} else {
				txt_Status_Dashboard.setText("Tour Status");
				txt_Status_Value.setText("No Schedules");
			}
		}
	}

	/**
	 * Checking the Current date timings with next tour timings
	 */

	private boolean checktimings(String schTime) {
		boolean result = false;
		// "hh.mm aa" is a 12-hour pattern with a dot separator and AM/PM. The current time is
		// formatted and then parsed back, so both dates carry only hour and minute on the same
		// base day. For example, "09.30 AM" against a current "10.15 AM" gives before() true, so
		// the tour counts as missed.
		SimpleDateFormat sdf = new SimpleDateFormat("hh.mm aa");
		String currentTime = sdf.format(new Date());

		Date date1;
		try {
			date1 = sdf.parse(schTime);
			Date date2 = sdf.parse(currentTime);

			if (date1.before(date2)) {
				result = true;
			} else {
				result = false;
			}
		} catch (ParseException e) {
			// An unparseable time leaves result false, so the tour is shown as not missed.
			e.printStackTrace();
		}
		return result;
	}

}
