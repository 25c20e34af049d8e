/*
 * First step of creating a topic: collects a title and an optional image, then passes them with
 * the category to NewTopicChildFragment2. The category arrives as the CAT argument in onCreate. An
 * image comes from the system picker, handled in onActivityResult, or from an online gallery
 * dialog whose adapter is handed this fragment, with loadImage loading a chosen address. Both
 * paths PNG-compress the bitmap and keep it Base64-encoded in encodedImage. topic1Bt3 is enabled
 * only while the title field has text, and its click bundles title, category and encodedImage as
 * the next fragment's arguments.
 */
package com.dalvavik.aptdlearninghub.ui.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.dalvavik.aptdlearninghub.R;
import com.dalvavik.aptdlearninghub.model.CategoryModel;
import com.dalvavik.aptdlearninghub.model.ImageModel;
import com.dalvavik.aptdlearninghub.ui.activities.MainActivity;
import com.dalvavik.aptdlearninghub.ui.adapters.ImageRVAdapter;
import com.dalvavik.aptdlearninghub.util.AppSingleton;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewTopicChildFragment1 extends BaseFragment implements View.OnClickListener {
    private static final String LOG_TAG = "INPUT";
    /**
     * Identifies the picker result in onActivityResult; any other request code falls to the toast
     * in its else branch.
     */
    private static final int REQUEST_CODE = 125;
    Button topic1Bt1,topic1Bt2,topic1Bt3;
    EditText topic1ET1;
    ImageView topic1IV1;
    TextView topic1TV1;
    /**
     * Stays null until an image is chosen and is passed on as ENCODE even then; the latest image
     * from either source overwrites it.
     */
    String encodedImage = null;
    private String title;
    private int categoryID;
    private CategoryModel categoryModel;

    public NewTopicChildFragment1(){
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expects a CategoryModel stored under CAT; it is forwarded unchanged to the next step.
        Bundle args = getArguments();
        categoryModel = (CategoryModel) args.getSerializable("CAT");
        Log.i("CHECK", "categoryID: " + categoryModel.getCategoryID());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        View layout = inflater.inflate(R.layout.fragment_new_topic_child_1, container, false);

        return layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((MainActivity) getActivity()).changeTitle("New Topic");

        topic1Bt1 = view.findViewById(R.id.topic1Bt1);
        topic1Bt2 = view.findViewById(R.id.topic1Bt2);
        topic1Bt3 = view.findViewById(R.id.topic1Bt3);

        topic1ET1 = view.findViewById(R.id.topic1ET1);
        topic1IV1 = view.findViewById(R.id.topic1IV1);
        topic1TV1 = view.findViewById(R.id.topic1TV1);

        topic1Bt1.setOnClickListener(NewTopicChildFragment1.this);
        topic1Bt2.setOnClickListener(NewTopicChildFragment1.this);
        topic1Bt3.setOnClickListener(NewTopicChildFragment1.this);

        // Disabled at start because the title field is empty.
        topic1Bt3.setClickable(false);
        topic1Bt3.setEnabled(false);

        topic1TV1.setText(title);

        // The "next" button is only enabled while a title is entered
        topic1ET1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any character counts, so a single space already enables the button.
                if(s.length() > 0){
                    topic1Bt3.setClickable(true);
                    topic1Bt3.setEnabled(true);
                } else {
                    topic1Bt3.setClickable(false);
                    topic1Bt3.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    Menu mMenu;
    /**
     * Hides the add, search, like, unlike and done actions while this step is shown; each id must
     * already be in the menu, since findItem's result is used without a check.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        mMenu = menu;
        MenuItem item = mMenu.findItem(R.id.action_add);
        item.setVisible(false);
        item = mMenu.findItem(R.id.action_search);
        item.setVisible(false);
        item = mMenu.findItem(R.id.action_like);
        item.setVisible(false);
        item = mMenu.findItem(R.id.action_unlike);
        item.setVisible(false);
        item = mMenu.findItem(R.id.action_done);
        item.setVisible(false);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // topic1Bt1 opens the device's image picker through selectImage, and topic1Bt2 opens
            // the online gallery dialog.
            case R.id.topic1Bt1:
                selectImage();
                break;
            case R.id.topic1Bt2:
                selectImageFromLibrary();
                break;
            case R.id.topic1Bt3:
                // The title is read at click time, so it carries the field's final text.
                NewTopicChildFragment2 ntc2Frag = new NewTopicChildFragment2();
                Bundle args = new Bundle();
                args.putString("TITLE", topic1ET1.getText().toString());
                args.putSerializable("CAT", categoryModel);
                args.putString("ENCODE", encodedImage);
                ntc2Frag.setArguments(args);
                ((MainActivity) getActivity()).navigateTo(ntc2Frag, false);
                break;
        }
    }

    private void selectImage() {
        // Asks for one image from external media storage; the result comes back to
        // onActivityResult tagged with REQUEST_CODE.
        Intent iGallery = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(iGallery, REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled pick, missing data or another request code all land in the else branch and
        // show its toast.
        if(requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null) {
            Uri path = data.getData();
            try {
                // Reads the full-size image from the returned content URI; if that fails, the
                // toast is shown and encodedImage keeps its previous value.
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), path);
                Glide.with(getActivity())
                        .asBitmap()
                        .load(bitmap)
                        .into(topic1IV1);
                ByteArrayOutputStream output = new ByteArrayOutputStream();
                // PNG is lossless, so Android ignores the quality value 20 here; Base64.DEFAULT
                // also breaks the encoded text into lines.
                bitmap.compress(Bitmap.CompressFormat.PNG, 20, output);
                byte[] bytes = output.toByteArray();
                encodedImage = Base64.encodeToString(bytes, Base64.DEFAULT);

            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(getActivity(), "Could not read the picture", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getActivity(), "Null for some reason", Toast.LENGTH_SHORT).show();
        }
    }

    private void selectImageFromLibrary() {
        // Inflated with no parent because the dialog builder's setView attaches it.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_images, null);
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle("Select Image")
                .setView(view)
                .setNegativeButton("Cancel", (dialogInterface, which) -> dialogInterface.dismiss())
                .create();

        RecyclerView imageRecyclerView = view.findViewById(R.id.imageRV);
        // Five columns per row, scrolling vertically.
        imageRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 5, GridLayoutManager.VERTICAL, false));

        List<ImageModel> imageModelList = new ArrayList<>();
        // The adapter gets the dialog and this fragment along with the list filled below.
        ImageRVAdapter adapter = new ImageRVAdapter(getActivity(), R.layout.item_image, imageModelList, dialog, NewTopicChildFragment1.this);
        imageRecyclerView.setAdapter(adapter);

        StringRequest request = new StringRequest(Request.Method.GET, "https://www.portal.example/api/image/gallery", response -> {
            try {
                Log.i("VOLLEY", "response: " + response);
                JSONObject jsonObject = new JSONObject(response);
                String result = jsonObject.optString("result");
                // url is the prefix placed in front of each relative image_path.
                String baseURL = jsonObject.optString("url");
                if (result.equalsIgnoreCase("success")) {
                    JSONArray jsonArray = jsonObject.optJSONArray("data");
                    int l = jsonArray.length();
                    for (int i = 0; i < l; i ++) {
                        JSONObject imageObj = jsonArray.getJSONObject(i);
                        ImageModel imageModel = new ImageModel();
                        imageModel.setId(String.valueOf(imageObj.optInt("id")));
                        imageModel.setImageURL(baseURL + imageObj.optString("image_path"));
                        imageModelList.add(imageModel);
                        // i is the position of the image just added, since the list starts empty
                        // for each dialog.
                        adapter.notifyItemInserted(i);
                    }
                }
            } catch (JSONException e) {
                // Thrown by the constructor for a malformed reply or by getJSONObject for a
                // non-object entry; images already added stay, and the toast appears only while
                // the fragment is attached.
                e.printStackTrace();
                if (getActivity() != null) Toast.makeText(getActivity(), R.string.failed_retrieval, Toast.LENGTH_SHORT).show();
            }
        }, error -> Log.e("VOLLEY", String.valueOf(error.getMessage())));
        // The gallery is only requested once the dialog is visible
        dialog.setOnShowListener(dialogInterface -> AppSingleton
                .getInstance(getActivity())
                .addToRequestQueue(request));
        dialog.show();
    }

    // Keeps a Base64 copy of an image picked from the online gallery
    RequestListener listener = new RequestListener() {
        // Returning false leaves the failure to Glide's own handling, and encodedImage keeps its
        // previous value.
        @Override
        public boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource) {
            return false;
        }

        // The cast holds because loadImage requests asBitmap; returning false lets Glide still put
        // the bitmap into topic1IV1, so the image is both shown and encoded.
        @Override
        public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
            Bitmap bitmap = (Bitmap) resource;
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 20, output);
            byte[] bytes = output.toByteArray();
            encodedImage = Base64.encodeToString(bytes, Base64.DEFAULT);
            return false;
        }
    };

    /**
     * Loads asynchronously: topic1IV1 shows the image, and encodedImage changes only once Glide
     * hands the bitmap to listener, so until then it holds the previous image or null.
     */
    public void loadImage(String imageURL) {
        Glide.with(getActivity())
                .asBitmap()
                .load(imageURL)
                .listener(listener)
                .into(topic1IV1);
    }
}
