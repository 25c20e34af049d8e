/*
 * Drives MainActivity under Robolectric through the category screens: the six-item grid on main
 * pager page 1, a category's ThreadListFragment, the toolbar's add, like and unlike items, and the
 * two-screen new-topic flow. openCategory chains the helpers. It moves the pager, waits through
 * loaded for the grid's six rows, taps one, and then waits for the topic list to reach an exact
 * row count. Each test checks its results in up to three places: the views and toasts, the local
 * SumiDBHelper store, or the server's own JSON. Row counts and names come from the server data set
 * up by AppTestBase.
 */
package com.dalvavik.aptdlearninghub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.dalvavik.aptdlearninghub.model.CategoryModel;
import com.dalvavik.aptdlearninghub.ui.activities.MainActivity;
import com.dalvavik.aptdlearninghub.ui.fragments.FollowedCategoriesFragment;
import com.dalvavik.aptdlearninghub.ui.fragments.ThreadListFragment;
import com.dalvavik.aptdlearninghub.util.SumiDBHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import jp.wasabeef.richeditor.RichEditor;

/** Jobs 6 and 7: the category grid, a category's topics, following it, and a new topic. */
public class CategoryTest extends AppTestBase {

    /** Waits until the screen's list holds the rows and its progress bar is gone, then lays it out. */
    private static RecyclerView loaded(Fragment screen, int rows) {
        // The adapter can still be null, so it is checked before its count. Requiring the progress
        // bar to be GONE as well means a matching count alone is not enough while a load is still
        // showing.
        waitFor(() -> {
            RecyclerView rv = screen.getView().findViewById(R.id.recyclerView);
            return rv.getAdapter() != null && rv.getAdapter().getItemCount() == rows
                    && screen.getView().findViewById(R.id.progressBar).getVisibility() == View.GONE;
        });
        // Layout runs only after the wait, so holders exist for the rows.
        // findViewHolderForAdapterPosition returns null for a row that was never laid out.
        return laidOut(screen.getView().findViewById(R.id.recyclerView));
    }

    private static void tap(RecyclerView rv, int position) {
        // Clicks the row's root view only. A row whose listener sits on a child view would not
        // react to this.
        rv.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /**
     * position indexes the grid in the order asserted by categoryGridOpensItsTopicsAndFollowsIt (0
     * Leadership … 5 Announcements). topics is the exact row count the list must reach, so 0 waits
     * for an empty list whose progress bar is hidden.
     */
    private static ThreadListFragment openCategory(MainActivity main, int position, int topics) {
        ((ViewPager) main.findViewById(R.id.mainVP1)).setCurrentItem(1);
        tap(loaded(main.mainPagerAdapter.getRegisteredFragment(1), 6), position);
        // The cast throws if the tap brought forward anything other than a topic list.
        ThreadListFragment list = (ThreadListFragment) shownScreen(main);
        loaded(list, topics);
        return list;
    }

    private static MenuItem item(MainActivity main, int id) {
        // findItem returns null for an id the current menu lacks, and callers call isVisible on
        // the result directly.
        return ((Toolbar) main.findViewById(R.id.mainToolbar)).getMenu().findItem(id);
    }

    private static Fragment followedCategories(MainActivity main) {
        // The Following page keeps its tabs as child fragments. This returns null until the
        // category tab has been added, so callers wait for a non-null result before using it.
        for (Fragment f : main.mainPagerAdapter.getRegisteredFragment(2).getChildFragmentManager().getFragments()) {
            if (f instanceof FollowedCategoriesFragment) return f;
        }
        return null;
    }

    @Test
    public void categoryGridOpensItsTopicsAndFollowsIt() {
        MainActivity main = startMainAs(3);
        ((ViewPager) main.findViewById(R.id.mainVP1)).setCurrentItem(1);
        RecyclerView grid = loaded(main.mainPagerAdapter.getRegisteredFragment(1), 6);
        // This order fixes the positions the other tests pass to openCategory: 2 is Technology, 4
        // is Wellbeing and 5 is Announcements.
        assertEquals(Arrays.asList("Leadership", "Communication", "Technology", "Safety", "Wellbeing", "Announcements"), texts(grid));

        tap(grid, 0);
        ThreadListFragment list = (ThreadListFragment) shownScreen(main);
        // Leadership has two topics. Only the first row's position is pinned; the other topic just
        // has to be present.
        List<String> rows = texts(loaded(list, 2));
        assertEquals("Books on leadership", rows.get(0));
        assertTrue(rows.contains("Leading a small team"));
        assertEquals("Leadership", main.getSupportActionBar().getTitle());
        // An ordinary category the user does not follow yet offers both adding a topic and
        // following.
        assertTrue(item(main, R.id.action_add).isVisible() && item(main, R.id.action_like).isVisible());

        // The wait is on unlike becoming visible, because the menu swaps only after the follow
        // reply arrives; the toast is checked after that.
        shadowOf(main).clickMenuItem(R.id.action_like);
        waitFor(() -> item(main, R.id.action_unlike).isVisible());
        assertEquals("Category followed", ShadowToast.getTextOfLatestToast());
        assertFalse(item(main, R.id.action_like).isVisible());
        // A new helper reads the same local store the app wrote to, and index 0 is the most
        // recently followed category.
        assertEquals("Leadership", new SumiDBHelper(main, null, null, 0).retrievedRecentFollowedCategories().get(0).getName());

        main.onBackPressed();
        ((ViewPager) main.findViewById(R.id.mainVP1)).setCurrentItem(2);
        // The Following page's children are made after the pager moves, hence the wait. Leadership
        // now sits beside Communication, which the Following tab already lists before any follow
        // (see categoryFromFollowingTabListsItsOwnTopics).
        waitFor(() -> followedCategories(main) != null);
        assertEquals(Arrays.asList("Communication", "Leadership"), texts(loaded(followedCategories(main), 2)));
    }

    @Test
    public void followThenUnfollowTogglesLikeAndUnlike() {
        MainActivity main = startMainAs(3);
        // Wellbeing has no topics, so the list is awaited at zero rows.
        openCategory(main, 4, 0);
        shadowOf(main).clickMenuItem(R.id.action_like);
        waitFor(() -> item(main, R.id.action_unlike).isVisible());
        // Going back and reopening builds a new topic screen, so the unlike item seen next
        // reflects the follow as kept, not the old screen's menu.
        main.onBackPressed();

        openCategory(main, 4, 0);
        assertTrue(item(main, R.id.action_unlike).isVisible());
        assertFalse(item(main, R.id.action_like).isVisible());
        shadowOf(main).clickMenuItem(R.id.action_unlike);
        waitFor(() -> item(main, R.id.action_like).isVisible());
        assertEquals("Category unfollowed", ShadowToast.getTextOfLatestToast());
        assertFalse(item(main, R.id.action_unlike).isVisible());
        // The store is empty afterwards because this test followed only this one category locally.
        assertTrue(new SumiDBHelper(main, null, null, 0).retrievedRecentFollowedCategories().isEmpty());
    }

    @Test
    public void category10OffersNeitherAddNorLike() {
        MainActivity main = startMainAs(3);
        // Announcements has one topic, and its screen shows none of the three toolbar actions.
        assertEquals("Welcome to the learning hub", texts(loaded(openCategory(main, 5, 1), 1)).get(0));
        assertFalse(item(main, R.id.action_add).isVisible());
        assertFalse(item(main, R.id.action_like).isVisible());
        assertFalse(item(main, R.id.action_unlike).isVisible());
    }

    @Test
    public void categoryFromFollowingTabListsItsOwnTopics() {
        MainActivity main = startMainAs(3);
        ((ViewPager) main.findViewById(R.id.mainVP1)).setCurrentItem(2);
        waitFor(() -> followedCategories(main) != null);
        // The Following tab starts with one followed category. Opening it from there gives the
        // same topic list as the grid, already in the followed state.
        tap(loaded(followedCategories(main), 1), 0);
        ThreadListFragment list = (ThreadListFragment) shownScreen(main);
        // subList(0, 1) pins only the first row, leaving any later rows unchecked.
        assertEquals(Arrays.asList("Giving useful feedback"), texts(loaded(list, 1)).subList(0, 1));
        assertEquals("Communication", main.getSupportActionBar().getTitle());
        assertTrue(item(main, R.id.action_unlike).isVisible());
    }

    @Test
    public void nextNeedsATitle() {
        MainActivity main = startMainAs(3);
        openCategory(main, 2, 1);
        shadowOf(main).clickMenuItem(R.id.action_add);
        View screen = shownScreen(main).getView();
        // topic1ET1 is the title field and topic1Bt3 is the Next button. Enabling tracks every
        // text change both ways, so clearing the title disables Next again.
        EditText title = screen.findViewById(R.id.topic1ET1);
        View next = screen.findViewById(R.id.topic1Bt3);
        assertFalse(next.isEnabled());
        title.setText("Draft");
        assertTrue(next.isEnabled());
        title.setText("");
        assertFalse(next.isEnabled());
    }

    @Test
    public void newTopicWithPicturesAndLinkListsFirst() throws Exception {
        MainActivity main = startMainAs(3);
        // Technology starts with one topic, and the list holds two once the new one is posted.
        ThreadListFragment list = openCategory(main, 2, 1);
        shadowOf(main).clickMenuItem(R.id.action_add);
        Fragment first = shownScreen(main);
        ((EditText) first.getView().findViewById(R.id.topic1ET1)).setText("Keyboard shortcuts");
        // topic1Bt2 opens a dialog with a grid of four pictures. Tapping the second picks it and
        // closes the dialog. The picture then loads into topic1IV1 asynchronously, hence the wait
        // on its drawable.
        first.getView().findViewById(R.id.topic1Bt2).performClick();
        AlertDialog gallery = (AlertDialog) ShadowDialog.getLatestDialog();
        RecyclerView pictures = gallery.findViewById(R.id.imageRV);
        waitFor(() -> pictures.getAdapter().getItemCount() == 4);
        tap(laidOut(pictures), 1);
        assertFalse(gallery.isShowing());
        View picture = first.getView().findViewById(R.id.topic1IV1);
        waitFor(() -> ((ImageView) picture).getDrawable() != null);
        first.getView().findViewById(R.id.topic1Bt3).performClick();

        Fragment second = shownScreen(main);
        // The second screen takes the topic title as the action bar title.
        assertEquals("Keyboard shortcuts", main.getSupportActionBar().getTitle());
        RichEditor editor = second.getView().findViewById(R.id.topic2RE1);
        // Robolectric's WebView loads no page, so onPageFinished is called by hand. The
        // re-callback URL then hands the editor its encoded HTML, which is later stored as the
        // topic content.
        editor.getWebViewClient().onPageFinished(editor, "file:///android_asset/editor.html");
        editor.getWebViewClient().shouldOverrideUrlLoading(editor, "re-callback://" + Uri.encode("<b>Use Ctrl+C</b>"));

        // An 800 by 600 PNG written to the cache directory serves as the file the picker returns.
        File png = new File(context.getCacheDir(), "pick.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        second.getView().findViewById(R.id.action_insert_image).performClick();
        // The insert-image button starts an activity for result. receiveResult answers it with the
        // file's URI, and the upload finishes when the editor is told to insert the server's
        // uploaded-image URL.
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        waitFor(() -> String.valueOf(shadowOf(editor).getLastEvaluatedJavascript()).contains("RE.insertImage('http://localhost:" + server.getPort() + "/images/upload"));
        // a picture put into the text leaves the user's own picture alone
        assertFalse(PreferenceManager.getDefaultSharedPreferences(context).contains("IMAGE"));

        second.getView().findViewById(R.id.action_insert_link).performClick();
        // The link dialog is posted, so the main looper is idled before it is read. Its view holds
        // the URL field as child 0 and the link text as child 1.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog link = (AlertDialog) ShadowDialog.getLatestDialog();
        ViewGroup fields = (ViewGroup) shadowOf(link).getView();
        ((EditText) fields.getChildAt(0)).setText("https://example.org/keys");
        ((EditText) fields.getChildAt(1)).setText("Key list");
        link.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The positive button turns both fields, in that order, into one insertLink call in the
        // editor.
        assertEquals("javascript:RE.insertLink('https://example.org/keys', 'Key list');", shadowOf(editor).getLastEvaluatedJavascript());

        shadowOf(main).clickMenuItem(R.id.action_done);
        // Done returns to the same list instance, which is asserted by identity and then reloaded
        // with the new topic first.
        waitFor(() -> shownScreen(main) == list);
        List<String> rows = texts(loaded(list, 2));
        assertEquals("Keyboard shortcuts", rows.get(0));
        assertTrue(rows.contains("Spreadsheet tips for reports"));
        // Reads the saved topic straight from the server to check that its body kept the editor's
        // HTML and that its picture got a PNG file name.
        JSONObject topic = new JSONObject(new String(new URL("http://localhost:" + server.getPort() + "/public/api/topic/7/3")
                .openStream().readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("data");
        assertEquals("<b>Use Ctrl+C</b>", topic.getString("topicContent"));
        assertTrue(topic.getString("topicImg").endsWith(".png"));
    }

    @Test
    public void aNewTopicOrFollowRepliedAfterLeavingTheScreenStaysDone() {
        MainActivity main = startMainAs(3);
        openCategory(main, 2, 1);
        shadowOf(main).clickMenuItem(R.id.action_add);
        View first = shownScreen(main).getView();
        ((EditText) first.findViewById(R.id.topic1ET1)).setText("Meeting notes");
        first.findViewById(R.id.topic1Bt3).performClick();
        RichEditor editor = shownScreen(main).getView().findViewById(R.id.topic2RE1);
        editor.getWebViewClient().onPageFinished(editor, "file:///android_asset/editor.html");
        // The title and body are set as in the full flow, without pictures.
        editor.getWebViewClient().shouldOverrideUrlLoading(editor, "re-callback://" + Uri.encode("Agenda first"));
        // Each reply comes only after the screen that asked has been left.
        shadowOf(main).clickMenuItem(R.id.action_done);
        main.onBackPressed();
        // waitForReplies lets the requests still in flight finish after their screens are gone.
        waitForReplies();

        // Popping with null and POP_BACK_STACK_INCLUSIVE empties the whole back stack, so
        // openCategory starts from the main pager.
        main.getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        // The topic posted after leaving still appears, first among Technology's two topics.
        assertEquals("Meeting notes", texts(loaded(openCategory(main, 2, 2), 2)).get(0));
        shadowOf(main).clickMenuItem(R.id.action_like);
        main.onBackPressed();
        waitForReplies();
        openCategory(main, 2, 2);
        // The follow whose reply came after leaving is kept, so the reopened screen offers
        // unfollow.
        assertTrue(item(main, R.id.action_unlike).isVisible());
    }

    @Test
    public void aFollowedCategoryStoredWithoutIdLetsLaterOnesBeStored() {
        SumiDBHelper helper = new SumiDBHelper(context, null, null, 0);
        CategoryModel draft = new CategoryModel();
        draft.setName("Draft");
        // This category has a name but no id.
        helper.addToFollowedCategory(draft);
        CategoryModel safety = new CategoryModel();
        safety.setCategoryID("4");
        safety.setName("Safety");
        helper.addToFollowedCategory(safety);
        List<CategoryModel> stored = helper.retrievedRecentFollowedCategories();
        assertEquals(2, stored.size());
        // The second category is stored and listed first, so the entry without an id does not
        // block later ones.
        assertEquals("Safety", stored.get(0).getName());
    }
}
