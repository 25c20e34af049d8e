/*
 * Second password reset step: it sends the code the user entered, together with the email stored
 * in ResetPasswordActivity by the first step. A click disables only the button and posts
 * {"p_email", "code"} as JSON through the AppSingleton queue, with this fragment handling both
 * outcomes. The button is re-enabled on any reply or error. A case-insensitive "success" result
 * moves the pager resetVP1 to index 2, the third page. Any other result shows the server's
 * "message" as a toast.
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

public class ResetPasswordFragment2 extends BaseFragment implements Response.ErrorListener, Response.Listener<JSONObject> {

    private EditText reset2ET1;
    private Button reset2Bt1;

    private String url = "https://www.app-backend.example/public/api/confirmreset";

    // Required empty public constructor
    public ResetPasswordFragment2() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_reset_2, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);

        reset2Bt1 = view.findViewById(R.id.reset2Bt1);
        reset2ET1 = view.findViewById(R.id.reset2ET1);

        reset2Bt1.setOnClickListener(v -> {
            // Only the button is disabled, so the code field stays editable while the request is
            // pending; the body reads the field's text at click time.
            reset2Bt1.setEnabled(false);
            doRequestTask(url);
        });
    }

    private void doRequestTask(String url) {

        JSONObject jsonObject = new JSONObject();

        try {
            if(getActivity() != null) {
                // The email comes from the activity rather than a field on this page. It is set
                // only by the first step's success handler, so this page depends on that step
                // having run.
                jsonObject.put("p_email", ((ResetPasswordActivity) getActivity()).getPersonalEmail());
            }
            // The code is sent as the raw field text, with no trimming or format check here.
            jsonObject.put("code", reset2ET1.getText().toString());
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
        // error.getMessage() can be null, in which case the log line reads "error: null".
        if (getActivity() != null) Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
        reset2Bt1.setEnabled(true);
    }

    @Override
    public void onResponse(JSONObject response) {
        Log.i("VOLLEY", "response: " + response);
        reset2Bt1.setEnabled(true);

        Log.i("TASK", "result: " + response.optString("result"));
        Log.i("TASK", "message: " + response.optString("message"));

        // The comparison ignores case, so "SUCCESS" also advances the pager; a missing "result"
        // yields "" and fails.
        if(response.optString("result").equalsIgnoreCase("success")){
            if(getActivity() != null) {
                ((ResetPasswordActivity) getActivity()).resetVP1.setCurrentItem(2);
            }
        } else if (getActivity() != null) {
            Toast.makeText(getActivity(), response.optString("message"), Toast.LENGTH_SHORT).show();
        }
    }
}
