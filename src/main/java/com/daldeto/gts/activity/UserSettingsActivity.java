/*
 * Lets the signed-in user set a new password. Both fields are checked while typing and again on
 * submit: each must be non-blank after trimming, and they must be equal. A passing submit hides
 * the keyboard and runs a background task that sends the stored user id and the new password to
 * DownloadDOLs.updatePassword. A reply of "Success", in any letter case, clears the form; any
 * other reply, or no reply when the network is down, shows a failure toast. Home finishes the
 * activity.
 */
package com.daldeto.gts.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.daldeto.gts.R;
import com.daldeto.gts.model.NetworkTest;
import com.daldeto.gts.model.TypefaceSpan;
import com.daldeto.gts.service.DownloadDOLs;

public class UserSettingsActivity extends AppCompatActivity {
    Context context;
    private MenuItem logoutItem;
    private Button btn_Change_Password;
    private EditText input_Password, input_Repeat_Password;
    private TextInputLayout inputLayoutPassword, inputLayoutRetypePassword;

    /**
     * The new and retyped values are filled in as side effects of the two validate methods, which
     * is why validatePasswordMatch must run after both.
     */
    String str_userOldPassword, str_user_ID, str_new_password, str_retype_password;
    ProgressDialog progressdialog;

    SharedPreferences gts_prefs;
    SharedPreferences.Editor gts_editor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_user_settings);

        context = UserSettingsActivity.this;
        Toolbar toolbar = (Toolbar) findViewById(R.id.user_settings_toolbar);
        setSupportActionBar(toolbar);

        gts_prefs = context.getSharedPreferences("gts", Context.MODE_PRIVATE);
        gts_editor = gts_prefs.edit();

        SpannableString s = new SpannableString("  G T S");
        s.setSpan(new TypefaceSpan(context, "captureit.ttf"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Update the action bar title with the TypefaceSpan instance and Icon
        getSupportActionBar().setTitle(s);
        getSupportActionBar().setIcon(R.drawable.ic_security_actionbar);
        // Together with the home handling in onOptionsItemSelected, the up arrow closes this
        // screen.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        inputLayoutPassword = (TextInputLayout) findViewById(R.id.input_layout_password);
        inputLayoutRetypePassword = (TextInputLayout) findViewById(R.id.input_layout_retypepassword);
        input_Password = (EditText) findViewById(R.id.input_new_password);
        input_Repeat_Password = (EditText) findViewById(R.id.input_retype_password);
        btn_Change_Password = (Button) findViewById(R.id.btn_change_password);

        str_user_ID = gts_prefs.getString("userid", "No");
        str_userOldPassword = gts_prefs.getString("upass", "No");

        // The watchers rerun only the single-field check on each edit, so blank-field errors
        // appear and clear while typing; the match check runs only on submit.
        input_Password.addTextChangedListener(new MyTextWatcher(input_Password));
        input_Repeat_Password.addTextChangedListener(new MyTextWatcher(input_Repeat_Password));

        btn_Change_Password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitForm();
            }
        });
    }

    /**
     * Each check returns early, so only the first failing field gets its error and focus; the
     * match test runs only when both fields are non-blank.
     */
    private void submitForm() {
        if (!validatePasswordField()) {
            return;
        }
        if (!validateRetypePasswordField()) {
            return;
        }
        if (validatePasswordMatch()) {
            InputMethodManager inputManager = (InputMethodManager)
                    getSystemService(Context.INPUT_METHOD_SERVICE);

            // The keyboard is hidden before the progress dialog appears.
            inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
            WsAsyncUpdatePasswordTask updatePasswordTask = new
                    WsAsyncUpdatePasswordTask(str_user_ID, str_retype_password);
            updatePasswordTask.execute();
        }
    }

    private boolean validatePasswordField() {
        boolean bln_password;
        // Trimming means a field of only spaces counts as empty, and "  abc " is stored and later
        // sent as "abc".
        str_new_password = input_Password.getText().toString().trim();
        if (str_new_password.isEmpty()) {
            inputLayoutPassword.setError(getString(R.string.error_invalid_password));
            bln_password = false;
            requestFocus(input_Password);
        } else {
            inputLayoutPassword.setErrorEnabled(false);
            bln_password = true;
        }
        return bln_password;
    }

    private boolean validateRetypePasswordField() {
        boolean bln_retype_password;
        str_retype_password = input_Repeat_Password.getText().toString().trim();
        if (str_retype_password.isEmpty()) {
            inputLayoutRetypePassword.setError(getString(R.string.error_invalid_password));
            bln_retype_password = false;
            requestFocus(input_Repeat_Password);
        } else {
            inputLayoutRetypePassword.setErrorEnabled(false);
            bln_retype_password = true;
        }
        return bln_retype_password;
    }

    private boolean validatePasswordMatch() {
        boolean bln_match = false;
        // The comparison is exact and case-sensitive, so "Abc" and "abc" fail with the not-match
        // error on the retype field.
        if (!str_new_password.equals(str_retype_password)) {
            inputLayoutRetypePassword.setError(getString(R.string.error_password_notmatch));
            requestFocus(input_Repeat_Password);
        } else {
            inputLayoutRetypePassword.setErrorEnabled(false);
            bln_match = true;
        }
        return bln_match;
    }

    private void requestFocus(View view) {
        // The keyboard is forced visible only when the view actually takes focus.
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_password_change, menu);
        logoutItem = menu.findItem(R.id.action_logout);
        logoutItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                Intent logout_intent = new Intent(context, Login.class);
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
            case android.R.id.home:
                finish();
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
        // Back keeps the default behaviour and returns to the previous screen.
        super.onBackPressed();
    }

    /**
     * Sends the password change off the main thread, with a progress dialog shown from
     * onPreExecute until onPostExecute.
     */
    private class WsAsyncUpdatePasswordTask extends AsyncTask<Void, Void, Void> {
        String str_userID, str_retypePassword, str_updateStatus;

        public WsAsyncUpdatePasswordTask(String str_userID, String str_retypePassword) {
            this.str_userID = str_userID;
            this.str_retypePassword = str_retypePassword;
        }

        @Override
        protected void onPreExecute() {
            progressdialog = ProgressDialog.show(context, "", "Updating...");
        }

        @Override
        protected Void doInBackground(Void... params) {
            // With no network the update is skipped and str_updateStatus stays null.
            if (!NetworkTest.isNetworkAvailable(context)) {
                // Toasts must be shown from the UI thread
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), "Network Not Available",
                                Toast.LENGTH_LONG).show();
                    }
                });
            } else {
                str_updateStatus = new DownloadDOLs(context)
                        .updatePassword(str_userID, str_retypePassword);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            progressdialog.dismiss();
            // Calling equalsIgnoreCase on the literal handles a null status. A skipped update
            // gives false and the failure toast; a reply of "SUCCESS" counts as success.
            if ("Success".equalsIgnoreCase(str_updateStatus)) {
                Toast.makeText(getApplicationContext(), "Password Changed",
                        Toast.LENGTH_LONG).show();
                // Clearing the fields fires the text watchers, which flag both now-empty fields as
                // errors; the setErrorEnabled calls below must come after this to remove those
                // errors.
                input_Password.setText("");
                input_Repeat_Password.setText("");
                inputLayoutPassword.setErrorEnabled(false);
                inputLayoutRetypePassword.setErrorEnabled(false);
                requestFocus(input_Password);
            } else {
                Toast.makeText(getApplicationContext(), "Failed check password entered, Try Again",
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Ties each watcher to one field and reruns that field's blank check after every change; the
     * other two callbacks do nothing.
     */
    private class MyTextWatcher implements TextWatcher {
        private View view;

        private MyTextWatcher(View view) {
            this.view = view;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            switch (view.getId()) {
                case R.id.input_new_password:
                    validatePasswordField();
                    break;
                case R.id.input_retype_password:
                    validateRetypePasswordField();
                    break;
            }
        }
    }
}
