/*
 * First step of a password reset: the user enters an email and taps the button, which sends it to
 * the server. The click disables the button and the field, then posts {"p_email": text} as JSON
 * through the shared AppSingleton request queue, with this fragment as both the success and the
 * error listener. Both callbacks re-enable the controls. A "success" result stores the email in
 * ResetPasswordActivity and moves its pager resetVP1 to page 1; any other result shows the
 * server's message, and a network error shows the error text.
 */
package com.dalvavik.aptdlearninghub.ui.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.dalvavik.aptdlearninghub.R;
import com.dalvavik.aptdlearninghub.ui.activities.ResetPasswordActivity;
import com.dalvavik.aptdlearninghub.util.AppSingleton;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPasswordFragment1 extends BaseFragment implements Response.ErrorListener, Response.Listener<JSONObject> {

    private EditText reset1ET1;
    private Button reset1Bt1;

    private String url = "https://www.app-backend.example/public/api/requestreset";

    // Required empty public constructor
    public ResetPasswordFragment1() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_reset_1, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);

        reset1Bt1 = view.findViewById(R.id.reset1Bt1);
        reset1ET1 = view.findViewById(R.id.reset1ET1);

        // Disabling both controls stops a second request while one is pending and keeps the sent
        // email unchanged until the reply arrives.
        reset1Bt1.setOnClickListener(v -> {
            reset1Bt1.setEnabled(false);
            reset1ET1.setEnabled(false);
            doRequestTask(url);
        });
    }

    private void doRequestTask(String url) {

        JSONObject jsonObject = new JSONObject();

        try {
            // put throws JSONException only for a null key or a non-finite number, neither of
            // which happens here.
            jsonObject.put("p_email", reset1ET1.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Passing this twice routes the reply to onResponse and failures to onErrorResponse.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                url, jsonObject, this, this);

        AppSingleton.getInstance(getActivity()).addToRequestQueue(jsonObjectRequest);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Log.i("VOLLEY", "error: " + error.getMessage());
        if (getActivity() != null) Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
        // Re-enabling here lets the user retry after a network failure.
        reset1Bt1.setEnabled(true);
        reset1ET1.setEnabled(true);
    }

    @Override
    public void onResponse(JSONObject response) {
        Log.i("VOLLEY", "response: " + response);
        reset1Bt1.setEnabled(true);
        reset1ET1.setEnabled(true);

        // optString returns "" for a missing key, so a reply without "result" counts as a failure,
        // and its toast shows "message" or an empty string.
        Log.i("TASK", "result: " + response.optString("result"));
        Log.i("TASK", "message: " + response.optString("message"));

        if(response.optString("result").equalsIgnoreCase("success")){
            // The field stays disabled while the request is pending, so it still holds the email
            // that was sent. It is stored in the activity because the later steps send it.
            if(getActivity() != null) {
                ((ResetPasswordActivity) getActivity()).setPersonalEmail(reset1ET1.getText().toString());
                ((ResetPasswordActivity) getActivity()).resetVP1.setCurrentItem(1);
            }
        } else if (getActivity() != null) {
            // On failure the user stays on this page with the controls enabled, so the email can
            // be corrected and sent again.
            Toast.makeText(getActivity(), response.optString("message"), Toast.LENGTH_SHORT).show();
        }
    }
}
