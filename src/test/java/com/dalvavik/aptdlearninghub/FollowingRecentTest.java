/*
 * Exercises the three Following tabs (categories, topics, users) and the Recent page at main pager
 * position 4 through MainActivity, and SumiDBHelper's recent lists directly. page moves the main
 * ViewPager and idles the looper so the page's fragment is registered before it is returned.
 * tapRow finds a row by its text and clicks the first view with a click listener inside it,
 * searched depth-first by clickable. tabList returns a tab's list only when that tab is resumed,
 * so callers wait until it is non-null. toggleFollow lets pending replies finish both before and
 * after it clicks, so each later step sees settled state.
 */
package com.dalvavik.aptdlearninghub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.dalvavik.aptdlearninghub.model.CategoryModel;
import com.dalvavik.aptdlearninghub.model.CommentModel;
import com.dalvavik.aptdlearninghub.model.OtherUserModel;
import com.dalvavik.aptdlearninghub.model.RecentCommentModel;
import com.dalvavik.aptdlearninghub.model.TopicModel;
import com.dalvavik.aptdlearninghub.ui.activities.MainActivity;
import com.dalvavik.aptdlearninghub.ui.fragments.DiscussionFragment;
import com.dalvavik.aptdlearninghub.ui.fragments.FollowedCategoriesFragment;
import com.dalvavik.aptdlearninghub.ui.fragments.FollowedTopicsFragment;
import com.dalvavik.aptdlearninghub.ui.fragments.FollowedUsersFragment;
import com.dalvavik.aptdlearninghub.ui.fragments.FollowingFragment;
import com.dalvavik.aptdlearninghub.ui.fragments.FollowingTestFragment;
import com.dalvavik.aptdlearninghub.ui.fragments.OtherUserFragment;
import com.dalvavik.aptdlearninghub.ui.fragments.RecentFragment;
import com.dalvavik.aptdlearninghub.ui.fragments.RecentTestFragment;
import com.dalvavik.aptdlearninghub.ui.fragments.ThreadListFragment;
import com.dalvavik.aptdlearninghub.util.SumiDBHelper;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

/** Jobs 10 and 12: the Following tabs and the Recent page, through MainActivity against the stand-in. */
public class FollowingRecentTest extends AppTestBase {

    private static Fragment page(MainActivity main, int position) {
        ((ViewPager) main.findViewById(R.id.mainVP1)).setCurrentItem(position);
        // Idling runs the work the page change posted, so getRegisteredFragment returns the new
        // page.
        shadowOf(Looper.getMainLooper()).idle();
        return main.mainPagerAdapter.getRegisteredFragment(position);
    }

    /** Taps the clickable part of the row showing the text. */
    private static void tapRow(RecyclerView rv, String text) {
        // Lays out first so holders exist for the positions. The test fails if no row's texts
        // include the wanted text.
        laidOut(rv);
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            View row = rv.findViewHolderForAdapterPosition(i).itemView;
            if (texts(row).contains(text)) {
                clickable(row).performClick();
                return;
            }
        }
        fail("no row " + text);
    }

    private static View clickable(View v) {
        // The view itself is checked first, then its children in order, depth-first. null means
        // none had a listener, and tapRow's performClick would then throw.
        if (v.hasOnClickListeners()) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = clickable(((ViewGroup) v).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /** The list of the Following tab now shown, or null while it is being made. */
    private static RecyclerView tabList(FollowingFragment following, Class<?> tab) {
        for (Fragment f : following.getChildFragmentManager().getFragments()) {
            // The exact class is compared, so subclasses do not match. isResumed leaves out a tab
            // that exists but has not been resumed.
            if (f.getClass() == tab && f.isResumed()) return f.getView().findViewById(R.id.recyclerView);
        }
        return null;
    }

    private static boolean actionShown(MainActivity main, int id) {
        return ((Toolbar) main.findViewById(R.id.mainToolbar)).getMenu().findItem(id).isVisible();
    }

    private static void toggleFollow(MainActivity main, int action, String reply) {
        waitForReplies();
        // The action item may not be visible yet when the screen has just opened, so the click
        // waits for it.
        waitFor(() -> actionShown(main, action));
        shadowOf(main).clickMenuItem(action);
        waitFor(() -> reply.equals(ShadowToast.getTextOfLatestToast()));
        waitForReplies();
    }

    @Test
    public void followingTabsListOpenAndRefreshAfterAnUnfollow() {
        MainActivity main = startMainAs(3);
        FollowingFragment following = (FollowingFragment) page(main, 2);
        Class<?>[] tabs = {FollowedCategoriesFragment.class, FollowedTopicsFragment.class, FollowedUsersFragment.class};
        Class<?>[] screens = {ThreadListFragment.class, DiscussionFragment.class, OtherUserFragment.class};
        // Per tab: the row text, the argument key of the opened screen, the id expected under that
        // key, and the unfollow toast. Each tab starts with one item.
        String[][] rows = {{"Communication", "CATID", "2", "Category unfollowed"},
                {"Giving useful feedback", "TOPICID", "2", "Topic unfollowed"},
                {"Maria Silva", "OTHERID", "6", "Trainer unfollowed"}};
        for (int tab = 0; tab < 3; tab++) {
            Class<?> shown = tabs[tab];
            ((ViewPager) following.getView().findViewById(R.id.followingVP1)).setCurrentItem(tab);
            waitFor(() -> tabList(following, shown) != null && tabList(following, shown).getAdapter().getItemCount() == 1);
            tapRow(tabList(following, shown), rows[tab][0]);
            Fragment screen = shownScreen(main);
            assertEquals(screens[tab], screen.getClass());
            assertEquals(rows[tab][2], screen.getArguments().getString(rows[tab][1]));

            toggleFollow(main, R.id.action_unlike, rows[tab][3]);
            // After the unfollow and going back, the tab reloads to zero rows while the inner
            // pager stays on the same tab.
            main.getSupportFragmentManager().popBackStack();
            waitFor(() -> tabList(following, shown) != null && tabList(following, shown).getAdapter().getItemCount() == 0);
            assertEquals(tab, ((ViewPager) following.getView().findViewById(R.id.followingVP1)).getCurrentItem());
        }
    }

    @Test
    public void followingTabsListEachFollowOnceWhenTheAppIsLeftAndOpenedBeforeTheReplies() {
        ActivityController<MainActivity> app = startAppAs(3);
        waitForReplies();
        FollowingFragment following;
        // The stand-in answers nothing while its lock is held: a slow server.
        synchronized (server) {
            following = (FollowingFragment) page(app.get(), 2);
            ((ViewPager) following.getView().findViewById(R.id.followingVP1)).setCurrentItem(1);
            shadowOf(Looper.getMainLooper()).idle();
            // The activity is cycled through pause, stop, restart, start and resume while the
            // first requests are still unanswered.
            app.pause().stop().restart().start().resume();
        }
        // Once the lock is released, every tab must list its single item exactly once, even though
        // loading may start again on resume.
        waitForReplies();
        for (Class<?> tab : new Class<?>[]{FollowedCategoriesFragment.class, FollowedTopicsFragment.class, FollowedUsersFragment.class}) {
            assertEquals(tab.getSimpleName(), 1, tabList(following, tab).getAdapter().getItemCount());
        }
    }

    @Test
    public void recentAndFollowingHostsTakeTheirPageAlongWhenClosed() {
        MainActivity main = startMainAs(3);
        waitForReplies();
        // Each host is shown and then closed with back. The page it holds must go with it, so no
        // fragment of that page's class stays registered.
        Fragment[] hosts = {new RecentTestFragment(), new FollowingTestFragment()};
        Class<?>[] pages = {RecentFragment.class, FollowingFragment.class};
        int[] shown = {R.id.recentRV1, R.id.followingVP1};
        // No menu opens these hosts yet; they are shown as MainActivity shows every screen.
        for (int i = 0; i < hosts.length; i++) {
            main.navigateTo(hosts[i], false);
            waitForReplies();
            assertEquals(hosts[i], shownScreen(main));
            assertTrue(hosts[i].getView().findViewById(shown[i]) != null);
            main.onBackPressed();
            waitForReplies();
            assertEquals(null, shownScreen(main));
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                assertTrue(f.getClass() + " left behind", f.getClass() != pages[i]);
            }
            // The main screen's search action is visible again after each close.
            assertTrue(actionShown(main, R.id.action_search));
        }
    }

    @Test
    public void recentListsWhatTheUserFollowedReadAndWroteAndOpensIt() {
        MainActivity main = startMainAs(3);
        // The user follows Leadership and one of its topics, comments on that topic, and follows
        // the topic's author through discussionTV2. The whole back stack is then cleared.
        Fragment categories = page(main, 1);
        waitFor(() -> showsText(main, "Leadership"));
        tapRow(categories.getView().findViewById(R.id.recyclerView), "Leadership");
        Fragment topics = shownScreen(main);
        waitFor(() -> texts(topics.getView()).contains("Leading a small team"));
        toggleFollow(main, R.id.action_like, "Category followed");
        tapRow(topics.getView().findViewById(R.id.recyclerView), "Leading a small team");
        Fragment topic = shownScreen(main);
        toggleFollow(main, R.id.action_like, "New topic followed");
        ((EditText) main.findViewById(R.id.testET1)).setText("Clear goals help");
        main.findViewById(R.id.testIB1).performClick();
        waitFor(() -> showsText(main, "Clear goals help"));
        topic.getView().findViewById(R.id.discussionTV2).performClick();
        toggleFollow(main, R.id.action_like, "Trainer followed");
        main.getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

        View recent = page(main, 4).getView();
        // Recent's four lists hold followed categories, followed topics, followed people and read
        // topics, one entry each after the steps above.
        int[] lists = {R.id.recentRV1, R.id.recentRV2, R.id.recentRV3, R.id.recentRV4};
        String[] shown = {"Leadership", "Leading a small team", "Tomas Berg", "Leading a small team"};
        for (int i = 0; i < lists.length; i++) {
            assertEquals(1, ((RecyclerView) recent.findViewById(lists[i])).getAdapter().getItemCount());
            assertTrue(texts(recent.findViewById(lists[i])).contains(shown[i]));
        }
        Class<?>[] screens = {ThreadListFragment.class, DiscussionFragment.class, OtherUserFragment.class, DiscussionFragment.class};
        // Per list, the argument key and the id the opened screen must receive.
        String[][] args = {{"CATID", "1"}, {"TOPICID", "1"}, {"OTHERID", "2"}, {"TOPICID", "1"}};
        for (int i = 0; i < lists.length; i++) {
            tapRow(recent.findViewById(lists[i]), shown[i]);
            Fragment screen = shownScreen(main);
            assertEquals(screens[i], screen.getClass());
            assertEquals(args[i][1], screen.getArguments().getString(args[i][0]));
            main.getSupportFragmentManager().popBackStackImmediate();
        }
        // The created-comment list shows the comment in quotes, and tapping it only shows that
        // text as a toast.
        tapRow(recent.findViewById(R.id.recentRV5), "\"Clear goals help\"");
        assertEquals("\"Clear goals help\"", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void recentStoreKeepsTheNewestThreeOfEachNewestFirst() {
        SumiDBHelper db = new SumiDBHelper(context, null, null, 1);
        List<Consumer<String>> adds = Arrays.asList(
                id -> { CategoryModel m = new CategoryModel(); m.setCategoryID(id); db.addToFollowedCategory(m); },
                id -> { TopicModel m = new TopicModel(); m.setId(id); db.addToFollowedTopics(m); },
                id -> { TopicModel m = new TopicModel(); m.setId(id); db.addToReadTopics(m); },
                id -> { OtherUserModel m = new OtherUserModel(); m.setUserID(id); db.addToFollowedUser(m); });
        List<Supplier<List<String>>> ids = Arrays.asList(
                () -> { List<String> l = new ArrayList<>(); for (CategoryModel m : db.retrievedRecentFollowedCategories()) l.add(m.getCategoryID()); return l; },
                () -> { List<String> l = new ArrayList<>(); for (TopicModel m : db.retrievedRecentFollowedTopics()) l.add(m.getId()); return l; },
                () -> { List<String> l = new ArrayList<>(); for (TopicModel m : db.retrievedRecentReadTopics()) l.add(m.getId()); return l; },
                () -> { List<String> l = new ArrayList<>(); for (OtherUserModel m : db.retrievedRecentFollowedUser()) l.add(m.getUserID()); return l; });
        for (int i = 0; i < adds.size(); i++) {
            // Adding 1, 2, 3 and then 2 again gives [2, 3, 1]: a repeat moves to the front without
            // a duplicate. Adding 4 then drops the oldest, leaving [4, 2, 3].
            for (String id : new String[]{"1", "2", "3", "2"}) adds.get(i).accept(id);
            assertEquals("list " + i, Arrays.asList("2", "3", "1"), ids.get(i).get());
            adds.get(i).accept("4");
            assertEquals("list " + i, Arrays.asList("4", "2", "3"), ids.get(i).get());
        }

        // Comments keep no ids, so four adds of a, b, c and d keep the newest three, giving [d, c,
        // b].
        for (String text : new String[]{"a", "b", "c", "d"}) {
            RecentCommentModel model = new RecentCommentModel();
            model.setCommentModel(new CommentModel());
            model.getCommentModel().setComment(text);
            db.addToCreatedComment(model);
        }
        List<String> comments = new ArrayList<>();
        for (RecentCommentModel m : db.retrievedRecentCreatedComment()) comments.add(m.getCommentModel().getComment());
        assertEquals(Arrays.asList("d", "c", "b"), comments);
    }

    @Test
    public void recentHidesOnlyEmptySectionsEachTimeItIsShown() {
        MainActivity main = startMainAs(3);
        View recent = page(main, 4).getView();
        // Before any local activity, the sections behind recentRL1, recentRL4 and recentRL5 start
        // hidden.
        for (int id : new int[]{R.id.recentRL1, R.id.recentRL4, R.id.recentRL5}) {
            assertEquals(View.GONE, recent.findViewById(id).getVisibility());
        }

        // Leaving to page 0 and coming back makes Recent show again after the store has changed.
        page(main, 0);
        OtherUserModel user = new OtherUserModel();
        user.setUserID("6");
        user.setFirstName("Maria");
        user.setLastName("Silva");
        new SumiDBHelper(context, null, null, 1).addToFollowedUser(user);
        recent = page(main, 4).getView();
        // The new followed user's section is shown, while the sections that are still empty stay
        // hidden.
        assertEquals(View.VISIBLE, recent.findViewById(R.id.recentRL1).getVisibility());
        assertTrue(texts(recent).contains("Maria Silva"));
        assertEquals(View.GONE, recent.findViewById(R.id.recentRL4).getVisibility());
        assertEquals(View.GONE, recent.findViewById(R.id.recentRL5).getVisibility());
    }
}
