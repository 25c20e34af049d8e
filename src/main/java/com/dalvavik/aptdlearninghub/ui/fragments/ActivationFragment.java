/*
 * Collects an activation code and posts it as a JSON body to a verification endpoint, together
 * with the company email read from the hosting FirstLoginActivity. The fragment is both the
 * success and the error listener, so the reply arrives in onResponse or onErrorResponse. The
 * button stays disabled from the click until either callback runs, which keeps one request pending
 * at a time. A "success" result moves the host's pager forward, and any other result shows the
 * server message as a toast.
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
import com.dalvavik.aptdlearninghub.ui.activities.FirstLoginActivity;
import com.dalvavik.aptdlearninghub.util.AppSingleton;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivationFragment extends BaseFragment
        implements Response.ErrorListener, Response.Listener<JSONObject> {

    private Button activateBt1;
    private EditText activateET1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_activation, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        activateBt1 = view.findViewById(R.id.activateBt1);
        activateET1 = view.findViewById(R.id.activateET1);

        activateBt1.setOnClickListener(v -> {
            // Disabled before sending, and both callbacks enable it again, so a second tap cannot
            // queue a duplicate request.
            activateBt1.setEnabled(false);
            doRequestTask("https://www.backend-one.example/public/api/verifyCode");
        });
    }

    private void doRequestTask(String url) {
        JSONObject jsonObject = new JSONObject();

        try {
            // When the fragment is detached, the body carries only "code" and has no "c_email".
            if (getActivity() != null)
                jsonObject.put("c_email", ((FirstLoginActivity) getActivity()).getUserCompanyEmail());
            jsonObject.put("code", activateET1.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Passing this twice sends the parsed JSON reply to onResponse and failures to
        // onErrorResponse.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, jsonObject, this, this);
        AppSingleton.getInstance(getActivity()).addToRequestQueue(request);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Log.i("VOLLEY", "error: " + error.getMessage());
        if (getActivity() != null) Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
        activateBt1.setEnabled(true);
    }

    @Override
    public void onResponse(JSONObject response) {
        Log.i("VOLLEY", "response: " + response);
        activateBt1.setEnabled(true);

        // optString yields an empty string when "result" is absent, so such a reply takes the else
        // branch and toasts the message.
        String result = response.optString("result");
        Log.i("TASK", "result: " + result);
        String message = response.optString("message");
        Log.i("TASK", "message: " + message);

        if (result.equalsIgnoreCase("success")) {
            // Moves the host's pager straight to item index 2.
            if (getActivity() != null) ((FirstLoginActivity) getActivity()).firstVP1.setCurrentItem(2);
        }
        else if (getActivity() != null)
            Toast.makeText(getActivity(), response.optString("message"), Toast.LENGTH_SHORT).show();
    }
}
