/*
 * Lets the user replace their personal email. The button copies the typed text into newEmail and
 * asks for confirmation, and on Yes a form POST sends the stored USERID and the new address. A
 * "success" reply removes USERID from the default preferences, stores the address under EMAIL and
 * shows a dialog that can only be left by opening LoginActivity. Any other reply shows a toast.
 * Volley failures only hide the progress bar and log.
 */
package com.dalvavik.aptdlearninghub.ui.fragments;

import android.app.AlertDialog;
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

public class ChangeEmailFragment extends BaseFragment implements Response.ErrorListener {

    Menu mMenu;
    /**
     * Written on each button tap and read later by createDialog, which stores it once the server
     * accepts the change.
     */
    String newEmail = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.fragment_change_email, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        EditText emailET = view.findViewById(R.id.changeEmailET1);
        Button doneBT = view.findViewById(R.id.changeEmailBt1);

        doneBT.setOnClickListener(v -> {
            newEmail = emailET.getText().toString();
            showConfirmChangeDialog(newEmail);
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The menu is kept in mMenu, and the same six host items are hidden on this screen.
        mMenu = menu;

        mMenu.findItem(R.id.action_add).setVisible(false);
        mMenu.findItem(R.id.action_search).setVisible(false);
        mMenu.findItem(R.id.action_like).setVisible(false);
        mMenu.findItem(R.id.action_unlike).setVisible(false);
        mMenu.findItem(R.id.action_done).setVisible(false);
        mMenu.findItem(R.id.action_reload).setVisible(false);
    }

    /**
     * The parameter shadows the field. The dialog text and the request use the value passed in,
     * which the click handler has just copied into the field.
     */
    private void showConfirmChangeDialog(String newEmail) {
        // change email begin
        AlertDialog.Builder confirmBuilder = new AlertDialog.Builder(getActivity());

        confirmBuilder.setTitle("Change Personal Email");
        confirmBuilder.setMessage("Confirm change email to " + newEmail + "?");
        confirmBuilder.setNegativeButton("Cancel",
                (confirmDialog, which) -> confirmDialog.dismiss());
        confirmBuilder.setPositiveButton("Yes",
                (confirmDialog, which) -> {
                    updateEmail(newEmail);
                    confirmDialog.dismiss();
                });

        AlertDialog confirmDialog = confirmBuilder.create();
        confirmDialog.show();
        // change email end
    }

    private void updateEmail(String newEmail) {
        if (getActivity() != null) {
            ((MainActivity) getActivity()).showProgressBar(getView(), true);
        }
        // Requires USERID to hold a decimal integer string, which the parse writes out again, so a
        // stored "007" is sent as "7". It is computed before the request is built so the anonymous
        // request captures the value.
        String userID = String.valueOf(Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("USERID", null)));
        StringRequest updateEmailRequest = new StringRequest(Request.Method.POST, "https://www.backend-one.example/api/profile/changePEmail", updateEmailListener, this) {
            // Volley sends these pairs as a form-encoded POST body.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("userid", userID);
                params.put("p_email", newEmail);
                return params;
            }
        };

        AppSingleton.getInstance(getActivity()).addToRequestQueue(updateEmailRequest);
    }

    /**
     * A separate listener object is needed because the fragment itself implements only the error
     * listener.
     */
    private Response.Listener<String> updateEmailListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            // Returns early when detached, because the cast and the toasts below need the
            // activity.
            if (getActivity() == null) return;
            ((MainActivity) getActivity()).showProgressBar(getView(), false);

            Log.i(VOLLEY_TAG, "ChangeEmailFragment: Response: " + response);
            try {
                JSONObject rootObject = new JSONObject(response);
                // With no "result", the value "No Result" is used. The else branch toasts the
                // message or, if that is empty, the result, so {"result":"fail"} shows "fail".
                String result = rootObject.optString("result", "No Result");

                if (result.equalsIgnoreCase("success")) { // create dialog
                    String message = rootObject.optString("message", "");
                    createDialog(message);
                }
                else {
                    String error = rootObject.optString("message", "");
                    Toast.makeText(getActivity(), error.isEmpty() ? result : error, Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                // A reply that is not a JSON object shows the failed_retrieval string.
                e.printStackTrace();
                Toast.makeText(getActivity(), R.string.failed_retrieval, Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    public void onErrorResponse(VolleyError error) {
        // Only the progress bar and the log react here, so the user sees no toast for a network
        // failure.
        if (getActivity() != null) ((MainActivity) getActivity()).showProgressBar(getView(), false);
        try {
            Log.e(VOLLEY_TAG, "ERROR: " + error.getMessage());
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

    }

    void createDialog(String emailResult) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
        // A null value removes USERID, so the stored user id is gone before the user logs in
        // again; EMAIL takes the new address from the field.
        editor.putString("USERID", null).apply();
        editor.putString("EMAIL", newEmail).apply();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(emailResult);
        String message = getString(R.string.relogin);
        String openApp = getString(R.string.open_sign);
        builder.setMessage(message);
        // The dialog cannot be cancelled, so the positive button is the only way out: it opens
        // LoginActivity and finishes the host.
        builder.setCancelable(false);
        builder.setPositiveButton(
                openApp,
                (dialog, id) -> {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                    getActivity().finish();
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

}
