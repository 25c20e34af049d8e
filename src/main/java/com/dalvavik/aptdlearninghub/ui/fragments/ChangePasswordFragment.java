/*
 * Lets a signed-in user change their password. A tap on the button checks that the new and confirm
 * fields match and then asks for confirmation in a dialog. Only Yes sends a form POST with the
 * stored user id and both passwords through the shared request queue. The progress bar shows when
 * the request starts and is hidden on both the reply and the error path. A success reply clears
 * the stored user id and opens a dialog whose only way out leads to the login screen; any other
 * reply shows its message as a toast.
 */
package com.dalvavik.aptdlearninghub.ui.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dalvavik.aptdlearninghub.R;
import com.dalvavik.aptdlearninghub.ui.activities.LoginActivity;
import com.dalvavik.aptdlearninghub.ui.activities.MainActivity;
import com.dalvavik.aptdlearninghub.util.AppSingleton;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own error listener for the password request, while replies go to
 * updatePasswordListener.
 */
public class ChangePasswordFragment extends BaseFragment implements Response.ErrorListener {
    /**
     * Handles the server reply. The progress bar is hidden first, so it clears whatever the reply
     * holds. A reply that comes after the screen has gone is dropped.
     */
    private Response.Listener<String> updatePasswordListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            if (getActivity() == null) return;
            ((MainActivity)getActivity()).showProgressBar(getView(),false);
            Log.i("VOLLEY","changePasswordFragment: Response: "+response);
            try {
                JSONObject json = new JSONObject(response);
                // A reply with no result field gives "No Result". That fails the success test and
                // falls through to the toast branch.
                String result = json.optString("result", "No Result");
                if (result.equalsIgnoreCase("success")) {
                    String message = json.optString("message", "");
                    // The server's success message becomes the dialog title, not its body.
                    createDialog(message);
                } else {
                    String message = json.optString("message", "");
                    Toast.makeText(getActivity(),message,Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // Reply text that is not a JSON object lands here and shows a generic failure
                // toast instead of the server's message.
                Toast.makeText(getActivity(), R.string.failed_retrieval, Toast.LENGTH_SHORT).show();
            }
        }
    };

    Menu mMenu;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Without this, onCreateOptionsMenu is not called for this fragment and the toolbar
        // actions stay as the host left them.
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.fragment_change_password, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final EditText oldPasswordET = view.findViewById(R.id.changePassET1);
        final EditText newPasswordET = view.findViewById(R.id.changePassET2);
        final EditText confirmPasswordET = view.findViewById(R.id.changePassET3);
        Button changePassBT = view.findViewById(R.id.changePassBt1);
        changePassBT.setOnClickListener((v) -> {
            // Only the new and confirm fields are compared; the old password is passed on as
            // typed. Two empty new fields count as matching.
            if (confirmPasswordET.getText().toString().equals(newPasswordET.getText().toString())) {
                showConfirmChangeDialog(oldPasswordET.getText().toString(), newPasswordET.getText().toString());
            } else {
                // The error appears on the confirm field and nothing is sent.
                confirmPasswordET.setError("Password must be the same");
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        mMenu = menu;
        // All six listed actions are hidden, so this screen shows none of them.
        mMenu.findItem(R.id.action_add).setVisible(false);
        mMenu.findItem(R.id.action_search).setVisible(false);
        mMenu.findItem(R.id.action_like).setVisible(false);
        mMenu.findItem(R.id.action_unlike).setVisible(false);
        mMenu.findItem(R.id.action_done).setVisible(false);
        mMenu.findItem(R.id.action_reload).setVisible(false);
    }

    private void showConfirmChangeDialog(String oldPassword, String newPassword) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Change Password");
        builder.setMessage("Confirm change password?");
        builder.setNegativeButton("Cancel", (DialogInterface di, int i) -> di.dismiss());
        // Only Yes starts the request. Cancel just closes the dialog, and the fields keep their
        // text.
        builder.setPositiveButton("Yes", (DialogInterface di, int i) -> {
            changePassword(oldPassword, newPassword);
            di.dismiss();
        });
        builder.create().show();
    }

    private void changePassword(String oldPassword, String newPassword) {
        if (getActivity() != null) {
            ((MainActivity)getActivity()).showProgressBar(getView(),true);
        }
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        String userIDS = pref.getString("USERID", null);
        // The stored id goes through Integer.parseInt and back to text, so "007" is sent as "7". A
        // non-numeric value throws NumberFormatException before any request is built.
        String userID = String.valueOf(Integer.parseInt(userIDS));
        StringRequest strReq = new StringRequest(Request.Method.POST, "https://www.study-portal.example/api/profile/changePassword", updatePasswordListener, this) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("userid", userID);
                params.put("old_password", oldPassword);
                params.put("new_password", newPassword);
                return params;
            }
        };
        // The reply arrives on updatePasswordListener and a failure on onErrorResponse below.
        AppSingleton.getInstance(getActivity()).addToRequestQueue(strReq);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // A failure only resets the progress bar; the user gets no message.
        if (getActivity() != null) {
            ((MainActivity)getActivity()).showProgressBar(getView(),false);
        }
        try {
            Log.e("VOLLEY", "ERROR: " + error.getMessage());
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writing null for USERID removes the key, and this happens before the dialog shows, so the id
     * is gone even if the app closes with the dialog still up. The dialog cannot be cancelled, so
     * its button, which opens LoginActivity and finishes the hosting activity, is the only way
     * out.
     */
    void createDialog(String title) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        SharedPreferences.Editor edit = pref.edit();
        edit.putString("USERID", null);
        edit.apply();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title);
        String message = getString(R.string.relogin);
        String button = getString(R.string.open_sign);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton(button, (DialogInterface dialog, int which) -> {
            startActivity(new Intent(getActivity(), LoginActivity.class));
            getActivity().finish();
        });
        builder.create().show();
    }
}
