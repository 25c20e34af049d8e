/*
 * Checks the email address entered at first login. The button sends the address as c_email in a
 * JSON POST and disables the field and button until the reply or error comes back. On a success
 * result the host FirstLoginActivity stores the email and its pager moves to the second page.
 * Otherwise the reply's message, or the error's message, is shown as a toast.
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

/**
 * Serves as both the reply and the error listener for its single request.
 */
public class FirstTimeLoginFragment extends BaseFragment implements Response.ErrorListener, Response.Listener<JSONObject> {
    private Button firstBt1;
    private EditText firstET1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_first_time_login, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        firstBt1 = view.findViewById(R.id.firstBt1);
        firstET1 = view.findViewById(R.id.firstET1);
        firstBt1.setOnClickListener((View v) -> {
            // Both stay disabled until a reply or an error arrives, so one tap sends one request
            // and the email cannot change while it is checked.
            firstBt1.setEnabled(false);
            firstET1.setEnabled(false);
            doRequestTask("https://www.study-portal.example/public/api/verifyEmail");
        });
    }

    private void doRequestTask(String url) {
        JSONObject jsonObject = new JSONObject();
        try {
            // The text is read after the field was disabled, so the body holds the address exactly
            // as it was at the tap.
            jsonObject.put("c_email", firstET1.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest jsObjRequest = new JsonObjectRequest
                (Request.Method.POST, url, jsonObject, this, this);
        AppSingleton.getInstance(getActivity()).addToRequestQueue(jsObjRequest);
    }

    @Override
    public void onResponse(JSONObject response) {
        Log.i("VOLLEY", "response: " + response);
        // Re-enabled first, so the form works again whichever branch follows.
        firstET1.setEnabled(true);
        firstBt1.setEnabled(true);
        Log.i("TASK", "result: " + response.optString("result"));
        Log.i("TASK", "message: " + response.optString("message"));
        // A missing result gives an empty string, which counts as failure and shows the message
        // toast.
        if (response.optString("result").equalsIgnoreCase("success")) {
            // The host must be FirstLoginActivity. The field was disabled while the request was
            // pending, so its text is the email that was sent.
            if (getActivity() != null) {
                ((FirstLoginActivity) getActivity()).setUserCompanyEmail(firstET1.getText().toString());
                ((FirstLoginActivity) getActivity()).firstVP1.setCurrentItem(1);
            }
        } else if (getActivity() != null) {
            Toast.makeText(getActivity(), response.optString("message"), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Log.i("VOLLEY", "error: " + error.getMessage());
        if (getActivity() != null) Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
        firstET1.setEnabled(true);
        // Unlocks the form after a failure so the address can be edited and sent again.
        firstBt1.setEnabled(true);
    }
}
