/*
 * Checks the saved preferences for a stored user id first and skips the form if one exists.
 * Otherwise it validates the two fields, posts them as JSON through the shared Volley queue, and
 * handles the reply in onResponse or onErrorResponse, both implemented by the activity itself. On
 * success it saves USERID, EMAIL and IMAGE to the default SharedPreferences and opens
 * MainActivity, finishing itself.
 */
package com.dalvavik.aptdlearninghub.ui.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.dalvavik.aptdlearninghub.R;
import com.dalvavik.aptdlearninghub.util.AppSingleton;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sign-in with the personal email and password; a stored USERID goes straight to MainActivity.
 */
public class LoginActivity extends AppCompatActivity
        implements Response.Listener<JSONObject>, Response.ErrorListener {

    private static final String loginURL = "https://www.study-portal.example/public/api/login";

    private EditText loginET1;
    private EditText loginET2;
    private Button loginBt1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Returns before setContentView, so none of the view fields are set on this path; nothing
        // below may run here.
        if (preferences.getString("USERID", null) != null) {
            openMain();
            return;
        }
        setContentView(R.layout.activity_login);
        loginET1 = findViewById(R.id.loginET1);
        loginET2 = findViewById(R.id.loginET2);
        loginBt1 = findViewById(R.id.loginBt1);
        // Prefills the email saved by the last successful sign-in, or leaves the field empty when
        // none is stored.
        loginET1.setText(preferences.getString("EMAIL", ""));

        loginBt1.setOnClickListener((View v) -> {
            // Email is checked first, so with both fields empty only the email field shows an
            // error.
            if (TextUtils.isEmpty(loginET1.getText())) {
                loginET1.setError(getString(R.string.enter_email));
            } else if (TextUtils.isEmpty(loginET2.getText())) {
                loginET2.setError(getString(R.string.enter_password));
            } else {
                // Disabled so repeated taps cannot queue duplicate requests. Both callbacks
                // re-enable it, on success or failure.
                loginBt1.setEnabled(false);
                doRequestTask();
            }
        });
        findViewById(R.id.loginTV1).setOnClickListener((View v) ->
                startActivity(new Intent(this, FirstLoginActivity.class)));
        findViewById(R.id.loginTV2).setOnClickListener((View v) ->
                startActivity(new Intent(this, ResetPasswordActivity.class)));
    }

    private void doRequestTask() {
        // Keys p_email and password form the request body. JSONObject.put only throws for a null
        // key or a non-finite number, neither of which occurs here.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("p_email", loginET1.getText().toString());
            jsonObject.put("password", loginET2.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The activity is both the success and the error listener, so exactly one of onResponse or
        // onErrorResponse runs for the request.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, loginURL, jsonObject, this, this);
        // Sent through the app-wide queue from AppSingleton, not a queue created per request.
        AppSingleton.getInstance(this).addToRequestQueue(request);
    }

    @Override
    public void onResponse(JSONObject response) {
        // Re-enabled before parsing, so the button works again whether or not sign-in succeeds.
        loginBt1.setEnabled(true);
        // optJSONObject returns null when data is missing or not an object, which the check below
        // treats as a failure.
        JSONObject data = response.optJSONObject("data");
        // The result must equal success, ignoring case, and data must be present; any other reply
        // falls through to the message toast.
        if (response.optString("result").equalsIgnoreCase("success") && data != null) {
            // USERID is saved as the text of data.userid, so 42 becomes "42". A missing userid
            // gives optInt's default 0, stored as "0", which is not null and so skips the form on
            // the next start. IMAGE joins the reply's url prefix with data.image, for example a
            // base ending in a slash plus a.png.
            PreferenceManager.getDefaultSharedPreferences(this).edit()
                    .putString("USERID", String.valueOf(data.optInt("userid")))
                    .putString("EMAIL", loginET1.getText().toString())
                    .putString("IMAGE", response.optString("url") + data.optString("image"))
                    .apply();
            openMain();
        } else {
            // optString gives an empty string when there is no message, so the toast may be blank.
            Toast.makeText(this, response.optString("message"), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Log.i("VOLLEY", "error: " + error.getMessage());
        // Re-enables the button so the user can retry after a network or server error.
        loginBt1.setEnabled(true);
        Toast.makeText(this, R.string.failed_retrieval, Toast.LENGTH_SHORT).show();
    }

    /**
     * finish removes this screen, so Back from MainActivity does not return to the form.
     */
    private void openMain() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
