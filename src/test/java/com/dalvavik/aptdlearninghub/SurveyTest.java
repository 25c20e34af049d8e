/*
 * Drives the poll and survey screens of MainActivity under Robolectric, against polls served by
 * StubServer. Each test starts the app with startMainAs, reaches a screen by a menu click, a row
 * click or navigateTo, and then waits for the network replies before it checks views. The private
 * helpers find a list row by laying out its RecyclerView and taking the holder at a position. They
 * count rows from the adapter and bind a holder again by hand to act out row reuse. Some tests
 * change the server side first, by editing its JSON through reflection or by cutting the network
 * with serverDown.
 */
package com.dalvavik.aptdlearninghub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dalvavik.aptdlearninghub.model.Poll;
import com.dalvavik.aptdlearninghub.model.PollQuestion;
import com.dalvavik.aptdlearninghub.ui.activities.MainActivity;
import com.dalvavik.aptdlearninghub.ui.adapters.SurveyDetailRVAdapter;
import com.dalvavik.aptdlearninghub.ui.fragments.SurveyDetailFragment;
import com.dalvavik.aptdlearninghub.ui.fragments.SurveyPollFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lecho.lib.hellocharts.view.ColumnChartView;
import lecho.lib.hellocharts.view.PieChartView;
import stubserver.StubServer;

/** Job 13: polls and surveys, opened from MainActivity, against the stand-in. */
public class SurveyTest extends AppTestBase {

    @Test
    public void votesInAPollAndAnswersASurveyFromTheOpinionsScreen() {
        MainActivity main = startMainAs(3);
        View opinions = openOpinions(main);
        // Clicking LL1 on the opinions screen opens the full list of current polls, where the
        // workshop poll is at position 1.
        opinions.findViewById(R.id.pollLL1).performClick();
        View list = shownScreen(main).getView();
        assertTrue(texts(list).contains("All current polls"));
        View row = item(list, R.id.listRV1, 1);
        assertTrue(texts(row).contains("How often should we hold workshops?"));
        row.performClick();

        View poll = shownScreen(main).getView();
        RadioGroup options = poll.findViewById(R.id.detailSurveyRG1);
        // The radio buttons appear only after the poll's details arrive, so the test waits for all
        // three before it checks one.
        waitFor(() -> options.getChildCount() == 3);
        View vote = poll.findViewById(R.id.detailSurveyBt1);
        // Vote starts disabled and is pressed only after an option is checked.
        assertFalse(vote.isEnabled());
        options.getChildAt(0).performClick();
        vote.performClick();
        PieChartView pie = poll.findViewById(R.id.detailSurveyPCV);
        // Once the vote's reply is in, the options are hidden and a pie chart takes their place;
        // its centre text counts respondents and the first slice holds the first option's votes, 2
        // here.
        waitFor(() -> pie.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, options.getVisibility());
        assertEquals("4 Respondents", pie.getPieChartData().getCenterText1());
        assertEquals(2f, pie.getPieChartData().getValues().get(0).getValue(), 0f);

        // The first running survey opens a detail screen whose question list gets its adapter only
        // when the survey arrives.
        item(openOpinions(main), R.id.surveysRV1, 0).performClick();
        View survey = shownScreen(main).getView();
        waitFor(() -> ((RecyclerView) survey.findViewById(R.id.detailSurveyRV1)).getAdapter() != null);
        assertTrue(texts(survey).containsAll(Arrays.asList("How useful was the course?", "What should we improve?")));
        ((RadioGroup) item(survey, R.id.detailSurveyRV1, 0).findViewById(R.id.surDetailRG1)).getChildAt(1).performClick();
        ((EditText) item(survey, R.id.detailSurveyRV1, 1).findViewById(R.id.surDetailET1)).setText("More practice");
        // Submit is enabled only once every question has an answer, so the choice and the text are
        // both filled in before it is pressed.
        survey.findViewById(R.id.detailSurveyBt2).performClick();
        TextView taken = survey.findViewById(R.id.detailSurveyTV3);
        // After submitting, TV3 appears with the answered message.
        waitFor(() -> taken.getVisibility() == View.VISIBLE);
        assertEquals("You have answered this survey.", taken.getText().toString());

        // Back on the opinions screen, the same survey row now shows its currentIV1 mark.
        assertEquals(View.VISIBLE, item(openOpinions(main), R.id.surveysRV1, 0).findViewById(R.id.currentIV1).getVisibility());
    }

    @Test
    public void splitsPollsFromSurveysAndRunningFromEndedAndShowsEndedResults() {
        MainActivity main = startMainAs(6);
        View opinions = openOpinions(main);
        // The four lists hold running polls, ended polls, running surveys and ended surveys: 2, 1,
        // 1 and 1 rows for this account.
        assertEquals(Arrays.asList(2, 1, 1, 1), Arrays.asList(count(opinions, R.id.pollRV1),
                count(opinions, R.id.pollRV2), count(opinions, R.id.surveysRV1), count(opinions, R.id.surveysRV2)));
        assertTrue(texts(item(opinions, R.id.pollRV1, 0)).contains("20 days remaining"));
        View ended = item(opinions, R.id.pollRV2, 0);
        // An ended row shows its start and end dates in LocalDate's yyyy-mm-dd form, here 60 and
        // 30 days before today, joined by " to ".
        assertTrue(texts(ended).containsAll(Arrays.asList("Best day for team meetings?",
                LocalDate.now().minusDays(60) + " to " + LocalDate.now().minusDays(30))));
        assertTrue(texts(item(opinions, R.id.surveysRV1, 0)).contains("Course feedback"));
        assertTrue(texts(item(opinions, R.id.surveysRV2, 0)).contains("Onboarding survey"));

        // An ended poll opens on its results: the test waits for LL2 to appear, then expects the
        // column chart and no Vote button.
        ended.performClick();
        View poll = shownScreen(main).getView();
        ColumnChartView chart = poll.findViewById(R.id.detailSurveyCCV);
        waitFor(() -> poll.findViewById(R.id.detailSurveyLL2).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, chart.getVisibility());
        assertEquals(View.GONE, poll.findViewById(R.id.detailSurveyBt1).getVisibility());
        // One column per option, three for this poll.
        assertEquals(3, chart.getColumnChartData().getColumns().size());

        // An ended survey shows the ended message in TV3.
        item(openOpinions(main), R.id.surveysRV2, 0).performClick();
        TextView endedText = shownScreen(main).getView().findViewById(R.id.detailSurveyTV3);
        waitFor(() -> endedText.getVisibility() == View.VISIBLE);
        assertEquals("This survey has ended.", endedText.getText().toString());
    }

    @Test
    public void showsTheTimeLeftOrTheEmptyText() {
        MainActivity main = startMainAs(3);
        ArrayList<Poll> polls = new ArrayList<>();
        // Four running polls ending today, tomorrow, in 45 days and in 61 days; only the type,
        // running flag and end date are set.
        for (int days : new int[] {0, 1, 45, 61}) {
            Poll poll = new Poll();
            poll.setPoll_type(1);
            poll.setPoll_running(true);
            poll.setPoll_end_date(LocalDate.now().plusDays(days).toString());
            polls.add(poll);
        }
        // The page gets these polls directly through its "poll" argument, with no server reply.
        Bundle args = new Bundle();
        args.putParcelableArrayList("poll", polls);
        SurveyPollFragment page = new SurveyPollFragment();
        page.setArguments(args);
        main.navigateTo(page, true);
        View view = shownScreen(main).getView();
        // With no ended polls given, the empty text TV2 shows and the ended list is hidden.
        assertEquals(View.VISIBLE, view.findViewById(R.id.pollTV2).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.pollRV2).getVisibility());
        // Whole months count: 45 days reads as one month and 61 as two, while 0 days reads as less
        // than a day.
        List<String> expected = Arrays.asList("Less than a day remaining", "1 day remaining", "1 month remaining", "2 months remaining");
        assertEquals(expected, timesLeft(view, R.id.pollRV1, R.id.currentTV4));

        // The full list opened from LL1 must word the time left the same way in its own row view,
        // templateTV4.
        view.findViewById(R.id.pollLL1).performClick();
        assertEquals(expected, timesLeft(shownScreen(main).getView(), R.id.listRV1, R.id.templateTV4));
    }

    @Test
    public void surveySubmitStaysDisabledUntilEveryQuestionIsAnswered() {
        MainActivity main = startMainAs(3);
        // Only the poll id is set; the detail screen loads the questions for poll 4 itself.
        Poll poll = new Poll();
        poll.setPoll_id(4);
        Bundle args = new Bundle();
        args.putParcelable("POLL", poll);
        SurveyDetailFragment detail = new SurveyDetailFragment();
        detail.setArguments(args);
        main.navigateTo(detail, true);
        View view = shownScreen(main).getView();
        waitFor(() -> ((RecyclerView) view.findViewById(R.id.detailSurveyRV1)).getAdapter() != null);
        View submit = view.findViewById(R.id.detailSurveyBt2);
        EditText text = item(view, R.id.detailSurveyRV1, 1).findViewById(R.id.surDetailET1);
        // Submit needs both a checked choice in row 0 and text in row 1; text alone keeps it off.
        assertFalse(submit.isEnabled());
        text.setText("Shorter sessions");
        assertFalse(submit.isEnabled());
        ((RadioGroup) item(view, R.id.detailSurveyRV1, 0).findViewById(R.id.surDetailRG1)).getChildAt(0).performClick();
        assertTrue(submit.isEnabled());
        // Clearing the text turns Submit off again, so empty text is not an answer, and new text
        // turns it back on.
        text.setText("");
        assertFalse(submit.isEnabled());
        text.setText("Longer sessions");
        assertTrue(submit.isEnabled());
    }

    @Test
    public void homeVoteSendsTheOptionOfItsOwnPollAndEndsItsSpinnerWhenOffline() {
        MainActivity main = startMainAs(3);
        // The home list must hold all three rows before any row is touched.
        waitFor(() -> count(main.getWindow().getDecorView(), R.id.homeSurveyRV1) == 3);
        // An option checked in each poll, then the first poll's Vote: only the first poll is answered.
        ((RadioGroup) homeRow(main, 0).findViewById(R.id.homeSurveyRG1)).getChildAt(0).performClick();
        ((RadioGroup) homeRow(main, 1).findViewById(R.id.homeSurveyRG1)).getChildAt(2).performClick();
        homeRow(main, 0).findViewById(R.id.homeSurveyBt1).performClick();
        waitForReplies();
        // Only row 0 swaps its options for a result chart; row 1 keeps showing its options, so its
        // checked option was not sent.
        assertEquals(View.VISIBLE, homeRow(main, 0).findViewById(R.id.homeSurveyCCV).getVisibility());
        assertEquals(View.VISIBLE, homeRow(main, 1).findViewById(R.id.homeSurveyRG1).getVisibility());

        // With the network cut, a vote from row 1 shows the spinner, and the failed reply must
        // hide it again.
        serverDown();
        ((RadioGroup) homeRow(main, 1).findViewById(R.id.homeSurveyRG1)).getChildAt(0).performClick();
        homeRow(main, 1).findViewById(R.id.homeSurveyBt1).performClick();
        // The spinner is a sibling of the home list, looked up in the list's parent, not inside
        // the row.
        View spinner = ((View) main.findViewById(R.id.homeSurveyRV1).getParent()).findViewById(R.id.progressBar);
        assertEquals(View.VISIBLE, spinner.getVisibility());
        waitForReplies();
        assertEquals(View.GONE, spinner.getVisibility());
    }

    @Test
    public void reusedHomeRowsShowOnlyTheirOwnPoll() {
        // Maria has taken the first poll, not the second, and not the survey.
        MainActivity main = startMainAs(6);
        waitFor(() -> count(main.getWindow().getDecorView(), R.id.homeSurveyRV1) == 3);
        // Holders for positions 0 and 1 are taken from the laid-out list and then bound again by
        // hand to other positions.
        RecyclerView list = laidOut(main.findViewById(R.id.homeSurveyRV1));
        RecyclerView.ViewHolder taken = list.findViewHolderForAdapterPosition(0);
        RecyclerView.ViewHolder open = list.findViewHolderForAdapterPosition(1);
        // The answered poll's holder, bound again to its own poll, shows three result entries in
        // LL1.
        assertEquals(3, ((ViewGroup) rebind(list, taken, 0).findViewById(R.id.homeSurveyLL1)).getChildCount());
        // The same holder bound to the open poll must bring back its options and Vote button.
        View vote = rebind(list, taken, 1);
        assertEquals(View.VISIBLE, vote.findViewById(R.id.homeSurveyRG1).getVisibility());
        assertEquals(View.VISIBLE, vote.findViewById(R.id.homeSurveyBt1).getVisibility());
        // The open poll's holder bound again to itself keeps exactly three options, so binding
        // twice does not add them again.
        assertEquals(3, ((ViewGroup) rebind(list, open, 1).findViewById(R.id.homeSurveyRG1)).getChildCount());
        // Bound to position 2, the same holder hides its options group.
        assertEquals(View.GONE, rebind(list, open, 2).findViewById(R.id.homeSurveyRG1).getVisibility());
    }

    @Test
    public void reusedSurveyRowsShowOnlyTheirOwnQuestion() {
        MainActivity main = startMainAs(3);
        SurveyDetailFragment detail = detail(4);
        main.navigateTo(detail, true);
        View view = shownScreen(main).getView();
        RecyclerView list = view.findViewById(R.id.detailSurveyRV1);
        waitFor(() -> list.getAdapter() != null);
        RecyclerView.ViewHolder choice = laidOut(list).findViewHolderForAdapterPosition(0);
        // The choice question's holder bound again to itself keeps three radio buttons.
        assertEquals(3, ((ViewGroup) rebind(list, choice, 0).findViewById(R.id.surDetailRG1)).getChildCount());

        // A survey of two text questions: the first question's row is reused for the second.
        list.setAdapter(new SurveyDetailRVAdapter(main, Arrays.asList(textQuestion(5), textQuestion(7)), detail));
        // The new adapter's rows report to the same detail fragment, whose Submit button the test
        // reads.
        RecyclerView.ViewHolder text = laidOut(list).findViewHolderForAdapterPosition(0);
        ((EditText) rebind(list, text, 1).findViewById(R.id.surDetailET1)).setText("Shorter sessions");
        // Text typed for the question at position 1 leaves the other unanswered, so Submit stays
        // off.
        assertFalse(view.findViewById(R.id.detailSurveyBt2).isEnabled());
        // Binding the holder back to position 0 must clear the text left by position 1.
        assertEquals("", ((EditText) rebind(list, text, 0).findViewById(R.id.surDetailET1)).getText().toString());
    }

    @Test
    public void showsTheResultsOfAPollWithMoreThanEightOptions() throws Exception {
        // Reaches StubServer's private db field by reflection to grow the first poll's first
        // question before the app starts.
        Field db = StubServer.class.getDeclaredField("db");
        db.setAccessible(true);
        JSONArray options = ((JSONObject) db.get(server)).getJSONArray("polls").getJSONObject(0)
                .getJSONArray("questions").getJSONObject(0).getJSONArray("options");
        // Adds six options, ids 104 to 109, to the three already there, nine in all.
        for (int i = 4; i <= 9; i++) {
            options.put(new JSONObject().put("option_id", 100 + i).put("option", "Option " + i));
        }
        MainActivity main = startMainAs(6);
        waitFor(() -> count(main.getWindow().getDecorView(), R.id.homeSurveyRV1) == 3);
        // The home row's results and the detail column chart must both show all nine options.
        assertEquals(9, ((ViewGroup) homeRow(main, 0).findViewById(R.id.homeSurveyLL1)).getChildCount());

        item(openOpinions(main), R.id.pollRV1, 0).performClick();
        View poll = shownScreen(main).getView();
        waitFor(() -> poll.findViewById(R.id.detailSurveyLL2).getVisibility() == View.VISIBLE);
        assertEquals(9, ((ColumnChartView) poll.findViewById(R.id.detailSurveyCCV)).getColumnChartData().getColumns().size());
    }

    @Test
    public void leavingAScreenBeforeItsReplyArrives() {
        MainActivity main = startMainAs(3);
        waitForReplies();
        // Back before the poll's details arrive, then before its vote's reply arrives.
        main.navigateTo(detail(2), true);
        // The transaction runs at once, so the detail fragment is attached before Back removes it.
        main.getSupportFragmentManager().executePendingTransactions();
        main.onBackPressed();
        // The reply then lands for a screen that is gone; this part passes as long as nothing
        // throws.
        waitForReplies();

        main.navigateTo(detail(2), true);
        View poll = shownScreen(main).getView();
        RadioGroup options = poll.findViewById(R.id.detailSurveyRG1);
        waitFor(() -> options.getChildCount() == 3);
        options.getChildAt(0).performClick();
        poll.findViewById(R.id.detailSurveyBt1).performClick();
        main.onBackPressed();
        waitForReplies();

        // Back from the opinions while the network is down, before the failure is told.
        serverDown();
        shadowOf(main).clickMenuItem(R.id.action_survey);
        main.getSupportFragmentManager().executePendingTransactions();
        main.onBackPressed();
        waitForReplies();
        // Back from the opinions screen leaves no fragment shown.
        assertNull(shownScreen(main));

        // The screen turns right after a vote on the home screen.
        serverAt("http://localhost:" + server.getPort());
        ((RadioGroup) homeRow(main, 0).findViewById(R.id.homeSurveyRG1)).getChildAt(0).performClick();
        homeRow(main, 0).findViewById(R.id.homeSurveyBt1).performClick();
        // The activity is recreated while the home vote's reply is pending; the test needs only
        // that nothing throws.
        main.recreate();
        waitForReplies();
    }

    /**
     * A detail screen for a poll that carries only its id, passed under the "POLL" key.
     */
    private static SurveyDetailFragment detail(int pollId) {
        Poll poll = new Poll();
        poll.setPoll_id(pollId);
        Bundle args = new Bundle();
        args.putParcelable("POLL", poll);
        SurveyDetailFragment detail = new SurveyDetailFragment();
        detail.setArguments(args);
        return detail;
    }

    /**
     * A question with only an id and type 2 set, with no text or options.
     */
    private static PollQuestion textQuestion(int id) {
        PollQuestion question = new PollQuestion();
        question.setQuestion_id(id);
        question.setQuestion_type(2);
        return question;
    }

    /**
     * Home rows are looked up from the window's decor view, not from a fragment's view.
     */
    private static View homeRow(MainActivity main, int position) {
        return item(main.getWindow().getDecorView(), R.id.homeSurveyRV1, position);
    }

    /** Binds the row's holder again for the given position, as the list does when it reuses it. */
    @SuppressWarnings("unchecked")
    private static View rebind(RecyclerView list, RecyclerView.ViewHolder holder, int position) {
        ((RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter()).onBindViewHolder(holder, position);
        // The same itemView comes back, now showing the data of the given position.
        return holder.itemView;
    }

    /**
     * Opens the opinions screen through the action_survey menu item and waits until its survey
     * list exists.
     */
    private static View openOpinions(MainActivity main) {
        shadowOf(main).clickMenuItem(R.id.action_survey);
        View screen = shownScreen(main).getView();
        waitFor(() -> screen.findViewById(R.id.surveysRV1) != null);
        return screen;
    }

    private static View item(View screen, int listId, int position) {
        // A position with no laid-out holder gives null here, so the call then throws
        // NullPointerException.
        return laidOut(screen.findViewById(listId)).findViewHolderForAdapterPosition(position).itemView;
    }

    private static int count(View screen, int listId) {
        // Counts from the adapter, so rows that are not laid out are counted too.
        return ((RecyclerView) screen.findViewById(listId)).getAdapter().getItemCount();
    }

    private static List<String> timesLeft(View screen, int listId, int textId) {
        List<String> found = new ArrayList<>();
        // The row count is read again on each pass, and the text views are read in list order.
        for (int i = 0; i < count(screen, listId); i++) {
            found.add(((TextView) item(screen, listId, i).findViewById(textId)).getText().toString());
        }
        return found;
    }
}
