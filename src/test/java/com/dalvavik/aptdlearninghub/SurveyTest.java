package com.dalvavik.aptdlearninghub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dalvavik.aptdlearninghub.model.Poll;
import com.dalvavik.aptdlearninghub.ui.activities.MainActivity;
import com.dalvavik.aptdlearninghub.ui.fragments.SurveyDetailFragment;
import com.dalvavik.aptdlearninghub.ui.fragments.SurveyPollFragment;

import org.junit.Test;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lecho.lib.hellocharts.view.ColumnChartView;
import lecho.lib.hellocharts.view.PieChartView;

/** Job 13: polls and surveys, opened from MainActivity, against the stand-in. */
public class SurveyTest extends AppTestBase {

    @Test
    public void votesInAPollAndAnswersASurveyFromTheOpinionsScreen() {
        MainActivity main = startMainAs(3);
        View opinions = openOpinions(main);
        opinions.findViewById(R.id.pollLL1).performClick();
        View list = shownScreen(main).getView();
        assertTrue(texts(list).contains("All current polls"));
        View row = item(list, R.id.listRV1, 1);
        assertTrue(texts(row).contains("How often should we hold workshops?"));
        row.performClick();

        View poll = shownScreen(main).getView();
        RadioGroup options = poll.findViewById(R.id.detailSurveyRG1);
        waitFor(() -> options.getChildCount() == 3);
        View vote = poll.findViewById(R.id.detailSurveyBt1);
        assertFalse(vote.isEnabled());
        options.getChildAt(0).performClick();
        vote.performClick();
        PieChartView pie = poll.findViewById(R.id.detailSurveyPCV);
        waitFor(() -> pie.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, options.getVisibility());
        assertEquals("4 Respondents", pie.getPieChartData().getCenterText1());
        assertEquals(2f, pie.getPieChartData().getValues().get(0).getValue(), 0f);

        item(openOpinions(main), R.id.surveysRV1, 0).performClick();
        View survey = shownScreen(main).getView();
        waitFor(() -> ((RecyclerView) survey.findViewById(R.id.detailSurveyRV1)).getAdapter() != null);
        assertTrue(texts(survey).containsAll(Arrays.asList("How useful was the course?", "What should we improve?")));
        ((RadioGroup) item(survey, R.id.detailSurveyRV1, 0).findViewById(R.id.surDetailRG1)).getChildAt(1).performClick();
        ((EditText) item(survey, R.id.detailSurveyRV1, 1).findViewById(R.id.surDetailET1)).setText("More practice");
        survey.findViewById(R.id.detailSurveyBt2).performClick();
        TextView taken = survey.findViewById(R.id.detailSurveyTV3);
        waitFor(() -> taken.getVisibility() == View.VISIBLE);
        assertEquals("You have answered this survey.", taken.getText().toString());

        assertEquals(View.VISIBLE, item(openOpinions(main), R.id.surveysRV1, 0).findViewById(R.id.currentIV1).getVisibility());
    }

    @Test
    public void splitsPollsFromSurveysAndRunningFromEndedAndShowsEndedResults() {
        MainActivity main = startMainAs(6);
        View opinions = openOpinions(main);
        assertEquals(Arrays.asList(2, 1, 1, 1), Arrays.asList(count(opinions, R.id.pollRV1),
                count(opinions, R.id.pollRV2), count(opinions, R.id.surveysRV1), count(opinions, R.id.surveysRV2)));
        assertTrue(texts(item(opinions, R.id.pollRV1, 0)).contains("20 days remaining"));
        View ended = item(opinions, R.id.pollRV2, 0);
        assertTrue(texts(ended).containsAll(Arrays.asList("Best day for team meetings?",
                LocalDate.now().minusDays(60) + " to " + LocalDate.now().minusDays(30))));
        assertTrue(texts(item(opinions, R.id.surveysRV1, 0)).contains("Course feedback"));
        assertTrue(texts(item(opinions, R.id.surveysRV2, 0)).contains("Onboarding survey"));

        ended.performClick();
        View poll = shownScreen(main).getView();
        ColumnChartView chart = poll.findViewById(R.id.detailSurveyCCV);
        waitFor(() -> poll.findViewById(R.id.detailSurveyLL2).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, chart.getVisibility());
        assertEquals(View.GONE, poll.findViewById(R.id.detailSurveyBt1).getVisibility());
        assertEquals(3, chart.getColumnChartData().getColumns().size());

        item(openOpinions(main), R.id.surveysRV2, 0).performClick();
        TextView endedText = shownScreen(main).getView().findViewById(R.id.detailSurveyTV3);
        waitFor(() -> endedText.getVisibility() == View.VISIBLE);
        assertEquals("This survey has ended.", endedText.getText().toString());
    }

    @Test
    public void showsTheTimeLeftOrTheEmptyText() {
        MainActivity main = startMainAs(3);
        ArrayList<Poll> polls = new ArrayList<>();
        for (int days : new int[] {0, 1, 45, 61}) {
            Poll poll = new Poll();
            poll.setPoll_type(1);
            poll.setPoll_running(true);
            poll.setPoll_end_date(LocalDate.now().plusDays(days).toString());
            polls.add(poll);
        }
        Bundle args = new Bundle();
        args.putParcelableArrayList("poll", polls);
        SurveyPollFragment page = new SurveyPollFragment();
        page.setArguments(args);
        main.navigateTo(page, true);
        View view = shownScreen(main).getView();
        assertEquals(View.VISIBLE, view.findViewById(R.id.pollTV2).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.pollRV2).getVisibility());
        List<String> expected = Arrays.asList("Less than a day remaining", "1 day remaining", "1 month remaining", "2 months remaining");
        assertEquals(expected, timesLeft(view, R.id.pollRV1, R.id.currentTV4));

        view.findViewById(R.id.pollLL1).performClick();
        assertEquals(expected, timesLeft(shownScreen(main).getView(), R.id.listRV1, R.id.templateTV4));
    }

    @Test
    public void surveySubmitStaysDisabledUntilEveryQuestionIsAnswered() {
        MainActivity main = startMainAs(3);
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
        assertFalse(submit.isEnabled());
        text.setText("Shorter sessions");
        assertFalse(submit.isEnabled());
        ((RadioGroup) item(view, R.id.detailSurveyRV1, 0).findViewById(R.id.surDetailRG1)).getChildAt(0).performClick();
        assertTrue(submit.isEnabled());
        text.setText("");
        assertFalse(submit.isEnabled());
        text.setText("Longer sessions");
        assertTrue(submit.isEnabled());
    }

    private static View openOpinions(MainActivity main) {
        shadowOf(main).clickMenuItem(R.id.action_survey);
        View screen = shownScreen(main).getView();
        waitFor(() -> screen.findViewById(R.id.surveysRV1) != null);
        return screen;
    }

    private static View item(View screen, int listId, int position) {
        return laidOut(screen.findViewById(listId)).findViewHolderForAdapterPosition(position).itemView;
    }

    private static int count(View screen, int listId) {
        return ((RecyclerView) screen.findViewById(listId)).getAdapter().getItemCount();
    }

    private static List<String> timesLeft(View screen, int listId, int textId) {
        List<String> found = new ArrayList<>();
        for (int i = 0; i < count(screen, listId); i++) {
            found.add(((TextView) item(screen, listId, i).findViewById(textId)).getText().toString());
        }
        return found;
    }
}
