/*
 * Puts the five main pages in a ViewPager kept in step with a TabLayout, and shows every other
 * screen in the mainFL1 container on top. navigateTo and backToThreadList change the fragment back
 * stack, and a single back-stack listener then shows or hides the container, hides the reply box
 * unless a conversation is on top, and hides the current page's menu while something covers it.
 * Fragments call the public helpers to change the title, progress indicators, the picture panel,
 * the enlarged image and the saved profile picture.
 */
package com.dalvavik.aptdlearninghub.ui.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dalvavik.aptdlearninghub.R;
import com.dalvavik.aptdlearninghub.ui.adapters.MainPagerAdapter;
import com.dalvavik.aptdlearninghub.ui.fragments.ConversationMessageFragment;
import com.dalvavik.aptdlearninghub.ui.fragments.OtherUserFragment;
import com.dalvavik.aptdlearninghub.ui.fragments.SurveyMainFragment;
import com.dalvavik.aptdlearninghub.ui.fragments.ThreadListFragment;

import de.hdodenhof.circleimageview.CircleImageView;
import jp.wasabeef.recyclerview.animators.SlideInUpAnimator;

/**
 * Hosts the five main pages in a pager and shows every other screen over it, on the back stack.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Public so fragments can look up pages through getRegisteredFragment.
     */
    public MainPagerAdapter mainPagerAdapter;

    private ViewPager mainVP1;
    private View mainFL1;
    private View mainLL1;
    private View testLL1;
    private CircleImageView mainCIV1;
    private CircleImageView mainCIV2;
    private TextView mainTV1;
    private ImageView mainIV1;
    /**
     * Holds at most one dialog; showProgressDialog dismisses any earlier one before creating
     * another.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setSupportActionBar(findViewById(R.id.mainToolbar));

        mainVP1 = findViewById(R.id.mainVP1);
        mainFL1 = findViewById(R.id.mainFL1);
        mainLL1 = findViewById(R.id.mainLL1);
        testLL1 = findViewById(R.id.testLL1);
        mainCIV1 = findViewById(R.id.mainCIV1);
        mainCIV2 = findViewById(R.id.mainCIV2);
        mainTV1 = findViewById(R.id.mainTV1);
        mainIV1 = findViewById(R.id.mainIV1);

        mainPagerAdapter = new MainPagerAdapter(getSupportFragmentManager());
        mainVP1.setAdapter(mainPagerAdapter);
        TabLayout mainTL1 = findViewById(R.id.mainTL1);
        // Adds one tab per string in main_tabs, in array order, so tab index n lines up with page
        // n.
        for (String title : getResources().getStringArray(R.array.main_tabs)) {
            mainTL1.addTab(mainTL1.newTab().setText(title));
        }
        // These two listeners keep tabs and pages in step both ways: a swipe selects the tab, and
        // tapping a tab moves the pager.
        mainVP1.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(mainTL1));
        mainTL1.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(mainVP1));

        // Runs after every push or pop, including those from navigateTo and backToThreadList, so
        // it is the one place that syncs the overlay with the back stack.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                Fragment screen = getSupportFragmentManager().findFragmentById(R.id.mainFL1);
                // Any fragment in mainFL1 counts as covering the pager; an empty stack leaves it
                // null.
                boolean covered = screen != null;
                // A conversation shows the reply box as its view is made; every other screen hides it.
                if (!(screen instanceof ConversationMessageFragment)) showTextBox(false);
                // Hides the container when the stack is empty, so the pager shows through again.
                mainFL1.setVisibility(covered ? View.VISIBLE : View.GONE);
                // May be null if the adapter has not registered the current page yet; the check
                // below skips it then.
                Fragment page = mainPagerAdapter.getRegisteredFragment(mainVP1.getCurrentItem());
                // Hides the visible page's menu items while an overlay is shown, so only the
                // covering screen's items appear.
                if (page != null) page.setMenuVisibility(!covered);
                // Rebuilds the menu so the changed menu visibility takes effect.
                invalidateOptionsMenu();
            }
        });

        // Loads the profile picture saved by LoginActivity; with no stored IMAGE the value is
        // null.
        Glide.with(this).load(PreferenceManager.getDefaultSharedPreferences(this).getString("IMAGE", null)).into(mainCIV1);
        mainCIV1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // ISSELF and OTHERID tell OtherUserFragment to open the signed-in user's own
                // profile, using the saved USERID.
                bundle.putBoolean("ISSELF", true);
                bundle.putString("OTHERID", PreferenceManager.getDefaultSharedPreferences(MainActivity.this).getString("USERID", null));
                OtherUserFragment fragment = new OtherUserFragment();
                fragment.setArguments(bundle);
                // fromTop is true, so any open screens are cleared first and the profile becomes
                // the only one on the stack.
                navigateTo(fragment, true);
            }
        });
        mainIV1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the enlarged image hides it, reversing zoomImageFromThumb.
                mainIV1.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The survey screen replaces any open screens rather than stacking on top of them.
        if (item.getItemId() == R.id.action_survey) {
            navigateTo(new SurveyMainFragment(), true);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * With fromTop, the whole back stack is popped first, so the new screen is the only entry: a
     * stack A,B plus C becomes just C. Without it, C is pushed to give A,B,C. Either way, Back
     * from the new screen returns to what was below it, down to the pager.
     */
    public void navigateTo(Fragment fragment, boolean fromTop) {
        FragmentManager manager = getSupportFragmentManager();
        // The immediate inclusive pop with a null name removes every entry synchronously, before
        // the replace below runs.
        if (fromTop) manager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        // commit is asynchronous, so the new fragment appears, and the back-stack listener runs,
        // after this method returns.
        manager.beginTransaction().replace(R.id.mainFL1, fragment).addToBackStack(null).commit();
    }

    /**
     * Pops one screen at a time until a ThreadListFragment is on top. If none is on the stack, it
     * pops everything and leaves the pager showing.
     */
    public void backToThreadList() {
        FragmentManager manager = getSupportFragmentManager();
        while (manager.getBackStackEntryCount() > 0
                && !(manager.findFragmentById(R.id.mainFL1) instanceof ThreadListFragment)) {
            // The immediate pop makes findFragmentById see the new top on the next loop test; a
            // deferred pop would leave the same top and loop again.
            manager.popBackStackImmediate();
        }
    }

    public void changeTitle(String title) {
        // Does nothing if the activity has no action bar.
        if (getSupportActionBar() != null) getSupportActionBar().setTitle(title);
    }

    public void showProgressBar(View view, boolean show) {
        // Looks for a progressBar id only inside the given view; a null view or a layout without
        // one makes this a no-op.
        View progressBar = view == null ? null : view.findViewById(R.id.progressBar);
        if (progressBar != null) progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void showProgressDialog(Context context, String message) {
        // Closes any earlier dialog so only one is shown and referenced.
        dismissProgressDialog();
        // A null message falls back to the loading string.
        progressDialog = ProgressDialog.show(context, null, message == null ? getString(R.string.loading) : message);
    }

    public void dismissProgressDialog() {
        // Clears the field even if the dialog was already hidden, so a second call does nothing.
        if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
        progressDialog = null;
    }

    public void showTextBox(boolean show) {
        // Toggles the reply box; the back-stack listener also hides it whenever the top screen is
        // not a conversation.
        testLL1.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void showPicturePanel(boolean show) {
        // Only toggles visibility; changePicturePanelInfo fills in the picture and name.
        mainLL1.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void changePicturePanelInfo(String imageUrl, String name) {
        Glide.with(this).load(imageUrl).into(mainCIV2);
        mainTV1.setText(name);
    }

    public void zoomImageFromThumb(ImageView thumbView, String imageUrl) {
        // Shows the image full size in mainIV1 over everything; the click listener set in onCreate
        // hides it again.
        Glide.with(this).load(imageUrl).into(mainIV1);
        mainIV1.setVisibility(View.VISIBLE);
    }

    public RecyclerView setupRecyclerViewWithAnimation(View view) {
        // The view must contain a recyclerView id, or recyclerView is null and the next line
        // throws.
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        // Items slide up with an overshoot of tension 1 when added.
        recyclerView.setItemAnimator(new SlideInUpAnimator(new OvershootInterpolator(1f)));
        return recyclerView;
    }

    public void updateProfilePicture(String imageUrl) {
        // Saves the new address under IMAGE so the next onCreate loads it too, and refreshes the
        // toolbar picture now.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putString("IMAGE", imageUrl).apply();
        Glide.with(this).load(imageUrl).into(mainCIV1);
    }
}
