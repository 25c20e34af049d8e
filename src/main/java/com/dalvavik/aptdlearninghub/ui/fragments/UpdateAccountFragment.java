/*
 * Form inside FirstLoginActivity that sets a personal email and a new password for the account
 * named by the activity's company email. The button handler validates the fields, disables itself
 * and posts a JSON body. This fragment handles both the reply and the error, and re-enables the
 * button in each. On success it opens LoginActivity and finishes the hosting activity; otherwise
 * the server's message is shown in a toast.
 */
package com.dalvavik.aptdlearninghub.ui.fragments;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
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
import com.dalvavik.aptdlearninghub.ui.activities.LoginActivity;
import com.dalvavik.aptdlearninghub.util.AppSingleton;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateAccountFragment extends BaseFragment implements Response.ErrorListener,Response.Listener<JSONObject>{

    /**
     * From the request body: ET1 is the new password, ET2 the personal email and ET3 the password
     * confirmation.
     */
    private EditText updateET1, updateET2, updateET3;
    private Button updateBt1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_update_account,container,false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        updateBt1 = view.findViewById(R.id.updateBt1);
        updateET1 = view.findViewById(R.id.updateET1);
        updateET2 = view.findViewById(R.id.updateET2);
        updateET3 = view.findViewById(R.id.updateET3);
        updateBt1.setOnClickListener(v -> {
            if (getActivity() != null) {
                // The checks run in order: the email must differ exactly from the company email
                // (case counts), the password must have at least 6 characters, and the
                // confirmation must equal it. The first check that fails marks its field and
                // stops; e.g. "abc12" fails on length.
                if(!updateET2.getText().toString().equals(((FirstLoginActivity) getActivity()).getUserCompanyEmail())) {
                    if(updateET1.getText().toString().length() >= 6){
                        if(updateET3.getText().toString().equals(updateET1.getText().toString())) {
                            // Disabled to stop repeat posts; onResponse and onErrorResponse
                            // re-enable it.
                            updateBt1.setEnabled(false);
                            String url = "https://www.portal.example/public/api" + "/" + "updateProfile";
                            doRequestTask(url);
                        }
                        else {
                            updateET3.setError("The password here is different than the one above");
                        }

                    }
                    else{
                        updateET1.setError("Password must not be less than 6 characters");
                    }
                }
                else {
                    updateET2.setError("Email address must be different than company email address");
                }
            }
        });
        // Both password fields are masked, with the typeface set back to the default.
        updateET1.setTypeface(Typeface.DEFAULT);
        updateET1.setTransformationMethod(new PasswordTransformationMethod());
        updateET3.setTypeface(Typeface.DEFAULT);
        updateET3.setTransformationMethod(new PasswordTransformationMethod());

    }
    private void doRequestTask(String actualUrl) {
        JSONObject params = new JSONObject();
        try {
            if(getActivity() != null) {
                // c_email is left out of the body when no activity is attached.
                params.put("c_email", ((FirstLoginActivity) getActivity()).getUserCompanyEmail());
            }
            params.put("p_email", updateET2.getText().toString());
            params.put("password", updateET1.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(
                                             Request.Method.POST,
                                             actualUrl,
                                             params,
                                             this,
                                             this);
        AppSingleton.getInstance(getActivity()).addToRequestQueue(jsObjRequest);
    }
    @Override
    public void onResponse(JSONObject response) {
        Log.i("VOLLEY","response: " + response);
        // Re-enabled for any reply, before the result is checked.
        updateBt1.setEnabled(true);
        Log.i("TASK", "result: " + response.optString("result"));
        Log.i("TASK", "message: " + response.optString("message"));
        if (response.optString("result").equalsIgnoreCase("success")) {
            if(getActivity() != null) {
                // Finishing the first-login activity after starting login means back does not
                // return to this form.
                startActivity(new Intent(getActivity(),LoginActivity.class));
                getActivity().finish();
            }
        }
        else if (getActivity() != null) {
            Toast.makeText(getActivity(), response.optString("message"), Toast.LENGTH_SHORT).show();
        }
    }
    @Override
    public void onErrorResponse(VolleyError error) {
        Log.i("VOLLEY", "error: " + error.getMessage());
        // The toast needs an attached activity, but the button is re-enabled either way.
        if (getActivity() != null) Toast.makeText(getActivity(),error.getMessage(), Toast.LENGTH_SHORT).show();
        updateBt1.setEnabled(true);
    }
}
