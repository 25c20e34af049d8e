/*
 * Final password reset step: it checks that the two password fields match and then sends the new
 * password with the stored email. The check uses String.equals, which is case-sensitive and does
 * no trimming, and a mismatch puts an error on the second field without sending anything. On a
 * match, the button is disabled and {"p_email", "password"} is posted through the AppSingleton
 * queue. A "success" result starts LoginActivity and finishes the reset activity. Otherwise the
 * server's message appears as a toast and the button is re-enabled.
 */
package com.dalvavik.aptdlearninghub.ui.fragments;

import android.content.Intent;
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
import com.dalvavik.aptdlearninghub.ui.activities.LoginActivity;
import com.dalvavik.aptdlearninghub.ui.activities.ResetPasswordActivity;
import com.dalvavik.aptdlearninghub.util.AppSingleton;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPasswordFragment3 extends BaseFragment implements Response.ErrorListener, Response.Listener<JSONObject> {

    private EditText reset3ET1, reset3ET2;
    private Button reset3Bt1;

    private String url = "https://www.app-backend.example/public/api/changepassword";

    // Required empty public constructor
    public ResetPasswordFragment3() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_reset_3, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);

        reset3Bt1 = view.findViewById(R.id.reset3Bt1);
        reset3ET1 = view.findViewById(R.id.reset3ET1);
        reset3ET2 = view.findViewById(R.id.reset3ET2);

        reset3Bt1.setOnClickListener(v -> {

            // For example, "abc" and "abc " differ because of the trailing space, so the request
            // is not sent.
            if(reset3ET2.getText().toString().equals(reset3ET1.getText().toString())){
                reset3Bt1.setEnabled(false);
                doRequestTask(url);
            } else {
                // The error shows on the confirmation field only; the button stays enabled, so the
                // user can edit and tap again.
                reset3ET2.setError("The password here is different than the one above");
            }
        });
    }

    private void doRequestTask(String url) {
        // Logs the stored email before the body is built.
        Log.i("CHECK", "p_email: " + ((ResetPasswordActivity) getActivity()).getPersonalEmail());
        JSONObject jsonObject = new JSONObject();

        try {
            if(getActivity() != null){
                // As in the second step, the email comes from ResetPasswordActivity, where the
                // first step stored it.
                jsonObject.put("p_email", ((ResetPasswordActivity) getActivity()).getPersonalEmail());
            }
            // Only the first field is sent; the click handler has already required the second to
            // equal it.
            jsonObject.put("password", reset3ET1.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST,
                url, jsonObject, this, this);

        AppSingleton.getInstance(getActivity()).addToRequestQueue(jsonObjectRequest);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Log.i("VOLLEY", "error: " + error.getMessage());
        if (getActivity() != null) Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
        // Re-enabling the button lets the same passwords be sent again after a network error.
        reset3Bt1.setEnabled(true);
    }

    @Override
    public void onResponse(JSONObject response) {
        Log.i("VOLLEY", "response: " + response);
        reset3Bt1.setEnabled(true);

        Log.i("TASK", "result: " + response.optString("result"));
        Log.i("TASK", "message: " + response.optString("message"));

        if(response.optString("result").equalsIgnoreCase("success")){

            if(getActivity() != null) {
                // Finishing the reset activity after starting login keeps Back from returning to
                // the completed reset steps.
                startActivity(new Intent(getActivity(), LoginActivity.class));
                getActivity().finish();
            }
        } else if (getActivity() != null) {
            // On failure the fields keep their text, so the user can retry with the same or new
            // passwords.
            Toast.makeText(getActivity(), response.optString("message"), Toast.LENGTH_SHORT).show();
        }
    }
}
