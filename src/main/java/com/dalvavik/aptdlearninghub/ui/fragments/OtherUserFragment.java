/*
 * Shows one user's profile, fetched from the server, with up to four badge images. For someone
 * else's profile it offers a follow or unfollow menu action; for the user's own profile it offers
 * a photo change through cropping and upload, plus buttons to the email and password screens.
 * onCreate reads the arguments and builds two URLs, and onViewCreated binds the views and sends
 * the profile GET. onResponse fills the shared model and the views, then fetches the logged-in
 * user's followed list to choose between the like and unlike items. The follow listener, the
 * upload parameters and the followed-list check all read model's user ID, so they rely on the
 * profile response having arrived first.
 */
package com.dalvavik.aptdlearninghub.ui.fragments;

import android.app.Activity;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.util.Base64;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.dalvavik.aptdlearninghub.R;
import com.dalvavik.aptdlearninghub.model.OtherUserModel;
import com.dalvavik.aptdlearninghub.ui.activities.MainActivity;
import com.dalvavik.aptdlearninghub.util.AppSingleton;
import com.dalvavik.aptdlearninghub.util.SumiDBHelper;
import com.dalvavik.aptdlearninghub.util.VolleyMultipartRequest;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is both the success and the error listener for plain string GETs. Profile responses
 * arrive in onResponse, and errors from both the profile fetch and the followed-list fetch arrive
 * in onErrorResponse.
 */
public class OtherUserFragment extends BaseFragment implements Response.Listener<String>, Response.ErrorListener {
    private String title;
    private String actualUrl;
    private String actualFollowedUrl;
    private Button userBt1, userBt2;
    private CircleImageView userCIV1;
    private ImageView userIV2, userIV3, userIV4, userIV5;
    private TextView userTV1, userTV2, userTV3, userTV4;
    private TextSwitcher userTS2, userTS3, userTS4, userTS5, userTS6;
    private Button userIB1;
    /**
     * Set from the ISSELF argument. It decides whether the photo and account controls show and
     * whether the like item is offered.
     */
    private boolean isSelf = false;
    /**
     * Full URL of the profile picture from the last successful profile response; revertImage
     * reloads it after a failed upload.
     */
    private String originalImage;
    /**
     * Tags the gallery pick result so onActivityResult can tell it apart from the crop library's
     * request code.
     */
    private static final int REQUEST_CODE = 124;
    private String otherUserID;
    /**
     * Filled by onResponse, then read by the follow listener, the upload request and the
     * followed-list comparison.
     */
    private OtherUserModel model;
    private List<String> badgesURLList;
    /**
     * Kept so that followedUserListener, which runs asynchronously after the menu is built, can
     * switch the like and unlike items.
     */
    private Menu mMenu;

    //region ::ImageViewID
    private int[] imageViewId = {R.id.userIV2, R.id.userIV3, R.id.userIV4, R.id.userIV5};
    //endregion


    //region ::OnCreate
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, title, otherUserID and actualUrl stay null.
        if (getArguments() != null) {
            title = getArguments().getString("USERNAME");
            isSelf = getArguments().getBoolean("ISSELF", false);
            otherUserID = getArguments().getString("OTHERID");
            // For example, OTHERID "42" gives a URL ending in "/profile/42".
            actualUrl = "https://www.trainingportal.example/public/api/profile/" + otherUserID;
        }

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // This URL is keyed by the logged-in user's USERID, not by the profile being shown. If no
        // USERID is stored, string concatenation appends the text "null".
        actualFollowedUrl = "https://www.trainingportal.example/public/api/follow/trainer/"
                + preferences.getString("USERID", null);

    }
    //endregion


    //region ::On Create View
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without this call, onCreateOptionsMenu would never run for this fragment.
        setHasOptionsMenu(true);
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_other_user, container, false);
    }
    //endregion


    //region ::On View Created
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The cast assumes the host is MainActivity.
        if (getActivity() != null) ((MainActivity) getActivity()).changeTitle(title);

        // A fresh list per view creation keeps list index j matched to badge slot j, which
        // clickListener relies on.
        badgesURLList = new ArrayList<>();

        //Find Views
        userIB1 = view.findViewById(R.id.userIB1);
        userCIV1 = view.findViewById(R.id.userCIV1);
        userIV2 = view.findViewById(R.id.userIV2);
        userIV3 = view.findViewById(R.id.userIV3);
        userIV4 = view.findViewById(R.id.userIV4);
        userIV5 = view.findViewById(R.id.userIV5);
        userTV1 = view.findViewById(R.id.userTV1);
        userTV2 = view.findViewById(R.id.userTV2);
        userTV3 = view.findViewById(R.id.userTV3);
        userTV4 = view.findViewById(R.id.userTV4);
        userTS2 = view.findViewById(R.id.userTS2);
        userTS3 = view.findViewById(R.id.userTS3);
        userTS4 = view.findViewById(R.id.userTS4);
        userTS5 = view.findViewById(R.id.userTS5);
        userTS6 = view.findViewById(R.id.userTS6);
        userBt1 = view.findViewById(R.id.userBt1);
        userBt2 = view.findViewById(R.id.userBt2);

        //Setup Text Switcher


        userTS2.setFactory(textFactory);
        // Each switcher gets its child TextViews from textFactory. The factories must be in place
        // before onResponse calls setText on the switchers.
        userTS3.setFactory(textFactory);
        userTS4.setFactory(textFactory);
        userTS5.setFactory(textFactory);
        userTS6.setFactory(textFactory);


        //Check if User Profile
        if (isSelf) {
            // The photo button and the two account buttons appear only on the user's own profile.
            userIB1.setVisibility(View.VISIBLE);
            userBt1.setVisibility(View.VISIBLE);
            userBt2.setVisibility(View.VISIBLE);
        } else {
            userIB1.setVisibility(View.GONE);
            userBt1.setVisibility(View.GONE);
            userBt2.setVisibility(View.GONE);
        }

        userIB1.setOnClickListener(v -> {
            if (getContext() != null) {
                // Starting the crop with this fragment sends the result to this fragment's
                // onActivityResult under CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE. The crop is
                // fixed at 1:1 and shown as an oval to match the circular avatar.
                CropImage.activity()
                        .setAllowRotation(true)
                        .setFixAspectRatio(true)
                        .setAspectRatio(1, 1)
                        .setCropShape(CropImageView.CropShape.OVAL)
                        .start(getContext(), this);
            }
        });

        userBt1.setOnClickListener(v -> {
            // Both account buttons hand a new fragment to MainActivity.navigateTo. They are
            // visible only when isSelf is true.
            ChangeEmailFragment fragment = new ChangeEmailFragment();
            ((MainActivity) getActivity()).navigateTo(fragment, false);
        });

        userBt2.setOnClickListener(v -> {
            ChangePasswordFragment fragment = new ChangePasswordFragment();
            ((MainActivity) getActivity()).navigateTo(fragment, false);
        });

        // The model is created before the request is sent, so onResponse always has an object to
        // fill.
        model = new OtherUserModel();
        //Do request
        doRequestTask(actualUrl);
    }
    //endregion


    //region ::On Create Options Menu
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        mMenu = menu;
        // The activity's menu is shared, so items unrelated to this screen are hidden. Like is
        // offered only on other users' profiles. Unlike stays hidden until the followed list shows
        // this user is already followed.
        menu.findItem(R.id.action_add).setVisible(false);
        menu.findItem(R.id.action_search).setVisible(false);
        menu.findItem(R.id.action_like).setVisible(!isSelf);
        menu.findItem(R.id.action_unlike).setVisible(false);
        menu.findItem(R.id.action_done).setVisible(false);
        menu.findItem(R.id.action_reload).setVisible(false);
        // Both items are re-enabled here, so whatever state an earlier screen left does not carry
        // over.
        menu.findItem(R.id.action_like).setEnabled(true);
        menu.findItem(R.id.action_unlike).setEnabled(true);
    }
    //endregion


    //region ::Options Item Selected
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Both items send the same POST through followUser. The response message then decides
        // whether the local record is removed or added.
        switch (id) {
            case R.id.action_like:
                followUser();
                return true;
            case R.id.action_unlike:
                followUser();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
    //endregion


    //region ::Do Request Task
    private void doRequestTask(String url) {
        Log.i("VOLLEY", "url: " + url);
        // Passing this twice routes the result to onResponse and failures to onErrorResponse.
        StringRequest request = new StringRequest(Request.Method.GET, url, this, this);
        // All requests go through the app-wide queue held by AppSingleton.
        AppSingleton.getInstance(getActivity()).addToRequestQueue(request);
    }
    //endregion


    //region ::OnErrorResponse
    @Override
    public void onErrorResponse(VolleyError volleyError) {
        Log.i("VOLLEY", "error: " + volleyError.getMessage());
        // Hides the progress bar shown by getFollowedUserTask, since that request also reports its
        // errors here.
        if (getActivity() != null) ((MainActivity) getActivity()).showProgressBar(getView(), false);
    }
    //endregion


    //region ::OnResponse
    @Override
    public void onResponse(String response) {
        JSONObject object;
        JSONArray array;

        //region ::Get Profile
        try {
            // The progress bar is hidden before parsing starts, so it is cleared even when the
            // parsing below fails.
            if (getActivity() != null) ((MainActivity) getActivity()).showProgressBar(getView(), false);
            Log.i("VOLLEY", "response: " + response);
            object = new JSONObject(response);
            String res = object.optString("result");
            Log.i("VOLLEY", "result: " + res);
            // Any result other than "success" (case-insensitive) leaves the views empty and skips
            // both the badges and the follow check.
            if (res.equalsIgnoreCase("success")) {
                // The server returns a base URL that is prefixed to each relative image path; for
                // example "base/" plus "a.jpg" gives "base/a.jpg".
                String url = object.optString("url");
                array = object.optJSONArray("data");
                // A missing "data" array makes array null, so length() throws a
                // NullPointerException, which the catch below absorbs.
                int len = array.length();
                // Each entry overwrites model and the views, so when there are several entries the
                // last one is what remains.
                for (int i = 0; i < len; i++) {
                    JSONObject obj = array.getJSONObject(i);
                    // optInt returns 0 when "userid" is missing, so the stored ID becomes "0".
                    model.setUserID(String.valueOf(obj.optInt("userid")));
                    model.setFirstName(obj.optString("firstname"));
                    model.setLastName(obj.optString("lastname"));
                    model.setGlobalID(obj.optString("global_id"));
                    model.setOrgID(obj.optString("org_id"));
                    model.setJobLocation(obj.optString("job_loc"));
                    model.setCountry(obj.optString("country"));
                    model.setPersonalEmail(obj.optString("p_email"));
                    model.setMotto(obj.optString("motto"));
                    model.setImageURL(url + obj.optString("image"));
                    // The user counts as a trainer only when isTrainer is exactly 1; a missing
                    // value reads as 0.
                    model.setTrainer(obj.optInt("isTrainer") == 1);
                    model.setGroup(obj.optInt("group"));
                    // Saved separately so that revertImage can restore this picture after a failed
                    // upload.
                    originalImage = url + obj.optString("image");

                    Glide.with(getActivity()).load(model.getImageURL()).into(userCIV1);
                    userTV1.setVisibility(model.isTrainer() ? View.VISIBLE : View.GONE);
                    userTV2.setText(model.getFirstName());
                    userTV3.setText(model.getLastName());
                    // For example, job_loc "Plant A" and country "Spain" give "Plant A, Spain".
                    // Missing fields become empty strings, leaving just ", ".
                    String location = model.getJobLocation() + ", " + model.getCountry();
                    userTV4.setText(location);
                    userTS2.setText(model.getFirstName());
                    userTS3.setText(model.getLastName());
                    userTS4.setText(location);
                    userTS5.setText(model.getJobLocation());
                    userTS6.setText(model.getCountry());
                }

                //region ::Get Badges
                JSONArray badges = object.optJSONArray("badges");
                // imageViewId holds four slots, so only the first four badges are shown.
                // Badge j goes into slot j and into badgesURLList at index j, which clickListener
                // relies on.
                int badgesLength = badges.length();
                // If "badges" is missing, badges.length() above throws a NullPointerException. The
                // catch absorbs it, and the follow check below is skipped as well.
                for (int j = 0; j < badgesLength && j < imageViewId.length; j++) {
                    JSONObject badge = badges.getJSONObject(j);
                    String badgeURL = url + badge.optString("badges_img");
                    badgesURLList.add(badgeURL);

                    // The URL is recorded even when the view is already gone, so list indices stay
                    // aligned with slots.
                    if (getView() != null) {
                        Glide.with(getActivity()).load(badgeURL).into((ImageView) getView().findViewById(imageViewId[j]));
                        // A slot is made visible and clickable only when a badge fills it, so
                        // clickListener's get(k) always finds an entry.
                        getView().findViewById(imageViewId[j]).setVisibility(View.VISIBLE);
                        getView().findViewById(imageViewId[j]).setOnClickListener(clickListener);
                    }
                }
                //endregion

                //Check if user is in followers list; the own profile offers no follow
                if (!isSelf) getFollowedUserTask(actualFollowedUrl);
            }

        } catch (JSONException | NullPointerException e) {
            // Parse errors and null lookups are printed and dropped; any fields already set on the
            // views stay as they are.
            e.printStackTrace();
        }
        //endregion


    }
    //endregion


    //region ::Listener
    Response.Listener<JSONObject> listener = response -> {
        // If the fragment is detached, the database update, the list refresh and the toast are all
        // skipped.
        if (getActivity() == null) return;
        Log.i("VOLLEY", "response: " + response);
        Log.i("TASK", "result: " + response.optString("result"));
        Log.i("TASK", "message: " + response.optString("message"));
        SumiDBHelper helper = new SumiDBHelper(getActivity(), null, null, 0);
        // Only the message "Trainer unfollowed" (case-insensitive) removes the local record. Any
        // other message in a successful response adds model as a followed user.
        if (response.optString("message").equalsIgnoreCase("Trainer unfollowed"))
            helper.deleteSimilarUser(model);
        else helper.addToFollowedUser(model);

        // Fetching the followed list again lets its listener switch the like and unlike items to
        // match the new state.
        getFollowedUserTask(actualFollowedUrl);

        Toast.makeText(getActivity(), response.optString("message"), Toast.LENGTH_SHORT).show();
    };
    //endregion

    //region ::Error Listener
    Response.ErrorListener errorListener = error -> {
        // Hides any progress bar left showing, then shows the error text from the failed follow
        // request.
        if (getActivity() != null) ((MainActivity) getActivity()).showProgressBar(getView(), false);
        Log.i("VOLLEY", "error: " + error.getMessage());
        if (getActivity() != null) Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
    };
    //endregion


    //region ::Follow User
    private void followUser() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Precondition: USERID must hold a decimal integer, or parseInt throws a
        // NumberFormatException here.
        int userID = Integer.parseInt(preferences.getString("USERID", null));
        JSONObject object = new JSONObject();
        try {
            Log.i("VOLLEY", "trainer_id: " + otherUserID);
            Log.i("VOLLEY", "userID: " + userID);
            // The NumberFormatException that parseInt throws on a non-numeric otherUserID is not a
            // JSONException, so this catch does not handle it.
            object.put("trainer_id", Integer.parseInt(otherUserID));
            object.put("user_id", userID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The body looks like {"trainer_id":42,"user_id":7}. The outcome reaches listener or
        // errorListener.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://www.trainingportal.example/public/api/follow/trainer", object, listener, errorListener);
        AppSingleton.getInstance(getActivity()).addToRequestQueue(request);
    }
    //endregion


    //region ::View Switcher View Factory Interface
    ViewSwitcher.ViewFactory textFactory = new ViewSwitcher.ViewFactory() {
        @Override
        public View makeView() {
            // A new TextView is built on each call, because every switcher needs its own two
            // children.
            TextView textView = new TextView(getActivity());
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
            textView.setLayoutParams(params);
            if (getActivity() != null) textView.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            textView.setMaxLines(1);
            // setTextAlignment exists only from API 17 on; older devices rely on the centered
            // gravity in the layout params.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            return textView;
        }
    };
    //endregion


    //region ::Select Image
    private void selectImage() {
        // Opens the gallery picker; its result comes back under REQUEST_CODE.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, REQUEST_CODE);
    }
    //endregion


    //region ::On Activity Result
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After a gallery pick, the image is shown first and then read back out of the view. This
        // relies on the view's drawable being a BitmapDrawable.
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null) {
            Uri uri = data.getData();
            getPath(uri);
            userCIV1.setImageURI(uri);
            Bitmap bitmap = ((BitmapDrawable) userCIV1.getDrawable()).getBitmap();
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            // JPEG quality 65. uploadImage reads the stream's bytes later, when the request builds
            // its body.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 65, outputStream);
            String encodedBitmap = Base64.encodeToString(outputStream.toByteArray(), Base64.DEFAULT);
            uploadImage(outputStream);
        } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == Activity.RESULT_OK) {
                // On success the cropped file is shown at once through Glide, then decoded
                // separately so it can be uploaded.
                Uri resultUri = result.getUri();
                if (getActivity() != null) Glide.with(getActivity()).load(resultUri).into(userCIV1);

                try {
                    // If decoding throws an IOException, no upload is sent, though the view
                    // already shows the cropped image.
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), resultUri);
                    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 65, outputStream);
                    String encodedBitmap = Base64.encodeToString(outputStream.toByteArray(), Base64.DEFAULT);
                    uploadImage(outputStream);
                } catch (IOException e) {
                    e.printStackTrace();
                }

            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                // Results other than OK or the crop error code, such as a cancelled crop, fall
                // through with no action.
                Exception error = result.getError();
                Log.e("ERROR", error.getMessage());
            }
        }
    }
    //endregion


    //region ::Upload Image
    void uploadImage(final ByteArrayOutputStream outputStream) {
        // The progress bar shown here is hidden in both callbacks below, except when the fragment
        // is detached.
        if (getActivity() != null) ((MainActivity) getActivity()).showProgressBar(getView(), true);
        VolleyMultipartRequest request = new VolleyMultipartRequest(Request.Method.POST, "https://www.trainingportal.example/public/api/profile/editPhoto",
                response -> {
                    if (getActivity() == null) return;
                    try {
                        // The response bytes are decoded with the platform's default charset
                        // before JSON parsing.
                        String resultResponse = new String(response.data);
                        Log.i("CHECK", "OtherUserFragment:resultResponse: " + resultResponse);
                        JSONObject object = new JSONObject(resultResponse);
                        Log.i("VOLLEY", "OtherUserFragment:result: " + object.optString("result"));
                        Log.i("VOLLEY", "OtherUserFragment:message: " + object.optString("message"));
                        if (object.optString("result").equalsIgnoreCase("success")) {
                            // The new picture location is the returned base url followed by path.
                            // MainActivity uses it to update the profile picture it shows.
                            String url = object.optString("url") + object.optString("path");
                            Log.i("CHECK", "OtherUserFragment:imagelocation: " + url);
                            ((MainActivity) getActivity()).updateProfilePicture(url);
                            Toast.makeText(getActivity(), object.optString("result"), Toast.LENGTH_LONG).show();
                        } else {
                            // Any non-success result puts back the picture from before the upload.
                            Toast.makeText(getActivity(), "Failed to upload", Toast.LENGTH_SHORT).show();
                            //Return to original image
                            revertImage();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    ((MainActivity) getActivity()).showProgressBar(getView(), false);
                },
                error -> {
                    if (getActivity() == null) return;
                    Log.i("VOLLEY", "error: " + error.getMessage());
                    Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
                    //Return to original image
                    revertImage();
                    ((MainActivity) getActivity()).showProgressBar(getView(), false);
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("userid", model.getUserID());
                return params;
            }

            @Override
            protected Map<String, DataPart> getByteData() throws AuthFailureError {
                Map<String, DataPart> params = new HashMap<>();
                // Sent as the multipart part "image", with the file name "image.jpg" and MIME type
                // image/jpeg.
                params.put("image", new DataPart("image.jpg", outputStream.toByteArray(), "image/jpeg"));
                return params;
            }
        };
        AppSingleton.getInstance(getActivity()).addToRequestQueue(request);
    }
    //endregion


    //region ::Revert Image
    private void revertImage() {
        // Reloads the URL saved by onResponse over the picked or cropped image.
        if (getActivity() != null) Glide.with(getActivity()).load(originalImage).into(userCIV1);
    }
    //endregion


    //region ::Get Path
    private String getPath(Uri contentUri) {
        // Queries the MediaStore DATA column for the URI and returns the first row's value; it
        // returns null when no activity is attached.
        String res = null;
        String[] proj = {MediaStore.Images.Media.DATA};
        if (getActivity() != null) {
            CursorLoader loader = new CursorLoader(getActivity().getApplicationContext(), contentUri, proj, null, null, null);
            Cursor cursor = loader.loadInBackground();
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            res = cursor.getString(column_index);
            cursor.close();
        }
        return res;
    }
    //endregion


    //region ::Destroy
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("LIFE", "OtherUserFragment: onDestroy");
        try {
            // On destroy, the fragment asks for page 2 of MainActivity's pager, cast as a
            // FollowingFragment, to refresh so follow changes made here show up. A wrong page type
            // or a missing activity or fragment is caught and logged.
            FollowingFragment fragment = (FollowingFragment) ((MainActivity) getActivity()).mainPagerAdapter.getRegisteredFragment(2);
            fragment.notifyAdapter(2);
        } catch (ClassCastException | NullPointerException e) {
            Log.e("ERROR", e.getMessage());
        }

    }
    //endregion


    //region ::On Click Listener
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the four badge views receive this listener, so the cast holds. Each view ID
            // maps to the list index of its slot, from 0 to 3.
            ImageView imageView = (ImageView)v;
            switch (v.getId()) {
                case R.id.userIV2:
                    if (getActivity() != null) ((MainActivity) getActivity()).zoomImageFromThumb(imageView, badgesURLList.get(0));
                    break;
                case R.id.userIV3:
                    if (getActivity() != null) ((MainActivity) getActivity()).zoomImageFromThumb(imageView, badgesURLList.get(1));
                    break;
                case R.id.userIV4:
                    if (getActivity() != null) ((MainActivity) getActivity()).zoomImageFromThumb(imageView, badgesURLList.get(2));
                    break;
                case R.id.userIV5:
                    if (getActivity() != null) ((MainActivity) getActivity()).zoomImageFromThumb(imageView, badgesURLList.get(3));
                    break;
            }
        }
    };
    //endregion


    //region ::Followed Users List
    private void getFollowedUserTask(String url) {
        ((MainActivity) getActivity()).showProgressBar(getView(), true);
        // Errors go to this fragment's onErrorResponse. Successful responses go to
        // followedUserListener, which hides the progress bar shown above.
        Log.i("VOLLEY", "FollowedCategoriesFragment:url: " + url);
        StringRequest request = new StringRequest(Request.Method.GET, url,
                followedUserListener, this);
        AppSingleton.getInstance(getActivity()).addToRequestQueue(request);
    }

    /**
     * Compares each followed user's ID with model's ID to decide whether like or unlike is shown.
     */
    Response.Listener<String> followedUserListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {

            try {
                JSONObject object = new JSONObject(response);
                String result = object.optString("result");
                Log.i("VOLLEY", "result: " + result);
                if (result.equalsIgnoreCase("success")) {
                    String url = object.optString("url");
                    JSONArray array = object.optJSONArray("data");
                    // A missing "data" array throws a NullPointerException here, which the catch
                    // below absorbs.
                    int len = array.length();

                    Log.i("CHECK", "OtherUserFragment:length: " + len);

                    // An empty list means the user follows no one, so only like is offered.
                    if (len >= 1) {
                        for (int i = 0; i < len; i++) {
                            JSONObject obj = array.getJSONObject(i);
                            OtherUserModel detailedUserModel = new OtherUserModel();
                            detailedUserModel.setUserID(String.valueOf(obj.optInt("userid")));
                            detailedUserModel.setFirstName(obj.optString("firstname"));
                            detailedUserModel.setLastName(obj.optString("lastname"));
                            detailedUserModel.setGlobalID(obj.optString("global_id"));
                            detailedUserModel.setOrgID(obj.optString("org_id"));
                            detailedUserModel.setJobLocation(obj.optString("job_loc"));
                            detailedUserModel.setCountry(obj.optString("country"));
                            detailedUserModel.setPersonalEmail(obj.optString("p_email"));
                            detailedUserModel.setMotto(obj.optString("motto"));
                            detailedUserModel.setImageURL(url + obj.optString("image"));
                            detailedUserModel.setTrainer(obj.optInt("isTrainer") == 1);
                            detailedUserModel.setGroup(obj.optInt("group"));
                            // IDs are compared as strings. On a match, unlike is shown and the
                            // loop stops so later entries cannot undo it. For example, with list
                            // IDs "3","9" and model "9", entry 3 shows like and entry 9 switches
                            // to unlike.
                            if (detailedUserModel.getUserID().equalsIgnoreCase(model.getUserID())) {
                                mMenu.findItem(R.id.action_like).setVisible(false);
                                mMenu.findItem(R.id.action_unlike).setVisible(true);
                                break;
                            } else {
                                mMenu.findItem(R.id.action_like).setVisible(true);
                                mMenu.findItem(R.id.action_unlike).setVisible(false);
                            }
                        }
                        // Both items are re-enabled once the list has been checked.
                        mMenu.findItem(R.id.action_like).setEnabled(true);
                        mMenu.findItem(R.id.action_unlike).setEnabled(true);
                    } else {
                        mMenu.findItem(R.id.action_like).setVisible(true);
                        mMenu.findItem(R.id.action_unlike).setVisible(false);
                    }
                }
                // The progress bar is hidden only when parsing gets this far.
                if (getActivity() != null) ((MainActivity) getActivity()).showProgressBar(getView(), false);
            } catch (JSONException | NullPointerException e) {
                // A null mMenu, when no menu has been built, is also caught here.
                e.printStackTrace();
            }
        }
    };
    //endregion


}
