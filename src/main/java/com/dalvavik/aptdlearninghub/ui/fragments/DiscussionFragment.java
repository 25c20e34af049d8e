/*
 * Shows one discussion topic with its comments and lets the signed-in user like or follow the
 * topic, reply, like comments and report the topic or a comment. onCreate builds the topic and
 * comment endpoints from the TOPICID argument. onViewCreated binds the views, hooks up the host
 * activity's reply box and sends the first GET; its listener fills the header and web view and
 * then chains a GET for the comments. User actions send requests through the shared Volley queue
 * in AppSingleton, each with its own listener, and every request reports failures to
 * onErrorResponse. The listeners share fields filled by earlier steps: topicModel and topicTitle
 * from the topic reply, mMenu from onCreateOptionsMenu, commentModelList backing the adapter, and
 * commentModel naming the comment whose like is pending.
 */
package com.dalvavik.aptdlearninghub.ui.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.dalvavik.aptdlearninghub.R;
import com.dalvavik.aptdlearninghub.model.CommentModel;
import com.dalvavik.aptdlearninghub.model.RecentCommentModel;
import com.dalvavik.aptdlearninghub.model.ReportModel;
import com.dalvavik.aptdlearninghub.model.TopicModel;
import com.dalvavik.aptdlearninghub.ui.activities.MainActivity;
import com.dalvavik.aptdlearninghub.ui.adapters.CommentRecyclerViewAdapter;
import com.dalvavik.aptdlearninghub.util.AppSingleton;
import com.dalvavik.aptdlearninghub.util.MultiText;
import com.dalvavik.aptdlearninghub.util.SumiDBHelper;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the Volley error listener for every request it sends and as the click listener for the
 * header views and the activity's send button; the comment adapter is also handed this fragment.
 */
public class DiscussionFragment extends BaseFragment implements Response.ErrorListener,View.OnClickListener{

    /**
     * Options menu captured in onCreateOptionsMenu; the topic, follow and like listeners toggle
     * its action_like and action_unlike items, so it has to be set before those replies arrive.
     */
    Menu mMenu;
    /**
     * Like icons drawn at the left of discussionTV7; onViewCreated gives both the same bounds
     * because setCompoundDrawables draws a drawable only within bounds already set on it.
     */
    Drawable imageLikeNormal;
    Drawable imageLikeFilled;

    /**
     * These three views belong to the host activity's layout, not this fragment's view, so they
     * outlive onDestroyView.
     */
    EditText testET1;
    ImageButton testIB1;
    LinearLayout testLL1;

    private CommentRecyclerViewAdapter adapter;
    /**
     * Backing list shared with the adapter; every change to it here is followed by a notify call
     * so the list and the RecyclerView stay in step.
     */
    private List<CommentModel> commentModelList;
    /**
     * Built from the topic reply; following, unfollowing and both report payloads read it, so
     * those work only after that reply has succeeded.
     */
    private TopicModel topicModel;

    private RecyclerView discussionRV1;
    private WebView discussionWV1;
    private TextView discussionTV1,discussionTV2,discussionTV3,discussionTV4,discussionTV5,discussionTV6
                     ,discussionTV7,discussionTV8,discussionTV9;
    private CircleImageView discussionCIV1;
    private ImageView discussionIV2,discussionIV3,discussionIV4,discussionIV5;
    private RelativeLayout discussionRL1,discussionRL2,discussionRL4;
    private LinearLayout discussionLL3,discussionLL2;
    private Button discussionBt1;

    /**
     * loggedInUserID comes from the USERID preference and is appended to the topic URL and sent
     * when liking a comment; name holds the poster's full name for goToUser.
     */
    private String loggedInUserID,mTopicTitle,name;
    /**
     * Topic title from the topic reply, saved alongside newly created comments in the local store.
     */
    String topicTitle;
    /**
     * Poster's user id from the topic reply, passed on to OtherUserFragment; it stays 0 until that
     * reply is parsed.
     */
    private int userID;

    /**
     * Base endpoints built in onCreate by appending the topic id; the topic endpoint gets the user
     * id appended again on each fetch.
     */
    private String ACTUAL_OP_URL;
    private String ACTUAL_COMMENT_URL;
    private String topicID;

    /**
     * Badge image URLs in the same order as badgeIDs, so entry i belongs to the image view
     * badgeIDs[i]; clickListener relies on that pairing.
     */
    private List<String> badgesURLList;

    /**
     * Four fixed badge slots; any badge past the fourth in a reply is neither loaded nor stored.
     */
    private int[] badgeIDs = {R.id.discussionIV2,R.id.discussionIV3
                                ,R.id.discussionIV4,R.id.discussionIV5};

    //watches the host activity's reply box while this view exists
    private TextWatcher replyWatcher;


    //for storing commentModel to use outside fragment
    CommentModel commentModel = new CommentModel();
    /**
     * Records the comment whose like request is in flight, so likeCommentListener and
     * totalCommentLikesListener know which row to update.
     */
    public void setCommentModel(CommentModel commentModel) {
        this.commentModel = commentModel;
    }

    public CommentModel getCommentModel() {
        return commentModel;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reads the stored user id and the topic arguments before any view exists, so the URLs are
        // ready when onViewCreated sends the first request.
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        loggedInUserID = preferences.getString("USERID",null);

        // Example: a TOPICID of 42 gives a topic endpoint ending in topic/42 and a comment
        // endpoint ending in comment/42; without arguments topicID and both URLs stay null.
        if(getArguments() != null) {
            topicID = getArguments().getString("TOPICID");
            mTopicTitle = getArguments().getString("TOPICTITLE");
            ACTUAL_OP_URL = "https://www.hub.example/public/api/topic/" + topicID;
            ACTUAL_COMMENT_URL = "https://www.hub.example/public/api/comment/" + topicID;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Lets onCreateOptionsMenu run for this fragment so it can change the activity's menu
        // items.
        setHasOptionsMenu(true);

        return inflater.inflate(R.layout.fragment_discussion, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Binds views, wires the activity's reply box and the list, and sends the topic request
        // last, so every view and the adapter that the listeners touch already exist when replies
        // come back.
        super.onViewCreated(view, savedInstanceState);

        // A fresh list per view, so a recreated view does not keep badge URLs from an earlier
        // reply.
        badgesURLList = new ArrayList<>();

        // configure main activity
        // change title
        if(getActivity()!=null) {
            ((MainActivity) getActivity()).changeTitle(mTopicTitle);
        }

        // The RecyclerView comes from MainActivity's setup helper, which is handed this fragment's
        // root view.
        discussionRV1 = ((MainActivity)getActivity()).setupRecyclerViewWithAnimation(view);

        discussionWV1 = view.findViewById(R.id.discussionWV1);
        discussionTV1 = view.findViewById(R.id.discussionTV1);
        discussionTV2 = view.findViewById(R.id.discussionTV2);
        discussionTV3 = view.findViewById(R.id.discussionTV3);
        discussionTV4 = view.findViewById(R.id.discussionTV4);
        discussionTV5 = view.findViewById(R.id.discussionTV5);
        discussionTV6 = view.findViewById(R.id.discussionTV6);
        discussionTV7 = view.findViewById(R.id.discussionTV7);
        discussionTV8 = view.findViewById(R.id.discussionTV8);
        discussionTV9 = view.findViewById(R.id.discussionTV9);
        discussionCIV1 = view.findViewById(R.id.discussionCIV1);
        discussionIV2 = view.findViewById(R.id.discussionIV2);
        discussionIV3 = view.findViewById(R.id.discussionIV3);
        discussionIV4 = view.findViewById(R.id.discussionIV4);
        discussionIV5 = view.findViewById(R.id.discussionIV5);
        discussionRL1 = view.findViewById(R.id.discussionRL1);
        discussionRL2 = view.findViewById(R.id.discussionRL2);
        discussionLL3 = view.findViewById(R.id.discussionLL3); //linearlayout holds the webview
        discussionLL2 = view.findViewById(R.id.discussionLL2); //linearlayout holds the entire badge icon
        discussionRL4 = view.findViewById(R.id.discussionRL4);
        discussionBt1 = view.findViewById(R.id.discussionBt1);

        //for the edittext
        //notice its called not using view, because its located in host activity
        testET1 = getActivity().findViewById(R.id.testET1);
        testIB1 = getActivity().findViewById(R.id.testIB1);
        testLL1 = getActivity().findViewById(R.id.testLL1);

        //linkify webview
        discussionWV1.setWebViewClient(new WebViewClient() {

            // Every link tapped inside the topic body is opened in a WebFragment through
            // MainActivity; returning true stops this web view from loading the link itself.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Log.i("WEB","We override it - new");

                // The request-based callback fills url only on Lollipop and above; below that the
                // string-based overload further down receives the link directly.
                String url=  "";
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {//for newer android version >=21
                    url = request.getUrl().toString();
                }

                // A link ending in .pdf is prefixed with a document viewer address so the
                // WebFragment can show it as a page; any other link is passed through unchanged.
                if(url.endsWith(".pdf")){
                    String googleDocs = "https://docs.google.com/viewer?url=";
                    String urlToLoad = googleDocs + url;

                    Bundle bundle = new Bundle();
                    bundle.putString("URL", urlToLoad);

                    WebFragment webFragment = new WebFragment();
                    webFragment.setArguments(bundle);
                    ((MainActivity) getActivity()).navigateTo(webFragment, false);
                }else{
                    Bundle bundle = new Bundle();
                    bundle.putString("URL", url);

                    WebFragment webFragment = new WebFragment();
                    webFragment.setArguments(bundle);
                    ((MainActivity) getActivity()).navigateTo(webFragment, false);
                }

                return true;
            }

            // for older android version <21
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Same routing as the request-based callback: .pdf links get the viewer prefix,
                // all others go to the WebFragment as they are.
                Log.i("WEB","We override it - old");

                if(url.endsWith(".pdf")){
                    String googleDocs = "https://docs.google.com/viewer?url=";
                    String urlToLoad = googleDocs + url;

                    Bundle bundle = new Bundle();
                    bundle.putString("URL", urlToLoad);

                    WebFragment webFragment = new WebFragment();
                    webFragment.setArguments(bundle);
                    ((MainActivity) getActivity()).navigateTo(webFragment, false);
                }else{
                    Bundle bundle = new Bundle();
                    bundle.putString("URL", url);

                    WebFragment webFragment = new WebFragment();
                    webFragment.setArguments(bundle);
                    ((MainActivity) getActivity()).navigateTo(webFragment, false);
                }

                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Once the body has rendered its content height is known, so the body is either
                // capped at 100 dp with the expand button shown, or left to wrap with the button
                // hidden. Example: at 320 xdpi the cap is 200 px, so content 350 high is cut to
                // 200 and discussionRL4 appears.
                super.onPageFinished(view, url);

                Log.i("HEIGHT","dpToPX(100): "+dpToPx(100));
                Log.i("HEIGHT","discussionWV1.getContentHeight: "+discussionWV1.getContentHeight());

                if(discussionWV1.getContentHeight() > dpToPx(100)) {
                    Log.i("TINGGI","discussionWV1.getContentHeight() > dpToPx(height)");
                    discussionLL3.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    discussionWV1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dpToPx(100)));
                    // Redraws the web view at its new fixed height.
                    discussionWV1.invalidate();
                    discussionRL4.setVisibility(View.VISIBLE); //show expand button
                }else{
                    Log.i("TINGGI","discussionWV1.getContentHeight() < dpToPx(height)");
                    discussionLL3.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    discussionWV1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    discussionRL4.setVisibility(View.GONE); //hide expand button
                }
            }
        });

        //set webview zoomable
        WebSettings webSettings= discussionWV1.getSettings();
        // JavaScript is turned on for the topic HTML; zoom support pairs with the built-in zoom
        // controls set in displayHtmlText.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);


        // Starts the send button disabled when the reply box is empty; the watcher below keeps it
        // in step as the user types.
        if(TextUtils.isEmpty(testET1.getText())) {
            testIB1.setEnabled(false);
        }

        // The watcher is stored in replyWatcher so onDestroyView can detach it from the activity's
        // reply box, which would otherwise keep running it after this view is gone.
        testET1.addTextChangedListener(replyWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text disables sending and any text enables it, so a click on the send
                // button always comes with some text in the box.
                if(TextUtils.isEmpty(s)){
                    testIB1.setEnabled(false);
                }else{
                    //set button to solid
                    testIB1.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Empty list handed to the adapter; commentsListener only fills it in place, so the
        // adapter keeps seeing the same list object.
        commentModelList = new ArrayList<>();


        // configure recyclerview
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        discussionRV1.setLayoutManager(linearLayoutManager);

        // divider item. e.g. line between two item
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(discussionRV1.getContext(),DividerItemDecoration.VERTICAL);
        discussionRV1.addItemDecoration(dividerItemDecoration);

        // The adapter receives this fragment, the row layout, the shared list and a Glide manager
        // tied to this fragment's lifecycle.
        adapter = new CommentRecyclerViewAdapter(getActivity(),this, R.layout.item_post, commentModelList, Glide.with(this));
        discussionRV1.setAdapter(adapter);


        //setup the clicks
        discussionRL1.setOnClickListener(this);
        discussionRL2.setOnClickListener(this);
        discussionCIV1.setOnClickListener(this);
        discussionTV2.setOnClickListener(this);

        // The send button lives in the activity, but its clicks are routed to this fragment's
        // onClick, which posts the comment.
        testIB1.setOnClickListener(this);
        discussionRL4.setOnClickListener(this);
        // Turns off nested scrolling for the list so it does not run a scroll of its own inside a
        // scrolling parent.
        discussionRV1.setNestedScrollingEnabled(false);

        // Both like icons are loaded once here and reused by every listener that switches the like
        // state.
        imageLikeNormal = getActivity().getResources().getDrawable(R.drawable.ic_like);
        imageLikeFilled = getActivity().getResources().getDrawable(R.drawable.ic_like_filled);

        int h = imageLikeNormal.getIntrinsicHeight();
        int w = imageLikeNormal.getIntrinsicWidth();

        // setCompoundDrawables uses each drawable's own bounds, so both icons are sized to the
        // outline icon's intrinsic width and height before use.
        imageLikeNormal.setBounds( 0, 0, w, h );
        imageLikeFilled.setBounds( 0, 0, w, h );

        // First request: the topic endpoint with the signed-in user id appended, so the reply also
        // carries this user's follow and like flags; opListener then requests the comments.
        doRequestTask(ACTUAL_OP_URL+"/"+loggedInUserID,opListener);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the watcher from the activity's reply box, which outlives this view.
        testET1.removeTextChangedListener(replyWatcher);
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }




    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        super.onCreateOptionsMenu(menu, inflater);

        // Keeps the menu so later listeners can switch between the two follow items.
        mMenu = menu;
        //disabled all menu items from the mainactivity
        mMenu.findItem(R.id.action_add).setVisible(false);
        mMenu.findItem(R.id.action_search).setVisible(false);
        // action_like shows by default until the topic reply tells whether the user already
        // follows the topic.
        mMenu.findItem(R.id.action_like).setVisible(true);
        mMenu.findItem(R.id.action_unlike).setVisible(false);
        mMenu.findItem(R.id.action_done).setVisible(false);
        mMenu.findItem(R.id.action_reload).setVisible(false);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Both follow items send the same request; the message in the reply decides which item is
        // shown afterwards.
        switch (item.getItemId()){
            case R.id.action_like:
                followThread();
                return true;
            case R.id.action_unlike:
                followThread();
                return true;
            default:
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * GET for a raw string body through the shared queue; the given listener parses it and this
     * fragment handles errors.
     */
    private void doRequestTask(final String url,Response.Listener<String> listener){
        Log.i("VOLLEY","url: "+url);

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,listener,this);

        AppSingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    @Override
    public void onClick(View view) {
        // Routes clicks from the header views and the activity's send button; the poster's avatar
        // and name both open the poster's profile.
        switch (view.getId()){
            case R.id.testIB1:
                addComment();
                break;
            case R.id.discussionCIV1:
                goToUser();
                break;
            case R.id.discussionTV2:
                goToUser();
                break;
            case R.id.discussionRL1:
                likeThread();
                break;
            case R.id.discussionRL2:
                // Toggles the reply box: when the activity's reply container is visible it is
                // hidden and the keyboard is closed from whichever view holds focus; otherwise it
                // is shown, focused and the keyboard opened.
                if(testLL1.getVisibility()== View.VISIBLE){
                    if(getActivity()!=null)((MainActivity)getActivity()).showTextBox(false);
                    final View container = getActivity().getCurrentFocus();
                    if (container != null) {
                        final InputMethodManager inputMethodManager = (InputMethodManager)
                                getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

                        if (inputMethodManager != null) {
                            inputMethodManager.hideSoftInputFromWindow(container.getWindowToken(),
                                    0);
                        }
                    }
                }else{
                    if(getActivity()!=null)((MainActivity)getActivity()).showTextBox(true);
                    testET1.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.showSoftInput(testET1, InputMethodManager.SHOW_IMPLICIT);
                    }
                }
                break;
            case R.id.discussionRL4:
                //show the entire webview
                discussionRL4.setVisibility(View.GONE);
                discussionLL3.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                discussionWV1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                break;
            default:
                break;
        }
    }

    //listener for added comments
    Response.Listener<JSONObject> addCommentListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {

            // Returns early once detached, because every step below needs the host activity; on
            // success it reloads the comments and may save the reply locally.
            if (getActivity() == null) return;
            ((MainActivity) getActivity()).dismissProgressDialog();

            try {
                //hide progress indicator
                if (getActivity() != null) ((MainActivity) getActivity()).showProgressBar(getView(), false);

                //log out the response
                Log.i("VOLLEY", "Add comment response: " + response);
                //get the result and message
                String result = response.optString("result");
                Log.i("VOLLEY","Add comment result: "+result);

                if(result.equalsIgnoreCase("Success")) {

                    //do the comments
                    doRequestTask(ACTUAL_COMMENT_URL, commentsListener);

                    //add to db
                    String message = response.optString("message");
                    CommentModel commentModel = new CommentModel();
                    commentModel.setComment(testET1.getText().toString());

                    // Only the message Comment created, in any letter case, stores the comment
                    // with the topic id and title through SumiDBHelper; other success messages
                    // only trigger the reload.
                    if(message.equalsIgnoreCase("Comment created")){
                        SumiDBHelper sumiDBHelper = new SumiDBHelper(getActivity(),null,null,1);
                        RecentCommentModel recentCommentModel = new RecentCommentModel();
                        recentCommentModel.setTopicID(topicID);
                        recentCommentModel.setTopicTitle(topicTitle);
                        recentCommentModel.setCommentModel(commentModel);
                        sumiDBHelper.addToCreatedComment(recentCommentModel);
                    }
                }
            } catch (NullPointerException e){
                e.printStackTrace();
            }
        }
    };

    //listener for getting comments
    Response.Listener<String> commentsListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {

            try {
                //hide progress indicator
                if (getActivity() != null)
                    ((MainActivity) getActivity()).showProgressBar(getView(), false);

                //log out the response
                Log.i("VOLLEY", "DiscussionFragment:response: " + response);
                // Parses the comment list; a body that is not JSON throws JSONException, which the
                // catch at the end logs, leaving the list as it was.
                JSONObject topLevelJSONObj = new JSONObject(response);

                //get the result and message
                String result = topLevelJSONObj.optString("result");
                Log.i("VOLLEY", "result: " + result);

                if (result.equalsIgnoreCase("success")) {
                    /**
                     * after posting the comment hide the linear and edittext
                     * check whether the user choose to show the extra layout,
                     * and then set the edittext as official one to hidesoftinput
                     */
                    testLL1.setVisibility(View.GONE);
                    testET1.setText("");
                    View view = getActivity().getCurrentFocus();
                    if (view != null) {
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm != null) {
                            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                        }
                    }


                    //get the url
                    String url = topLevelJSONObj.optString("url");

                    // optJSONArray returns null when data is missing; length() then throws
                    // NullPointerException and the catch below skips the rest of the update.
                    JSONArray jsonArray = topLevelJSONObj.optJSONArray("data");
                    //get the length of jsonarray
                    int length = jsonArray.length();
                    Log.i("CHECK", "length: " + length);

                    // Example: 5 entries in data give the label 5 Comments.
                    String mTotalNumberOfComments = length + " Comments";
                    discussionTV6.setText(mTotalNumberOfComments);


                    //check whether commentModelList contains something, if not just set the entire data to commentModelList
                    if (commentModelList.size() != 0) {
                        //start from 0 until less than total number of comments
                        int index = 0;
                        // With comments already shown, only the surplus is inserted, taking the
                        // first entries of data in order and placing each at the same index.
                        // Example: 3 shown and 5 received inserts data[0] at 0 and data[1] at 1,
                        // after which the size is 5 and the loop stops; a data array that is not
                        // longer adds nothing.
                        while (commentModelList.size() < length) {

                            JSONObject iJSONObj = jsonArray.getJSONObject(index);

                            CommentModel commentModel = new CommentModel();
                            commentModel.setId(String.valueOf(iJSONObj.optInt("comment_id")));
                            commentModel.setCommenterID(String.valueOf(iJSONObj.optInt("commenter_id")));
                            commentModel.setFirstName(iJSONObj.optString("firstname"));
                            commentModel.setLastName(iJSONObj.optString("lastname"));
                            // Image paths in the reply are relative and get the reply's base url
                            // prefixed.
                            commentModel.setImageURL(url + iJSONObj.optString("image"));
                            commentModel.setGroup(iJSONObj.optInt("group"));
                            commentModel.setTime(iJSONObj.optString("created_at"));
                            commentModel.setLikes(iJSONObj.optInt("likes"));
                            commentModel.setComment(iJSONObj.optString("comment"));

                            //add to top of recyclerview, keeping the server's newest-first order
                            commentModelList.add(index, commentModel);
                            // Inserts are announced one at a time so the list animates each new
                            // row.
                            adapter.notifyItemInserted(index);
                            /**
                             * need to change the position of other added items
                             * using notifyItemRangeChanged
                             */
                            adapter.notifyItemRangeChanged(1, length);

                            index++;
                        }

                    } else {
                        // First load: every entry is appended in the order the server sent it.
                        for (int i = 0; i < length; i++) {
                            Log.i("CHECK", "i:" + i);
                            //grab an individual item of jsonarray
                            JSONObject iJSONObj = jsonArray.getJSONObject(i);

                            CommentModel commentModel = new CommentModel();
                            commentModel.setId(String.valueOf(iJSONObj.optInt("comment_id")));
                            commentModel.setCommenterID(String.valueOf(iJSONObj.optInt("commenter_id")));
                            commentModel.setFirstName(iJSONObj.optString("firstname"));
                            commentModel.setLastName(iJSONObj.optString("lastname"));
                            commentModel.setImageURL(url + iJSONObj.optString("image"));
                            commentModel.setGroup(iJSONObj.optInt("group"));
                            commentModel.setTime(iJSONObj.optString("created_at"));
                            commentModel.setLikes(iJSONObj.optInt("likes"));
                            commentModel.setComment(iJSONObj.optString("comment"));


                            //just add below current
                            commentModelList.add(i, commentModel);
                            adapter.notifyItemInserted(i);
                        }
                    }
                    discussionRV1.smoothScrollToPosition(0); //always scroll to top
                }
            } catch (JSONException | NullPointerException e) {
                e.printStackTrace();
            }
        }
    };

    //listener for opening post (required login)
    Response.Listener<String> opListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {

            //log out the response
            Log.i("VOLLEY","response: "+response);
            /**
             *
             * JSON Parsing
             */
            try {
                Log.i("VOLLEY", "response: " + response);
                // Parses the topic reply. The follow and like flags are read before the result
                // check, so they are applied even when result is not success; a value of 1 means
                // set, and anything else, including a missing key, means not set.
                JSONObject topLevelJSONObj = new JSONObject(response);

                //get the result and message
                String result = topLevelJSONObj.optString("result");
                Log.i("VOLLEY", "result: " + result);

                //%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%
                // for follow and like

                boolean isFollowing;
                boolean isLiked;

                if(topLevelJSONObj.optInt("follow")==1) isFollowing = true;
                else isFollowing = false;

                if(topLevelJSONObj.optInt("like")==1) isLiked = true;
                else isLiked = false;

                Log.i("VOLLEY","isFollowing: "+isFollowing);
                Log.i("VOLLEY","isLike: "+isLiked);

                // The like icon shows the filled drawable only when like is 1.
                if(isLiked)discussionTV7.setCompoundDrawables(imageLikeFilled,null,null,null);
                else discussionTV7.setCompoundDrawables(imageLikeNormal,null,null,null);

                // Following hides action_like and shows action_unlike; not following does the
                // reverse.
                mMenu.findItem(R.id.action_like).setVisible(!isFollowing);
                mMenu.findItem(R.id.action_unlike).setVisible(isFollowing);

                //%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%

                if (result.equalsIgnoreCase("success")) {
                    //get the url
                    String url = topLevelJSONObj.optString("url");

                    //get massive badges
                    JSONArray badges = topLevelJSONObj.optJSONArray("badges");
                    // A missing badges array makes length() throw; the catch then skips the rest
                    // of the header, but the comments request after the try still runs.
                    int badgesLength = badges.length();
                    // With no badges, the badge row and all four slots are hidden.
                    if(badgesLength<1) {
                        discussionLL2.setVisibility(View.GONE);
                        for(int i=0;i<badgeIDs.length;i++)getView().findViewById(badgeIDs[i]).setVisibility(View.GONE);
                    }

                    // Fills at most four slots. Example: 2 badges load into discussionIV2 and
                    // discussionIV3, store two URLs at index 0 and 1 and attach clickListener; the
                    // other two slots keep the visibility set by the layout.
                    for(int i=0; i<badgesLength && i<badgeIDs.length;i++){
                        JSONObject iJSONObj = badges.getJSONObject(i);
                        if(getActivity() != null && getView()!=null)Glide.with(DiscussionFragment.this).load(url+iJSONObj.optString("badges_img")).into(((ImageView)getView().findViewById(badgeIDs[i])));
                        badgesURLList.add(url+iJSONObj.optString("badges_img"));
                        getView().findViewById(badgeIDs[i]).setVisibility(View.VISIBLE);
                        getView().findViewById(badgeIDs[i]).setOnClickListener(clickListener);
                    }
                    /**
                     * 'data' consists of the post, different from topicsFragment
                     * that consists of an array
                     */
                    JSONObject iJSONObj = topLevelJSONObj.getJSONObject("data");

                    int id = iJSONObj.optInt("id");
                    topicTitle = iJSONObj.optString("topicTitle");
                    String topicContent = iJSONObj.optString("topicContent");
                    String topicImg = iJSONObj.optString("topicImg");
                    int catid = iJSONObj.optInt("catid");
                    String categoryName = iJSONObj.optString("name");
                    int topicTypeID = iJSONObj.optInt("topicTypeID");
                    userID = iJSONObj.optInt("userID");
                    String firstName = iJSONObj.optString("firstname");
                    String lastName = iJSONObj.optString("lastname");
                    String image = url + iJSONObj.optString("image");
                    iJSONObj.optInt("topicContent");
                    String createdAt = iJSONObj.optString("created_at");
                    int like = iJSONObj.optInt("likes");
                    int comments = iJSONObj.optInt("comments");
                    int group = iJSONObj.optInt("group");

                    // The model gets the id, title, image, category, type, poster and like count;
                    // the body, comment count and date only go to the views.
                    topicModel = new TopicModel();
                    topicModel.setId(String.valueOf(id));
                    topicModel.setTitle(topicTitle);
                    topicModel.setImageUrl(url + topicImg);
                    topicModel.setCategoryID(String.valueOf(catid));
                    topicModel.setCategory(categoryName);
                    topicModel.setTopicTypeID(String.valueOf(topicTypeID));
                    topicModel.setUserID(String.valueOf(userID));
                    topicModel.setFirstName(firstName);
                    topicModel.setLastName(lastName);
                    topicModel.setLikes(like);

                    //show options button
                    discussionBt1.setVisibility(View.VISIBLE);

                    //setup click listener
                    discussionBt1.setOnClickListener(v -> showReportTopicDialog(topicModel));


                    Log.i("CHECK","image: "+image);

                    //add to db
                    SumiDBHelper sumiDBHelper = new SumiDBHelper(getActivity(),null,null,1);
                    sumiDBHelper.addToReadTopics(topicModel);

                    // Poster avatar; the listener only logs, and returning false lets Glide go on
                    // with its normal handling of both failure and success.
                    Glide.with(DiscussionFragment.this).load(image).listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            Log.i("CHECK","Glide load failed");
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            Log.i("CHECK","Glide resource ready");
                            return false;
                        }
                    }).into(discussionCIV1);

                    /**
                     * PREPARE the data to be displayed
                     */
                    String fullname = name = firstName+" "+lastName;
                    // Example: likes 3 and comments 4 give the labels 3 likes and 4 Comments.
                    String numberOfLikes = like+" likes";
                    String numberOfComments = comments+" Comments";

                    discussionTV2.setText(fullname);
                    discussionTV3.setText(MultiText.getStatus(group));
                    discussionTV4.setText(createdAt);
                    discussionTV5.setText(numberOfLikes);
                    discussionTV6.setText(numberOfComments);

                    //set actual title and category
                    discussionTV8.setText("");
                    discussionTV8.append(getColoredString(getActivity(),"("+topicModel.getCategory()+") ", ContextCompat.getColor(getActivity(),R.color.colorAccent)));
                    discussionTV8.append(topicModel.getTitle());

                    //set created at
                    discussionTV9.setText(createdAt);

                    String html = "<div>"+topicContent+"</div>";


                    // Text autosizing exists only from KitKat, so older versions fall back to the
                    // normal layout.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { // for kitkat and above

                        discussionWV1.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
                    } else {
                        discussionWV1.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
                    }

                    // The raw topicContent is loaded into the web view, and onPageFinished then
                    // sizes the body.
                    displayHtmlText(topicContent,discussionWV1);

                }
            } catch (JSONException | NullPointerException e) {
                e.printStackTrace();
            }

            //once original post is hit its time for hitting comments
            doRequestTask(ACTUAL_COMMENT_URL,commentsListener);
        }
    };

    /**
     * Shared listener for the topic like and follow posts. Every message is toasted, and a few
     * known messages, matched ignoring case, switch the like icon or the follow menu items and
     * update SumiDBHelper's followed-topics store; afterwards the counts are fetched again.
     */
    Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {

            // Returns early once detached, because the toast, the dialog and the menu updates need
            // the host activity.
            if(getActivity() == null) return;
            //hide progress
            ((MainActivity)getActivity()).dismissProgressDialog();

            //log out the response
            Log.i("VOLLEY","response: "+response);
            /**
             * JSON Parsing
             */
            Log.i("TASK", "result: " + response.optString("result"));
            Log.i("TASK", "message: " + response.optString("message"));

            String message = response.optString("message");

            Toast.makeText(getActivity(),message,Toast.LENGTH_SHORT).show();

            // New topic liked and Topic liked both show the filled icon; Topic disliked restores
            // the outline.
            if(message.equalsIgnoreCase("New topic liked")){
                discussionTV7.setCompoundDrawables(imageLikeFilled,null,null,null);
            }else if(message.equalsIgnoreCase("Topic disliked")){
                discussionTV7.setCompoundDrawables(imageLikeNormal,null,null,null);
            }else if(message.equalsIgnoreCase("Topic liked")){
                discussionTV7.setCompoundDrawables(imageLikeFilled,null,null,null);
            }
            // for comments
            else if(message.equalsIgnoreCase("Comment created")){
                //hide and clear the reply box
                testLL1.setVisibility(View.GONE);
                testET1.setText("");

                if(getActivity()!=null) {
                    View view = getActivity().getCurrentFocus();
                    //hide softkeyboard in android
                    if (view != null) {
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm != null) {
                            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                        }
                    }
                }
                //we need to do a new request
                doRequestTask(ACTUAL_COMMENT_URL,commentsListener);


            }else if(message.equalsIgnoreCase("New topic followed")){
                // Followed: switch to action_unlike and store topicModel locally; Topic followed
                // below does the same.
                mMenu.findItem(R.id.action_like).setVisible(false);
                mMenu.findItem(R.id.action_unlike).setVisible(true);

                //add into db
                SumiDBHelper sumiDBHelper = new SumiDBHelper(getActivity(),null,null,0);
                sumiDBHelper.addToFollowedTopics(topicModel);
            }else if(message.equalsIgnoreCase("Topic unfollowed")){
                mMenu.findItem(R.id.action_like).setVisible(true);
                mMenu.findItem(R.id.action_unlike).setVisible(false);

                // Unfollowed: switch back to action_like and remove matching topics from the local
                // store.
                new SumiDBHelper(getActivity(),null,null,0).deleteSimilarTopics(topicModel);
            }else if(message.equalsIgnoreCase("Topic followed")){
                mMenu.findItem(R.id.action_like).setVisible(false);
                mMenu.findItem(R.id.action_unlike).setVisible(true);

                //add into db
                SumiDBHelper sumiDBHelper = new SumiDBHelper(getActivity(),null,null,0);
                sumiDBHelper.addToFollowedTopics(topicModel);
            }

            // Runs after every reply that reaches this listener, recognised message or not, so the
            // like and comment counts are refreshed each time.
            updateLikeAndThreadNumbers();
        }
    };

    //listener for updating numbers
    Response.Listener<String> likesThreadListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {

            Log.i("VOLLEY","response: "+response);
            /**
             *
             * JSON Parsing
             */
            try {
                Log.i("VOLLEY", "response: " + response);
                // Parses the same topic reply as opListener but only refreshes the follow and like
                // state and the two counters; example: likes 12 and comments 4 show 12 Likes and 4
                // Comments.
                JSONObject topLevelJSONObj = new JSONObject(response);

                //get the result and message
                String result = topLevelJSONObj.optString("result");
                Log.i("VOLLEY", "result: " + result);

                //%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%
                // for follow and like

                boolean isFollowing;
                boolean isLiked;

                if(topLevelJSONObj.optInt("follow")==1) isFollowing = true;
                else isFollowing = false;

                if(topLevelJSONObj.optInt("like")==1) isLiked = true;
                else isLiked = false;

                Log.i("VOLLEY","isFollowing: "+isFollowing);
                Log.i("VOLLEY","isLike: "+isLiked);

                if(isLiked)discussionTV7.setCompoundDrawables(imageLikeFilled,null,null,null);
                else discussionTV7.setCompoundDrawables(imageLikeNormal,null,null,null);

                mMenu.findItem(R.id.action_like).setVisible(!isFollowing);
                mMenu.findItem(R.id.action_unlike).setVisible(isFollowing);

                //%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%

                if (result.equalsIgnoreCase("success")) {

                    /**
                     * 'data' consists of the post, different from topicsFragment
                     * that consists of an array
                     */
                    JSONObject iJSONObj = topLevelJSONObj.getJSONObject("data");

                    int like = iJSONObj.optInt("likes");
                    int comments = iJSONObj.optInt("comments");
                    /**
                     * PREPARE the data to be displayed
                     */
                    String numberOfLikes = like+" Likes";
                    String numberOfComments = comments+" Comments";

                    discussionTV5.setText(numberOfLikes);
                    discussionTV6.setText(numberOfComments);

                }
            } catch (JSONException | NullPointerException e) {
                e.printStackTrace();
            }

        }
    };

    Response.Listener<JSONObject> likeCommentListener = response -> {

        // Reply to likeComment: on success the server's message is toasted and the total for the
        // comment stored by setCommentModel is fetched; any other result only closes the dialog.
        if(getActivity() == null) return;
        //hide the progbar
        ((MainActivity)getActivity()).dismissProgressDialog();

        //log out the response
        Log.i("VOLLEY","response: "+response);

        String result = response.optString("result");
        if(result.equalsIgnoreCase("success")){
            String message = response.optString("message");
            Toast.makeText(getActivity(),message,Toast.LENGTH_SHORT).show();
            fetchCommentLikes(getCommentModel());
        }

    };

    Response.Listener<String> totalCommentLikesListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {

            //log out the response
            Log.i("VOLLEY","response: "+response);

            try {
                // The new total comes in the message field as a number; optInt gives 0 when it is
                // missing or not numeric.
                JSONObject topLevelJSONObj = new JSONObject(response);
                String result = topLevelJSONObj.optString("result");
                if(result.equalsIgnoreCase("success")){
                    //get the total number of likes for the comment
                    int totalLikes = topLevelJSONObj.optInt("message");

                    // j ends at the index of the row whose id matches the stored comment, compared
                    // ignoring case; example: ids 7, 9 and 12 with 9 stored give j = 1, so only
                    // row 1 is rebound.
                    int j = 0;

                    //traverse the list of comments
                    for(int i=0; i<commentModelList.size();i++){
                        //falls back to the last index when nothing matches
                        j = i;
                        //if current comment model equals
                        if(getCommentModel().getId().equalsIgnoreCase(commentModelList.get(i).getId())){
                            //stop the loop and set j into i
                            j = i;
                            break;
                        }
                    }

                    //get the original commentmodel that does the like
                    commentModelList.get(j).setLikes(totalLikes);

                    //notify the adapter whichever has changed
                    adapter.notifyItemChanged(j);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onErrorResponse(VolleyError error) {
        // Error handler for every request this fragment sends: it closes the progress dialog,
        // toasts Volley's message and hides the progress bar, and returns early once detached.
        if(getActivity() == null) return;
        ((MainActivity)getActivity()).dismissProgressDialog();

        Log.i("VOLLEY","error: "+error.getMessage());
        Toast.makeText(getActivity(),error.getMessage(),Toast.LENGTH_SHORT).show();
        //hide progress indicator
        if(getActivity() != null) ((MainActivity) getActivity()).showProgressBar(getView(), false);
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Badge taps: each slot zooms its own image using the URL at the same index, which is
            // why badgesURLList is filled in badgeIDs order; only slots that received a badge get
            // this listener.
            switch (view.getId()){
                case R.id.discussionIV2:
                    if(getActivity()!=null) ((MainActivity)getActivity()).zoomImageFromThumb((ImageView)view,badgesURLList.get(0));
                    break;
                case R.id.discussionIV3:
                    if(getActivity()!=null) ((MainActivity)getActivity()).zoomImageFromThumb((ImageView)view,badgesURLList.get(1));
                    break;
                case R.id.discussionIV4:
                    if(getActivity()!=null) ((MainActivity)getActivity()).zoomImageFromThumb((ImageView)view,badgesURLList.get(2));
                    break;
                case R.id.discussionIV5:
                    if(getActivity()!=null) ((MainActivity)getActivity()).zoomImageFromThumb((ImageView)view,badgesURLList.get(3));
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Opens the poster's profile as another user's, using userID and name from the topic reply;
     * before that reply they are still 0 and null.
     */
    private void goToUser(){
        //prepare data to be passed
        Bundle bundle = new Bundle();
        bundle.putBoolean("ISSELF",false);
        bundle.putString("OTHERID",String.valueOf(userID));
        bundle.putString("USERNAME",name);

        OtherUserFragment otherUserFragment = new OtherUserFragment();
        otherUserFragment.setArguments(bundle);

        //show userfragment
        if(getActivity()!=null)((MainActivity)getActivity()).navigateTo(otherUserFragment,false);
    }



    /**
     * Posts the topic and user ids to the follow endpoint; listener reads the reply message to
     * learn whether the topic is now followed or unfollowed. Expects USERID and topicID to hold
     * decimal integers, since Integer.parseInt throws otherwise.
     */
    private void followThread(){


        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        int userId = Integer.parseInt(preferences.getString("USERID",null));


        JSONObject jsonObject = new JSONObject();
        try {
            Log.i("VOLLEY","topicID: "+topicID);
            Log.i("VOLLEY","userID: "+userId);
            jsonObject.put("topic_id",Integer.parseInt(topicID));
            jsonObject.put("user_id",userId);
        } catch (JSONException e) {   e.printStackTrace(); }

        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, "https://www.hub.example/public/api/follow/topic", jsonObject, listener, this);

        // The progress dialog opened here is closed by listener or by onErrorResponse.
        AppSingleton.getInstance(getActivity()).addToRequestQueue(jsObjRequest);
        ((MainActivity)getActivity()).showProgressDialog(getActivity(),null);
    }

    /**
     * Same request shape as followThread, sent to the topic like endpoint; the reply message says
     * whether the topic is now liked or disliked.
     */
    private void likeThread(){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        int userId = Integer.parseInt(preferences.getString("USERID",null));


        JSONObject jsonObject = new JSONObject();
        try {
            Log.i("VOLLEY","topicID: "+topicID);
            Log.i("VOLLEY","userID: "+userId);
            jsonObject.put("topic_id",Integer.parseInt(topicID));
            jsonObject.put("user_id",userId);
        } catch (JSONException e) {   e.printStackTrace(); }

        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, "https://www.hub.example/public/api/topic/like", jsonObject, listener, this);

        AppSingleton.getInstance(getActivity()).addToRequestQueue(jsObjRequest);
        ((MainActivity)getActivity()).showProgressDialog(getActivity(),null);
    }

    /**
     * Sends the reply box text with the topic and user ids; addCommentListener handles the reply
     * and onErrorResponse handles failure.
     */
    private void addComment(){

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        int userId = Integer.parseInt(preferences.getString("USERID",null));

        JSONObject jsonObject = new JSONObject();
        try {
            Log.i("VOLLEY","topicID: "+topicID);
            Log.i("VOLLEY","userID: "+userId);
            jsonObject.put("comment",testET1.getText().toString());
            jsonObject.put("topic_id",Integer.parseInt(topicID));
            jsonObject.put("user_id",userId);
        } catch (JSONException e) {   e.printStackTrace(); }

        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST, "https://www.hub.example/public/api/comment/add", jsonObject, addCommentListener, this);

        //for disabling retries
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        AppSingleton.getInstance(getActivity()).addToRequestQueue(jsObjRequest);
        ((MainActivity)getActivity()).showProgressDialog(getActivity(),"Adding comment");
    }

    /**
     * Updating numbers.... just the plain icons
     */
    private void updateLikeAndThreadNumbers(){

        // Re-fetches the topic with the user id so likesThreadListener can refresh the flags and
        // counts without rebuilding the header or reloading comments.
        String url = ACTUAL_OP_URL+"/"+loggedInUserID;
        Log.i("VOLLEY","url: "+url);

        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,likesThreadListener,this);

        AppSingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    /**
     * Colors the whole text with one span; SPAN_EXCLUSIVE_EXCLUSIVE keeps text later inserted at
     * either edge from taking the color. Example: (Math) with the accent color comes back fully
     * tinted.
     */
    public static final Spannable getColoredString(Context context, CharSequence text, int color) {
        Spannable spannable = new SpannableString(text);
        spannable.setSpan(new ForegroundColorSpan(color), 0 , spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    //format html
    private String getHtmlData(String bodyHTML) {
        // Wraps a body in a full page whose viewport is fixed at scale 1 and gives images a set
        // background color.
        String head = "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, maximum-scale=1.0\"/><style>img{background-color:#eceded;}</style></head><body>";
        String tail = "</body></html>";
        return head + bodyHTML + tail;
    }

    //make webview zoomable
    public static String changedHeaderHtml(String html) {
        // Prepends a head whose viewport allows pinch zoom and appends the closing body and html
        // tags around the given markup.
        String head = "<head><meta name=\"viewport\" content=\"width=device-width, user-scalable=yes\" /></head>"; // Zoomable with pinch
        String tail =  "</body></html>";
        return head + html + tail;
    }

    //insert data into webview
    public static void displayHtmlText(String data, WebView webDetail) {
        // Configures the web view, then loads the body through changedHeaderHtml: a minimum font
        // size of 17, overview mode with a wide viewport so the page fits the width, and pinch
        // zoom without on-screen zoom buttons.
        WebSettings webSettings=webDetail.getSettings();
        webSettings.setMinimumFontSize(17);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);

        webDetail.setWebChromeClient(new WebChromeClient()
        {});
        // loadData takes the markup itself rather than a URL, declared as HTML in UTF-8.
        webDetail.loadData(changedHeaderHtml(data), "text/html", "UTF-8");
    }

    /**
     * Stores the comment first so the asynchronous replies know which row to update, then posts
     * the comment, topic and user ids to the comment like endpoint with a progress dialog open.
     */
    public void likeComment(CommentModel commentModel){
        Log.i("CHECK","commentModel.getId: "+this.commentModel.getId());
        //store comment model into the global variable
        setCommentModel(commentModel);

        //set value to json object
        try {
            JSONObject json = new JSONObject();
            json.put("comment_id",commentModel.getId());
            json.put("topic_id",topicID);
            json.put("user_id",loggedInUserID);

            Log.i("CHECK","comment_id: "+commentModel.getId());
            Log.i("CHECK","topicID: "+topicID);
            Log.i("CHECK","loggedInUserID: "+loggedInUserID);

            JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                    "https://www.hub.example/public/api/comment/like",json,likeCommentListener,this);

            AppSingleton.getInstance(getActivity()).addToRequestQueue(jsonObjReq);
            ((MainActivity)getActivity()).showProgressDialog(getActivity(),null);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void fetchCommentLikes(CommentModel commentModel){
        // The comment id and topic id form the last two path parts; totalCommentLikesListener
        // writes the returned total into the matching row.
        String url = "https://www.hub.example/public/api/comment/like/total/"+commentModel.getId()+"/"+topicID;
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,totalCommentLikesListener,this);
        AppSingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    /*
     * Density-independent pixels to pixels conversion
     * */
    public int dpToPx(int dp) {
        // Scales by the horizontal dots per inch over the 160 dpi baseline. Example: 100 dp at 320
        // xdpi gives 200 px. Without a context the NullPointerException is logged and 0 is
        // returned.
        int px = 0;
        try {
            DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
            px = Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
        }catch (NullPointerException e){
            Log.e("ERROR",e.getMessage());
        }
        return px;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Asks the activity pager's fragment at position 2, when it is a FollowingFragment, to
        // refresh through notifyAdapter(1); another fragment type or a missing activity or pager
        // entry is caught and logged.
        Log.i("LIFE","DiscussionFragment: onDestroy");
        //notify followingfragement adapter of changes
        try {
            ((FollowingFragment) ((MainActivity) getActivity()).mainPagerAdapter.getRegisteredFragment(2)).notifyAdapter(1);
        }catch (ClassCastException | NullPointerException e){
            Log.e("ERROR",e.getMessage());
        }
    }

    public void showReportCommentDialog(CommentModel commentModel){

        // Fetches the abuse types first, then opens a dialog with a spinner of their names and a
        // reason box; the send button passes the chosen type id, the reason and the comment to
        // reportComment.
        StringRequest strReq = new StringRequest(Request.Method.GET,"https://www.hub.example/api/abuse",response -> {

            if(getActivity() == null) return;
            // reportModels and reportTypeList are filled in the same order, so a spinner position
            // indexes straight into reportModels; example: position 2 picks the id of the third
            // abuse type.
            List<ReportModel> reportModels = new ArrayList<>();

            //log out the response
            Log.i("VOLLEY", "response: " + response);
            try {

                JSONObject topLevelJSONObj = new JSONObject(response);

                // get the result and message
                String result = topLevelJSONObj.optString("result");

                if (result.equalsIgnoreCase("Success")) {
                    JSONArray jsonArray = topLevelJSONObj.optJSONArray("data");
                    int jsonArrayLength = jsonArray.length();
                    for(int i=0; i< jsonArrayLength; i++){
                        JSONObject iJSONObj = jsonArray.optJSONObject(i);
                        String reportID = iJSONObj.optString("id");
                        String reportTopic = iJSONObj.optString("abuse_name");
                        reportModels.add(new ReportModel(reportID,reportTopic));
                    }

                    List<String> reportTypeList = new ArrayList<>();
                    for(int i=0; i<reportModels.size();i++){
                        reportTypeList.add(reportModels.get(i).getAbuseType());
                    }
                    // display the choice
                    // drop down list

                    ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, reportTypeList);
                    spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                    AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

                    LayoutInflater inflater = LayoutInflater.from(getActivity());
                    // Inflated without a parent because the builder's setView attaches it to the
                    // dialog.
                    View alertLayout = inflater.inflate(R.layout.dialog_report, null);

                    final Spinner prefixSpinner = alertLayout.findViewById(R.id.reportSp1);
                    final EditText reportET1 = alertLayout.findViewById(R.id.reportET1);

                    prefixSpinner.setAdapter(spinnerArrayAdapter);


                    alert.setView(alertLayout);
                    alert.setTitle("Report Comment");
                    alert.setPositiveButton(R.string.send_report, (dialog, which) -> {
                        int index = prefixSpinner.getSelectedItemPosition();
                        String abuseItem = reportModels.get(index).getId();
                        String reason = reportET1.getText().toString();
                        reportComment(commentModel,abuseItem,reason);
                        dialog.dismiss();
                    });

                    AlertDialog userDialog = alert.create();
                    userDialog.show();

                }else{
                    // A result other than success only shows the failed-retrieval toast.
                    Toast.makeText(getActivity(),R.string.failed_retrieval,Toast.LENGTH_SHORT).show();
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }


        },this);

        strReq.setRetryPolicy(new DefaultRetryPolicy(0, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppSingleton.getInstance(getActivity()).addToRequestQueue(strReq);


    }

    /**
     * Posts a comment report: the type id and reason from the dialog, type comment, the topic
     * title, the comment text and its author's id, and the reporting user; needs topicModel from
     * the topic reply.
     */
    private void reportComment(CommentModel commentModel,String abuseItem,String reason) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        int userId = Integer.parseInt(preferences.getString("USERID",null));

        JSONObject jsonObject = new JSONObject();
        try {

            jsonObject.put("abuse_item",abuseItem);
            jsonObject.put("reason",reason);
            jsonObject.put("type","comment");
            jsonObject.put("topic",topicModel.getTitle());
            jsonObject.put("comment",commentModel.getComment());
            jsonObject.put("original_poster",commentModel.getCommenterID()); //post the user id of comment
            jsonObject.put("report_by",userId);

        } catch (JSONException e) { e.printStackTrace();}

        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST
                ,"https://www.hub.example/api/abuse_send",
                jsonObject,
                response -> {

                    // Closes the progress dialog and toasts the reply's result string as it is.
                    if(getActivity() == null) return;
                    ((MainActivity)getActivity()).dismissProgressDialog();

                    //get the result only
                    String result = response.optString("result");
                    Toast.makeText(getActivity(),result,Toast.LENGTH_SHORT).show();
                }, this);

        //for disabling retries
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        AppSingleton.getInstance(getActivity()).addToRequestQueue(jsObjRequest);
        ((MainActivity)getActivity()).showProgressDialog(getActivity(),"Reporting comment...");

    }

    /**
     * Same two-step flow as showReportCommentDialog, titled Report Topic and ending in
     * reportTopic; reached from discussionBt1, which is shown and wired only after a successful
     * topic reply.
     */
    public void showReportTopicDialog(TopicModel topicModel){

        StringRequest strReq = new StringRequest(Request.Method.GET,"https://www.hub.example/api/abuse",response -> {

            if(getActivity() == null) return;
            List<ReportModel> reportModels = new ArrayList<>();

            //log out the response
            Log.i("VOLLEY", "response: " + response);
            try {

                JSONObject topLevelJSONObj = new JSONObject(response);

                // get the result and message
                String result = topLevelJSONObj.optString("result");

                if (result.equalsIgnoreCase("Success")) {
                    JSONArray jsonArray = topLevelJSONObj.optJSONArray("data");
                    int jsonArrayLength = jsonArray.length();
                    for(int i=0; i< jsonArrayLength; i++){
                        JSONObject iJSONObj = jsonArray.optJSONObject(i);
                        String reportID = iJSONObj.optString("id");
                        String reportTopic = iJSONObj.optString("abuse_name");
                        reportModels.add(new ReportModel(reportID,reportTopic));
                    }

                    List<String> reportTypeList = new ArrayList<>();
                    for(int i=0; i<reportModels.size();i++){
                        reportTypeList.add(reportModels.get(i).getAbuseType());
                    }
                    // display the choice
                    // drop down list

                    ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, reportTypeList);
                    spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                    AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

                    LayoutInflater inflater = LayoutInflater.from(getActivity());
                    View alertLayout = inflater.inflate(R.layout.dialog_report, null);

                    final Spinner prefixSpinner = alertLayout.findViewById(R.id.reportSp1);
                    final EditText reportET1 = alertLayout.findViewById(R.id.reportET1);

                    prefixSpinner.setAdapter(spinnerArrayAdapter);


                    alert.setView(alertLayout);
                    alert.setTitle("Report Topic");
                    alert.setPositiveButton(R.string.send_report, (dialog, which) -> {
                        int index = prefixSpinner.getSelectedItemPosition();
                        String abuseItem = reportModels.get(index).getId();
                        String reason = reportET1.getText().toString();
                        reportTopic(topicModel,abuseItem,reason);
                        dialog.dismiss();
                    });

                    AlertDialog userDialog = alert.create();
                    userDialog.show();

                }else{
                    Toast.makeText(getActivity(),R.string.failed_retrieval,Toast.LENGTH_SHORT).show();
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }


        },this);

        strReq.setRetryPolicy(new DefaultRetryPolicy(0, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppSingleton.getInstance(getActivity()).addToRequestQueue(strReq);
    }

    /**
     * Same payload as reportComment but with type topic, an empty comment, and the topic poster's
     * id as original_poster.
     */
    private void reportTopic(TopicModel topicModel, String abuseItem, String reason) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        int userId = Integer.parseInt(preferences.getString("USERID",null));

        JSONObject jsonObject = new JSONObject();
        try {

            jsonObject.put("abuse_item",abuseItem);
            jsonObject.put("reason",reason);
            jsonObject.put("type","topic");
            jsonObject.put("topic",topicModel.getTitle());
            jsonObject.put("comment","");
            jsonObject.put("original_poster",topicModel.getUserID());
            jsonObject.put("report_by",userId);

        } catch (JSONException e) { e.printStackTrace();}

        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.POST
                ,"https://www.hub.example/api/abuse_send",
                jsonObject,
                response -> {

                    if(getActivity() == null) return;
                    ((MainActivity)getActivity()).dismissProgressDialog();

                    //get the result only
                    String result = response.optString("result");
                    Toast.makeText(getActivity(),result,Toast.LENGTH_SHORT).show();
                }, this);

        //for disabling retries
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(0, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        AppSingleton.getInstance(getActivity()).addToRequestQueue(jsObjRequest);
        ((MainActivity)getActivity()).showProgressDialog(getActivity(),"Reporting topic...");
    }

    /**
     * Hands the URL to any app that can view it through an ACTION_VIEW intent; needs an attached
     * activity.
     */
    public void openPdf(String url){
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        getActivity().startActivity(intent);
    }
}
