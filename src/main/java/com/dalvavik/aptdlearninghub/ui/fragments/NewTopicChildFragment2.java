/*
 * Second step of creating a forum topic: a rich-text editor where the user writes the body, then
 * one multipart POST that creates the topic. The title, category and an optional Base64 image
 * arrive through the fragment arguments in onCreate. Images picked from the gallery are scaled in
 * onActivityResult and uploaded by uploadImage, and the editor inserts them by the address the
 * server returns. The editor's change listener keeps htmlText current. When the Done menu item is
 * tapped, createTopic reads htmlText, the arguments and the stored user id to build the request,
 * then returns to the thread list on success.
 */
package com.dalvavik.aptdlearninghub.ui.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.dalvavik.aptdlearninghub.R;
import com.dalvavik.aptdlearninghub.model.CategoryModel;
import com.dalvavik.aptdlearninghub.ui.activities.MainActivity;
import com.dalvavik.aptdlearninghub.util.AppSingleton;
import com.dalvavik.aptdlearninghub.util.VolleyMultipartRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import jp.wasabeef.richeditor.RichEditor;

import org.json.JSONException;
import org.json.JSONObject;

public class NewTopicChildFragment2 extends BaseFragment {

    /**
     * Topic title from the "TITLE" argument; shown as the screen title and sent as topicTitle.
     */
    String title;
    /**
     * Category from the "CAT" argument; its ID is sent as catID by both the image upload and the
     * topic request.
     */
    CategoryModel categoryModel;
    Menu mMenu;

    /**
     * Rich-text editor holding the topic body as HTML.
     */
    RichEditor topic2RE1;
    /**
     * Mirrors the editor's raw HTML markup as plain text on every change.
     */
    EditText topic2TV1;
    /**
     * Formatting toolbar, visible only while the editor has focus.
     */
    HorizontalScrollView controlHSV;
    /**
     * Latest HTML reported by the editor's change listener; null until the first edit, and sent as
     * topicContent.
     */
    private String htmlText;
    /**
     * Base64 image from the "ENCODE" argument; onCreate replaces the initial "" with the argument,
     * which Bundle returns as null when the key is absent.
     */
    String encodedImage = "";
    /**
     * Decoded topic image, set in createTopic and attached as topicImg only when non-null.
     */
    byte[] image = null;

    /**
     * Identifies the gallery-pick result in onActivityResult.
     */
    private static final int REQUEST_CODE = 126;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is dereferenced directly, so the fragment must be created with an
        // arguments bundle.
        title = getArguments().getString("TITLE");
        categoryModel = (CategoryModel) getArguments().getSerializable("CAT");
        encodedImage = getArguments().getString("ENCODE");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Without this the fragment never gets onCreateOptionsMenu and the Done item stays hidden.
        setHasOptionsMenu(true);

        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_new_topic_child_2, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ((MainActivity) getActivity()).changeTitle(title);

        topic2RE1 = view.findViewById(R.id.topic2RE1);
        topic2TV1 = view.findViewById(R.id.topic2TV1);
        controlHSV = view.findViewById(R.id.controlHSV);

        // Shows the toolbar on focus and hides it on blur, so formatting buttons appear only while
        // editing.
        topic2RE1.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                controlHSV.setVisibility(View.VISIBLE);
            } else {
                controlHSV.setVisibility(View.GONE);
            }
        });
        topic2RE1.setEditorFontSize(22);
        topic2RE1.setEditorFontColor(Color.BLACK);
        topic2RE1.setPadding(20, 20, 20, 20);
        topic2RE1.setPlaceholder("Insert text here...");
        // The listener gets the whole document as HTML on each change, so htmlText always holds
        // the full body, not a delta.
        topic2RE1.setOnTextChangeListener(text -> {
            htmlText = text;
            topic2TV1.setText(htmlText);
        });
        // Each toolbar button applies one editor command to the current selection or caret.
        view.findViewById(R.id.action_undo).setOnClickListener(v -> topic2RE1.undo());
        view.findViewById(R.id.action_redo).setOnClickListener(v -> topic2RE1.redo());
        view.findViewById(R.id.action_bold).setOnClickListener(v -> topic2RE1.setBold());
        view.findViewById(R.id.action_italic).setOnClickListener(v -> topic2RE1.setItalic());
        view.findViewById(R.id.action_subscript).setOnClickListener(v -> topic2RE1.setSubscript());
        view.findViewById(R.id.action_superscript).setOnClickListener(v -> topic2RE1.setSuperscript());
        view.findViewById(R.id.action_strikethrough).setOnClickListener(v -> topic2RE1.setStrikeThrough());
        view.findViewById(R.id.action_underline).setOnClickListener(v -> topic2RE1.setUnderline());
        // Heading buttons map directly to heading levels 1 through 6.
        view.findViewById(R.id.action_heading1).setOnClickListener(v -> topic2RE1.setHeading(1));
        view.findViewById(R.id.action_heading2).setOnClickListener(v -> topic2RE1.setHeading(2));
        view.findViewById(R.id.action_heading3).setOnClickListener(v -> topic2RE1.setHeading(3));
        view.findViewById(R.id.action_heading4).setOnClickListener(v -> topic2RE1.setHeading(4));
        view.findViewById(R.id.action_heading5).setOnClickListener(v -> topic2RE1.setHeading(5));
        view.findViewById(R.id.action_heading6).setOnClickListener(v -> topic2RE1.setHeading(6));
        // Toggles text colour: the first click sets red, the next black, and so on. The flag lives
        // in this listener instance, so it resets when the view is recreated.
        view.findViewById(R.id.action_txt_color).setOnClickListener(new View.OnClickListener() {
            private boolean isChanged;

            @Override
            public void onClick(View v) {
                topic2RE1.setTextColor(isChanged ? Color.BLACK : Color.RED);
                isChanged = !isChanged;
            }
        });
        // Same toggle for highlight: yellow on the first click, transparent on the next.
        view.findViewById(R.id.action_bg_color).setOnClickListener(new View.OnClickListener() {
            private boolean isChanged;

            @Override
            public void onClick(View v) {
                topic2RE1.setTextBackgroundColor(isChanged ? Color.TRANSPARENT : Color.YELLOW);
                isChanged = !isChanged;
            }
        });
        view.findViewById(R.id.action_indent).setOnClickListener(v -> topic2RE1.setIndent());
        view.findViewById(R.id.action_outdent).setOnClickListener(v -> topic2RE1.setOutdent());
        view.findViewById(R.id.action_align_left).setOnClickListener(v -> topic2RE1.setAlignLeft());
        view.findViewById(R.id.action_align_center).setOnClickListener(v -> topic2RE1.setAlignCenter());
        view.findViewById(R.id.action_align_right).setOnClickListener(v -> topic2RE1.setAlignRight());
        view.findViewById(R.id.action_blockquote).setOnClickListener(v -> topic2RE1.setBlockquote());
        view.findViewById(R.id.action_insert_bullets).setOnClickListener(v -> topic2RE1.setBullets());
        view.findViewById(R.id.action_insert_numbers).setOnClickListener(v -> topic2RE1.setNumbers());
        // Opens the gallery; the chosen picture returns through onActivityResult and is then
        // uploaded.
        view.findViewById(R.id.action_insert_image).setOnClickListener(v -> selectImage());
        view.findViewById(R.id.action_insert_link).setOnClickListener(v -> createHyperLink());
        view.findViewById(R.id.action_insert_checkbox).setOnClickListener(v -> topic2RE1.insertTodo());

        // Decodes the argument image only when one was supplied; Base64.decode throws
        // IllegalArgumentException on malformed input.
        if (encodedImage != null) {
            byte[] imageBytes = Base64.decode(encodedImage, Base64.DEFAULT);
            BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Keeps a reference to the menu the host activity inflated.
        mMenu = menu;

        // Hides the activity's other actions on this screen; findItem returns null for an absent
        // id, so each of these ids must exist in that menu.
        MenuItem action_add = menu.findItem(R.id.action_add);
        action_add.setVisible(false);

        MenuItem action_search = menu.findItem(R.id.action_search);
        action_search.setVisible(false);

        MenuItem action_like = menu.findItem(R.id.action_like);
        action_like.setVisible(false);

        MenuItem action_unlike = menu.findItem(R.id.action_unlike);
        action_unlike.setVisible(false);

        // Done is the only action left visible; it submits the topic.
        MenuItem action_done = menu.findItem(R.id.action_done);
        action_done.setVisible(true);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // Sends the argument image string, which createTopic decodes into the image field.
            case R.id.action_done:

                createTopic(encodedImage);

                return true;

            default:
                break;
        }

        // Other items go to the default handling.
        return super.onOptionsItemSelected(item);
    }

    private void selectImage() {
        // Asks any gallery app to pick one image from shared external media; the result comes back
        // under REQUEST_CODE.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful pick for this request that carries a content Uri is processed.
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            Uri filePath = data.getData();

            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inScaled = false;
                // Loads the picture at full resolution from the content resolver.
                Bitmap originalBitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), filePath);
                // Scales to 400 px wide, keeping the aspect ratio; for example, 1600x1200 becomes
                // 400x300.
                Bitmap scaledBitmap = resizeBitmap(originalBitmap, 400);
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                // PNG is lossless, so Bitmap.compress ignores the quality value 55.
                scaledBitmap.compress(Bitmap.CompressFormat.PNG, 55, byteArrayOutputStream);
                byte[] byteArray = byteArrayOutputStream.toByteArray();
                // Uploads the bytes; the image enters the editor only after the server replies.
                uploadImage(byteArray, "");
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(getActivity(), "Could not read the picture", Toast.LENGTH_SHORT).show();
            }
        } else if (resultCode != Activity.RESULT_CANCELED) {
            Toast.makeText(getActivity(), "NULL Somewhere", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Looks up the file-system path of a media Uri through the MediaStore DATA column, loading the
     * cursor synchronously on the calling thread; returns null when the fragment is detached.
     */
    private String getPath(Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        String result = null;

        if (getActivity() != null) {
            CursorLoader cursorLoader = new CursorLoader(
                    getActivity().getApplicationContext(),
                    uri, projection, null, null, null);
            Cursor cursor = cursorLoader.loadInBackground();

            int column_index =
                    cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            result = cursor.getString(column_index);
            cursor.close();
        }
        return result;
    }

    /**
     * Same lookup as getPath, then reduces the path to a bare file name; for example,
     * "/pics/cat.jpg" loses ".jpg" to give "/pics/cat", then everything through the last slash to
     * give "cat".
     */
    private String getName(Uri uri) {
        String[] projection = {MediaStore.Images.Media.DATA};
        String path = null;
        String result = null;

        if (getActivity() != null) {
            CursorLoader cursorLoader = new CursorLoader(
                    getActivity().getApplicationContext(),
                    uri, projection, null, null, null);
            Cursor cursor = cursorLoader.loadInBackground();

            int column_index =
                    cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            result = cursor.getString(column_index);
            cursor.close();
        }
        path = result;
        // Both indices are taken from the full path before any cutting, so the slash index still
        // points into the shortened string.
        int endDot = path.lastIndexOf(".");
        int startSlash = path.lastIndexOf("/");
        if (endDot > 0 ) {
            path = path.substring(0, endDot);
        }
        if (startSlash > 0) {
            path = path.substring(startSlash + 1, path.length());
        }
        return path;
    }

    /**
     * Reduces a path or address to its file name without extension, as in getName(Uri). Both tests
     * use > 0, so a dot or slash at index 0 is kept: "/x.png" gives "/x".
     */
    private String getName(String path) {
        int endDot = path.lastIndexOf(".");
        int startSlash = path.lastIndexOf("/");
        if (endDot > 0 ) {
            path = path.substring(0, endDot);
        }
        if (startSlash > 0) {
            path = path.substring(startSlash + 1, path.length());
        }
        return path;
    }

    /**
     * Posts one image as multipart with the category ID. The progress bar shown here is hidden
     * again in both the success and error callbacks.
     */
    void uploadImage(byte[] bytes, String name) {

        if (getActivity() != null) {
            ((MainActivity) getActivity()).showProgressBar(getView(), true);
        }

        VolleyMultipartRequest volleyMultipartRequest = new VolleyMultipartRequest(Request.Method.POST, "https://www.forum-host.example/public/api/upload",
                response -> {
                    // The reply may arrive after the fragment is detached; with no activity,
                    // nothing is touched.
                    if (getActivity() == null) return;
                    try {
                        String jsonResponse = new String(response.data);
                        Log.i("CHECK", "NewTopicChildFragment:resultResponse: " + jsonResponse);
                        JSONObject jsonObject = new JSONObject(jsonResponse);
                        Log.i("VOLLEY", "NewTopicChildFragment:result: " + jsonObject.optString("result"));
                        Log.i("VOLLEY", "NewTopicChildFragment:message: " + jsonObject.optString("message"));
                        // Success is judged only by the "result" field, compared
                        // case-insensitively.
                        if (jsonObject.optString("result").equalsIgnoreCase("success")) {
                            // The image address is the server's "url" field followed by its "path"
                            // field, joined with no separator added.
                            String imageLocation = jsonObject.optString("url") + jsonObject.optString("path");
                            // Inserts the image at the caret with its file name as alt text; for
                            // example, an address ending "photo.png" gets "photo".
                            topic2RE1.insertImage(imageLocation, getName(imageLocation));
                            Log.i("CHECK", "NewTopicChildFragment:imagelocation: " + imageLocation);
                            Toast.makeText(getActivity(), jsonObject.optString("result"), Toast.LENGTH_LONG).show();
                            // Extracts the last path segment for logging only.
                            String newName = imageLocation.substring(imageLocation.lastIndexOf("/") + 1, imageLocation.length());
                            Log.i("CHECK", "name: " + newName.substring(0, newName.lastIndexOf(".")));

                        } else {
                            Toast.makeText(getActivity(), "Failed to upload", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    ((MainActivity) getActivity()).showProgressBar(getView(), false);

                }, error -> {
            // Network or server error: reports Volley's message and hides the progress bar.
            if (getActivity() == null) return;
            Log.i("VOLLEY", "error: " + error.getMessage());
            Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
            ((MainActivity) getActivity()).showProgressBar(getView(), false);
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();

                // Text field sent alongside the file so the server can associate the upload with
                // the category.
                params.put("catID", String.valueOf(categoryModel.getCategoryID()));
                Log.i("CHECK", "catID: " + categoryModel.getCategoryID());

                return params;
            }

            @Override
            protected Map<String, DataPart> getByteData() throws AuthFailureError {
                Map<String, DataPart> params = new HashMap<>();
                // The file always goes under part "image" with the fixed name image.png and PNG
                // type, matching the compression above.
                params.put("image", new DataPart("image.png", bytes, "image/png"));

                return params;
            }
        };

        // Queued on the shared application request queue; Volley delivers the callbacks on the
        // main thread.
        AppSingleton.getInstance(getActivity()).addToRequestQueue(volleyMultipartRequest);
    }

    //Resize the bitmap to the given width, keeping the aspect ratio
    Bitmap resizeBitmap(Bitmap initialBitmap, int updateWidth){
        // scale is the ratio of old width to target width, and the height is divided by the same
        // ratio. A 200x100 image gives scale 0.5, so it is enlarged to 400x200. Filtering is off,
        // so pixels are sampled without smoothing.
        double scale = (double) initialBitmap.getWidth() / (double) updateWidth;
        int newWidth = updateWidth;
        int newHeight = (int) ((double) initialBitmap.getHeight() / scale);

        return Bitmap.createScaledBitmap(initialBitmap, newWidth, newHeight, false);
    }

    /**
     * Shows a dialog asking for a link's URL and title, then inserts the link at the editor caret.
     */
    private void createHyperLink() {

        // Create Linearlayout
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);

        // Create EditText for entry
        final EditText linkURL = new EditText(getActivity());
        linkURL.setHint("URL");
        layout.addView(linkURL);

        // Create EditText for entry
        final EditText linkTitle = new EditText(getActivity());
        linkTitle.setHint("Title");
        layout.addView(linkTitle);

// Build the dialog
        final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle("Create a hyperlink")
                .setView(layout)
                .setPositiveButton("OK", null)
                .setNegativeButton("Cancel", (dialogInterface, which) -> dialogInterface.dismiss())
                .create();

        // The OK button is created with a null listener and rewired once shown, so that tapping OK
        // with a blank field keeps the dialog open instead of auto-dismissing it. getButton
        // returns the button only after the dialog is shown, hence the show listener.
        dialog.setOnShowListener(dialogInterface -> {

            Button okButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            okButton.setOnClickListener(view -> {
                // Both fields are required; only then is the link inserted and the dialog closed.
                if (!TextUtils.isEmpty(linkURL.getText())
                        && !TextUtils.isEmpty(linkTitle.getText())) {
                    topic2RE1.insertLink(linkURL.getText().toString(), linkTitle.getText().toString());
                    dialog.dismiss();
                } else {
                    // Each empty field gets its own error, so both can be flagged at once.
                    if (TextUtils.isEmpty(linkTitle.getText())) {
                        linkTitle.setError("Insert link title");
                    }
                    if (TextUtils.isEmpty(linkURL.getText())) {
                        linkURL.setError("Insert URL");
                    }
                }
            });
        });

        dialog.show();
    }

    /**
     * Submits the topic. It hides the keyboard, reads the stored user id, decodes the optional
     * image, queues a multipart POST and shows a progress dialog that both callbacks dismiss.
     */
    private void createTopic(String encodedImage) {

        // Check if no view has focus:
        View view = getActivity().getCurrentFocus();
        // getCurrentFocus returns null when no view is focused, and then there is no keyboard to
        // hide.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Falls back to "-1" when no user id has been stored.
        String user_id = prefs.getString("USERID", "-1");

        // When the string is null or empty, image keeps its earlier value (null on first use), and
        // no topicImg part is sent.
        if (!TextUtils.isEmpty(encodedImage)) {
            image = Base64.decode(encodedImage, Base64.DEFAULT);
        }

        VolleyMultipartRequest volleyMultipartRequest = new VolleyMultipartRequest(Request.Method.POST, "https://www.forum-host.example/public/api/topic/add",
                response -> {
                    // If the fragment has been detached, nothing is done; otherwise the progress
                    // dialog opened below is closed first.
                    if (getActivity() == null) return;
                    ((MainActivity) getActivity()).dismissProgressDialog();
                    String resultResponse = new String(response.data);
                    Log.i("CHECK", "resultResponse: " + resultResponse);
                    try {
                        JSONObject jsonObject = new JSONObject(resultResponse);
                        String result = jsonObject.optString("result");
                        // A case-insensitive "success" returns to the thread list; any other
                        // result, or unparsable JSON, shows "ERROR".
                        if (result.equalsIgnoreCase("success")) {
                            ((MainActivity) getActivity()).backToThreadList();
                        } else {
                            Toast.makeText(getActivity(), "ERROR", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(getActivity(), "ERROR", Toast.LENGTH_SHORT).show();
                    }
                }, error -> {
                    // On a network or server error, the progress dialog is closed and Volley's
                    // localized message is shown.
                    if (getActivity() == null) return;
                    ((MainActivity) getActivity()).dismissProgressDialog();
                    String errorMsg = error.getLocalizedMessage();
                    Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT).show();
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();

                Log.i("CHECK", "categoryID: " + categoryModel.getCategoryID());
                Log.i("CHECK", "topicTitle: " + title);
                Log.i("CHECK", "topicContent: " + htmlText);
                Log.i("CHECK", "user_id: " + user_id);

                // These four text fields form the topic; htmlText is null if the editor never
                // reported a change, and HashMap stores that null.
                params.put("catID", categoryModel.getCategoryID());
                params.put("topicTitle", title);
                params.put("topicContent", htmlText);
                params.put("userID", user_id);

                return params;
            }

            @Override
            protected Map<String, DataPart> getByteData() throws AuthFailureError {
                Map<String, DataPart> params = new HashMap<>();

                // The image part is added only when createTopic decoded one.
                if (image != null) {
                    params.put("topicImg", new DataPart("image.png", image, "image/png"));
                }

                return params;
            }
        };

        // The request is queued before the dialog is shown; the callbacks run later on the main
        // thread, so they find the dialog open.
        AppSingleton.getInstance(getActivity()).addToRequestQueue(volleyMultipartRequest);

        ((MainActivity) getActivity()).showProgressDialog(getActivity(), "Creating topic...");
    }

    /**
     * Walks the HTML tag by tag and swaps double quotes for single quotes inside each tag, copying
     * text between tags unchanged. For x<p a="1">y, the first pass takes "x", then the tag from
     * '<' through '>', giving x<p a='1'>. The loop ends when closeTag reaches the text length or
     * the substring after the processed prefix cannot be taken, and it returns what has been built
     * so far.
     */
    private String replacingQuotes(String originalText) {
        Log.i("TEXT", "originalText: " + originalText);
        String finalText = "";
        String editedText = "";
        String remainingText = originalText;
        int openTag = 0;
        int closeTag = 0;
        while (closeTag < originalText.length()) {
            openTag = remainingText.indexOf("<", 0);
            Log.i("TEXT", "openTag: " + openTag);
            closeTag = remainingText.indexOf(">", 0) + 1;
            Log.i("TEXT", "closeTag: " + closeTag);
            if (openTag > 0) {
                finalText = finalText + remainingText.substring(0, openTag);
            }
            Log.i("TEXT", "finalText: " + finalText);
            editedText = remainingText.substring(openTag, closeTag).replaceAll("\"", "'");
            Log.i("TEXT", "editedText: " + editedText);
            finalText = finalText + editedText;
            Log.i("TEXT", "finalText: " + finalText);
            try {
                remainingText = remainingText.substring(finalText.length());
            } catch (StringIndexOutOfBoundsException e) {
                return finalText;
            }
            Log.i("TEXT", "remainingText: " + remainingText);
        }

        return finalText;
    }
}
