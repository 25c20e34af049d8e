/*
 * Drives MainActivity, started with startMainAs(3), through the home page's quote, featured topic,
 * latest topics and poll list, and through the search dialog. Each screen a tap opens is checked
 * by its fragment class and by its arguments Bundle. Lists fill from HTTP replies served by the
 * server field, so every test reads rows only after a waitFor condition on adapter counts holds.
 * The home page is the pager's registered fragment 0, and the search dialog is looked up by the
 * tag "DIALOG". The helpers opened, measured, count and row each work on the MainActivity or list
 * handed to them.
 */
package com.dalvavik.aptdlearninghub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.dalvavik.aptdlearninghub.model.Poll;
import com.dalvavik.aptdlearninghub.ui.activities.MainActivity;
import com.dalvavik.aptdlearninghub.ui.fragments.DiscussionFragment;
import com.dalvavik.aptdlearninghub.ui.fragments.OtherUserFragment;
import com.dalvavik.aptdlearninghub.ui.fragments.SearchFragment;
import com.dalvavik.aptdlearninghub.ui.fragments.SurveyDetailFragment;
import com.dalvavik.aptdlearninghub.ui.fragments.ThreadListFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.util.Arrays;

import lecho.lib.hellocharts.view.ColumnChartView;
import lecho.lib.hellocharts.view.PieChartView;

/** Jobs 4 and 5: the home screen with its Topics and Opinions tabs, and search. */
public class HomeSearchTest extends AppTestBase {

    /**
     * Short alias for the measure mode that measured uses to force the window to exactly 1080 by
     * 1920.
     */
    private static final int EXACTLY = View.MeasureSpec.EXACTLY;

    @Test
    public void homeShowsQuoteAndFeaturedTopicAndLatestTopicsThatOpen() throws Exception {
        // Reads the quote of the day from the server's public endpoint, so the assertions compare
        // against whatever the server serves; the first element of its data array is the quote the
        // home page is expected to show.
        JSONObject qotd = new JSONObject(new String(new URL("http://localhost:" + server.getPort()
                + "/public/api/qotd").openStream().readAllBytes(), "UTF-8")).getJSONArray("data").getJSONObject(0);
        MainActivity main = startMainAs(3);
        View home = main.mainPagerAdapter.getRegisteredFragment(0).getView();
        TextView featured = home.findViewById(R.id.homeTV2);
        // The featured title and the six latest-topic rows are checked in one condition, because
        // the assertions below read both.
        waitFor(() -> featured.getText().length() > 0 && count(main, R.id.homeTopicRV1) == 6);
        // A TextSwitcher holds two child views and swaps between them, and getCurrentView returns
        // the one on display, so the quote is read from that view.
        TextView quote = (TextView) ((TextSwitcher) home.findViewById(R.id.homeTS1)).getCurrentView();
        assertEquals(qotd.getString("quote"), quote.getText().toString());
        assertEquals("- " + qotd.getString("source") + " -", ((TextView) home.findViewById(R.id.homeTV3)).getText().toString());
        assertEquals("Leading a small team", featured.getText().toString());
        assertEquals("Tomas Berg", ((TextView) home.findViewById(R.id.homeTV4)).getText().toString());
        ImageView picture = home.findViewById(R.id.homeIV1);
        // The picture is awaited on its own condition, apart from the text.
        waitFor(() -> picture.getDrawable() != null);
        // Lets every outstanding reply land before spinners counts visible progress bars, which
        // must then be zero.
        waitForReplies();
        assertEquals(0, spinners(home));

        // Tapping the featured block opens topic 1.
        home.findViewById(R.id.homeLL1).performClick();
        assertEquals("1", opened(main, DiscussionFragment.class).getString("TOPICID"));
        // Back only once the topic and its comments are in, so no reply meets a closed screen.
        RecyclerView comments = shownScreen(main).getView().findViewById(R.id.recyclerView);
        waitFor(() -> comments.getAdapter().getItemCount() == 3);
        // With the topic's three comments in, Back returns to the home page, whose lists are still
        // in place.
        main.onBackPressed();

        // The first two texts of row 0 are the topic title and its author line.
        assertEquals(Arrays.asList("Books on leadership", "by Ben Okafor"), texts(row(main, R.id.homeTopicRV1, 0)).subList(0, 2));
        // The second row opens through its inner threadItemLL, not through the row view itself,
        // and it opens topic 5.
        row(main, R.id.homeTopicRV1, 1).findViewById(R.id.threadItemLL).performClick();
        assertEquals("5", opened(main, DiscussionFragment.class).getString("TOPICID"));
    }

    /** Progress bars shown under the view, once every reply is in. */
    private static int spinners(View view) {
        // An INVISIBLE or GONE view hides its whole subtree, so counting stops there. For example,
        // a visible layout holding one visible and one gone ProgressBar gives 1.
        if (view.getVisibility() != View.VISIBLE) return 0;
        int shown = view instanceof ProgressBar ? 1 : 0;
        // The instanceof test sits in the loop condition, so a plain view skips the loop and
        // returns only its own count.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            shown += spinners(((ViewGroup) view).getChildAt(i));
        }
        return shown;
    }

    @Test
    public void opinionsTabVotesInPlaceThenShowsResultsAndOpensSurveys() {
        MainActivity main = startMainAs(3);
        View home = main.mainPagerAdapter.getRegisteredFragment(0).getView();
        // The poll list and the topic list fill from separate replies, so both counts are awaited.
        waitFor(() -> count(main, R.id.homeSurveyRV1) == 3
                && count(main, R.id.homeTopicRV1) == 6);
        View pager = home.findViewById(R.id.homeVP1);
        // The pager's height is taken with the Topics tab showing, so the next assertion can show
        // that selecting Opinions changes it.
        int topicsHeight = measured(main, pager);
        ((TabLayout) home.findViewById(R.id.homeTL1)).getTabAt(1).select();
        assertNotEquals(topicsHeight, measured(main, pager));

        View poll = row(main, R.id.homeSurveyRV1, 0);
        // The vote button stays disabled until an option is chosen.
        assertFalse(poll.findViewById(R.id.homeSurveyBt1).isEnabled());
        ((RadioGroup) poll.findViewById(R.id.homeSurveyRG1)).getChildAt(1).performClick();
        poll.findViewById(R.id.homeSurveyBt1).performClick();
        // The count is checked again together with the chart's visibility, so that row 0 is read
        // from the refreshed list after the vote.
        waitFor(() -> count(main, R.id.homeSurveyRV1) == 3
                && row(main, R.id.homeSurveyRV1, 0).findViewById(R.id.homeSurveyCCV).getVisibility() == View.VISIBLE);
        View voted = row(main, R.id.homeSurveyRV1, 0);
        // Once the poll is voted on, its options are hidden.
        assertEquals(View.GONE, voted.findViewById(R.id.homeSurveyRG1).getVisibility());
        // Anna's vote for Online joins the seed's two: 3 of 4 votes.
        assertEquals(75f, ((ColumnChartView) voted.findViewById(R.id.homeSurveyCCV)).getColumnChartData()
                .getColumns().get(1).getValues().get(0).getValue(), 0.01f);

        // The third row opens SurveyDetailFragment, which carries poll 4 as a Parcelable under
        // "POLL".
        row(main, R.id.homeSurveyRV1, 2).performClick();
        assertEquals(4, ((Poll) opened(main, SurveyDetailFragment.class).getParcelable("POLL")).getPoll_id());
    }

    @Test
    public void takenPollsShowTheirResultChartInsteadOfTheVote() {
        // Signed in as 2, the first two polls count as taken. Their rows hide the radio group and
        // the vote button and show the result layout.
        MainActivity main = startMainAs(2);
        waitFor(() -> count(main, R.id.homeSurveyRV1) == 3);
        for (int i = 0; i < 2; i++) {
            View poll = row(main, R.id.homeSurveyRV1, i);
            assertEquals(View.GONE, poll.findViewById(R.id.homeSurveyRG1).getVisibility());
            assertEquals(View.GONE, poll.findViewById(R.id.homeSurveyBt1).getVisibility());
            assertEquals(View.VISIBLE, poll.findViewById(R.id.homeSurveyLL1).getVisibility());
        }
        // Poll 1 asks for columns (result_type 1), poll 2 for a pie.
        assertEquals(View.VISIBLE, row(main, R.id.homeSurveyRV1, 0).findViewById(R.id.homeSurveyCCV).getVisibility());
        PieChartView pie = row(main, R.id.homeSurveyRV1, 1).findViewById(R.id.homeSurveyPCV);
        assertEquals(View.VISIBLE, pie.getVisibility());
        // The pie's centre text states the number of respondents.
        assertEquals("3 Respondents", pie.getPieChartData().getCenterText1());
    }

    @Test
    public void searchFindsTopicsAndOpensOneClosingTheSearch() {
        MainActivity main = startMainAs(3);
        SearchFragment search = openSearch(main);
        // "lead" searched with spinner position 2 yields two topic results.
        RecyclerView results = search(main, search, "lead", 2);
        assertEquals(2, results.getAdapter().getItemCount());
        assertEquals("Books on leadership", texts(row(results, 0)).get(0));
        row(results, 0).findViewById(R.id.threadItemLL).performClick();
        // The first result opens topic 6, and the search dialog is gone once the topic shows.
        assertEquals("6", opened(main, DiscussionFragment.class).getString("TOPICID"));
        assertFalse(search.isAdded());
        // one Back leaves the topic for the pager, with no empty screen left over it
        main.onBackPressed();
        // After Back no screen is shown and the mainFL1 container is GONE, so the pager is
        // uncovered.
        assertNull(shownScreen(main));
        assertEquals(View.GONE, main.findViewById(R.id.mainFL1).getVisibility());
    }

    @Test
    public void searchRefusesAnEmptyKeywordThenAMissingType() {
        MainActivity main = startMainAs(3);
        SearchFragment search = openSearch(main);
        View view = search.getView();
        EditText keyword = view.findViewById(R.id.searchET1);
        // An empty keyword is refused with an error on the field itself.
        type(main, keyword, "");
        view.findViewById(R.id.searchBt).performClick();
        assertEquals("Keyword cannot be empty", keyword.getError().toString());
        // No toast is shown for the empty keyword; the field error alone reports it.
        assertNull(ShadowToast.getTextOfLatestToast());

        // The error is cleared by hand, so the later assertNull shows that the second click did
        // not set it again.
        keyword.setError(null);
        type(main, keyword, "lead");
        view.findViewById(R.id.searchBt).performClick();
        // The spinner is left at its starting selection, and this is refused with a toast. The
        // results layout searchRL2 stays GONE while the form searchRL1 stays visible.
        assertEquals("Select type", ShadowToast.getTextOfLatestToast());
        assertNull(keyword.getError());
        assertEquals(View.VISIBLE, view.findViewById(R.id.searchRL1).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.searchRL2).getVisibility());
    }

    @Test
    public void searchOpensCategoryAndTrainerResults() {
        MainActivity main = startMainAs(3);
        SearchFragment search = openSearch(main);
        // Spinner position 1 with "safety" yields the one category "Safety".
        RecyclerView results = search(main, search, "safety", 1);
        assertEquals(Arrays.asList("Safety"), texts(row(results, 0)));
        row(results, 0).findViewById(R.id.ifcLL1).performClick();
        // The category row opens ThreadListFragment for category 4 and dismisses the search
        // dialog.
        assertEquals("4", opened(main, ThreadListFragment.class).getString("CATID"));
        assertFalse(search.isAdded());
        View bar = shownScreen(main).getView().findViewById(R.id.progressBar);
        // The category's topic list is allowed to finish loading, with its progress bar hidden,
        // before the back stack is cleared.
        waitFor(() -> showsText(main, "Fire drill checklist") && bar.getVisibility() == View.GONE);

        // Pops every back-stack entry at once, including the bottom one, so the next search opens
        // over the pager.
        main.getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        search = openSearch(main);
        // Spinner position 3 with "silva" yields the trainer Maria Silva, whose row opens her
        // profile with OTHERID 6.
        results = search(main, search, "silva", 3);
        assertEquals(Arrays.asList("Maria Silva"), texts(row(results, 0)));
        row(results, 0).findViewById(R.id.ifuLL1).performClick();
        assertEquals("6", opened(main, OtherUserFragment.class).getString("OTHERID"));
        assertFalse(search.isAdded());
    }

    private static SearchFragment openSearch(MainActivity main) {
        // clickMenuItem returns whether the item was handled. The main looper is then idled so
        // that the dialog's fragment transaction commits before it is looked up by tag.
        assertTrue(shadowOf(main).clickMenuItem(R.id.action_search));
        shadowOf(Looper.getMainLooper()).idle();
        SearchFragment search = (SearchFragment) main.getSupportFragmentManager().findFragmentByTag("DIALOG");
        assertTrue(search.isAdded());
        return search;
    }

    /** Types into the field as a user does, who taps it first (the host does not track focus). */
    private static void type(MainActivity main, EditText field, String text) {
        field.requestFocus();
        // requestFocus moves focus within the view tree, while the shadow's setCurrentFocus sets
        // what the activity reports as focused; both are set before the text goes in.
        shadowOf(main).setCurrentFocus(field);
        field.setText(text);
    }

    private static RecyclerView search(MainActivity main, SearchFragment search, String keyword, int type) {
        View view = search.getView();
        type(main, view.findViewById(R.id.searchET1), keyword);
        ((Spinner) view.findViewById(R.id.searchSp)).setSelection(type);
        view.findViewById(R.id.searchBt).performClick();
        RecyclerView results = view.findViewById(R.id.recyclerView);
        // Waits for a set adapter that has at least one row. A search with no results would never
        // meet this condition, so each caller here passes a keyword that matches.
        waitFor(() -> results.getAdapter() != null && results.getAdapter().getItemCount() > 0);
        return results;
    }

    private static Bundle opened(MainActivity main, Class<? extends Fragment> screen) {
        Fragment shown = shownScreen(main);
        // On failure the message names the fragment actually shown, or null. The returned
        // arguments are where tests read the id the screen was opened with.
        assertTrue(String.valueOf(shown), screen.isInstance(shown));
        return shown.getArguments();
    }

    private static int measured(MainActivity main, View view) {
        // Idles pending main-thread work, such as the effects of a tab switch, before the window
        // is measured.
        shadowOf(Looper.getMainLooper()).idle();
        View root = main.getWindow().getDecorView();
        // The whole decor view is measured and laid out at a fixed 1080 by 1920, so the view's
        // measured height reflects its current content. A height of zero fails the assertion.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, EXACTLY));
        root.layout(0, 0, 1080, 1920);
        assertTrue(view.getMeasuredHeight() > 0);
        return view.getMeasuredHeight();
    }

    private static int count(MainActivity main, int listId) {
        // Counts adapter items rather than laid-out rows, so the list does not need a layout pass
        // first.
        return ((RecyclerView) main.findViewById(listId)).getAdapter().getItemCount();
    }

    private static View row(MainActivity main, int id, int position) {
        return row((RecyclerView) main.findViewById(id), position);
    }

    private static View row(RecyclerView list, int position) {
        // The list goes through laidOut before the lookup. findViewHolderForAdapterPosition
        // returns null for a position with no bound holder, and the assertion turns that into a
        // plain test failure.
        RecyclerView.ViewHolder holder = laidOut(list).findViewHolderForAdapterPosition(position);
        assertNotNull(holder);
        return holder.itemView;
    }
}
