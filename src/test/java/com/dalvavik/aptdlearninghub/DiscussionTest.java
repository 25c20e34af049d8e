/*
 * Opens the featured topic from Home as a DiscussionFragment and checks its header, comment rows,
 * likes, follows, the reply box, reports and what happens to replies that arrive after leaving.
 * openFeaturedTopic fills the main, screen and comments fields, and every test calls it first. row
 * and tapRow lay out the comment list before reading or clicking a row. awaitToast waits for a
 * toast, clears it so the next step cannot match a stale message, and then lets outstanding
 * replies settle. reports reads the server's private db field by reflection to see what it
 * received.
 */
package com.dalvavik.aptdlearninghub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalvavik.aptdlearninghub.model.TopicModel;
import com.dalvavik.aptdlearninghub.ui.activities.MainActivity;
import com.dalvavik.aptdlearninghub.ui.fragments.DiscussionFragment;
import com.dalvavik.aptdlearninghub.ui.fragments.OtherUserFragment;
import com.dalvavik.aptdlearninghub.ui.fragments.WebFragment;
import com.dalvavik.aptdlearninghub.util.SumiDBHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** Job 8: a topic's discussion, opened from Home, against the stand-in. */
public class DiscussionTest extends AppTestBase {

    /**
     * These three fields are null until openFeaturedTopic sets them.
     */
    private MainActivity main;
    private View screen;
    private RecyclerView comments;

    /** Signs in as Anna and opens the featured topic 1 (Tomas's, three comments) from Home. */
    private void openFeaturedTopic() {
        main = startMainAs(3);
        // homeTV2 gets text once the featured topic has loaded, so the tap on homeLL1 has data
        // behind it.
        waitFor(() -> text(main.getWindow().getDecorView(), R.id.homeTV2).length() > 0);
        main.findViewById(R.id.homeLL1).performClick();
        Fragment shown = shownScreen(main);
        assertTrue(shown instanceof DiscussionFragment);
        screen = shown.getView();
        comments = screen.findViewById(R.id.recyclerView);
        // The featured topic has three comments, so their arrival marks the screen as loaded.
        waitFor(() -> comments.getAdapter().getItemCount() == 3);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private List<String> row(int position) {
        // Laying out first ensures the holder exists, and texts gathers the row's strings.
        return texts(laidOut(comments).findViewHolderForAdapterPosition(position).itemView);
    }

    private void tapRow(int position, int id) {
        // Called only for its layout side effect, so the holder looked up next is not null.
        row(position);
        View item = comments.findViewHolderForAdapterPosition(position).itemView;
        (id == 0 ? item : item.findViewById(id)).performClick();
    }

    private void sendComment(String comment) {
        // The count is taken first so the wait is for exactly one more row. discussionRL2 opens
        // the activity's reply box (testLL1), and testIB1 sends its text.
        int before = comments.getAdapter().getItemCount();
        screen.findViewById(R.id.discussionRL2).performClick();
        ((EditText) main.findViewById(R.id.testET1)).setText(comment);
        main.findViewById(R.id.testIB1).performClick();
        waitFor(() -> comments.getAdapter().getItemCount() == before + 1);
    }

    private void awaitToast(String message) {
        waitFor(() -> message.equals(ShadowToast.getTextOfLatestToast()));
        // Resetting makes a repeat of the same message in a later step count only as a new toast.
        ShadowToast.reset();
        waitForReplies();
    }

    private int likeIcon() {
        // getCreatedFromResId tells which drawable resource the left compound drawable came from,
        // distinguishing ic_like from ic_like_filled.
        return shadowOf(((TextView) screen.findViewById(R.id.discussionTV7)).getCompoundDrawables()[0]).getCreatedFromResId();
    }

    private Menu menu() {
        return ((Toolbar) main.findViewById(R.id.mainToolbar)).getMenu();
    }

    private JSONArray reports() throws Exception {
        // Reports are read from the server's own db field, in the order the server received them.
        Field db = server.getClass().getDeclaredField("db");
        db.setAccessible(true);
        return ((JSONObject) db.get(server)).getJSONArray("reports");
    }

    @Test
    public void openingATopicShowsItAndAddsAComment() {
        openFeaturedTopic();
        assertEquals("Leading a small team", main.getSupportActionBar().getTitle());
        assertEquals("(Leadership) Leading a small team", text(screen, R.id.discussionTV8));
        assertEquals("Tomas Berg", text(screen, R.id.discussionTV2));
        assertEquals("Trainer", text(screen, R.id.discussionTV3));
        assertEquals("2024-03-01 09:00:00", text(screen, R.id.discussionTV4));
        assertEquals("2 likes", text(screen, R.id.discussionTV5));
        assertEquals("3 Comments", text(screen, R.id.discussionTV6));
        WebView content = screen.findViewById(R.id.discussionWV1);
        // The topic body reaches the WebView through loadData, so its HTML is checked through the
        // shadow.
        assertTrue(shadowOf(content).getLastLoadData().data.contains("<b>small team</b>"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.discussionIV4).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.discussionIV5).getVisibility());
        assertTrue(row(0).contains("I would add: celebrate small wins."));
        assertTrue(row(2).contains("Listening first really works."));
        // Opening a topic records it in the local read list, with index 0 the newest.
        List<TopicModel> read = new SumiDBHelper(context, null, null, 1).retrievedRecentReadTopics();
        assertEquals("1", read.get(0).getId());

        sendComment("Goals first, then habits.");
        // The sent comment goes to the top under the signed-in user's name. The header count rises
        // to 4, the reply box closes, and the comment is stored locally.
        assertTrue(row(0).containsAll(Arrays.asList("Anna Lee", "Goals first, then habits.")));
        assertEquals("4 Comments", text(screen, R.id.discussionTV6));
        assertEquals(View.GONE, main.findViewById(R.id.testLL1).getVisibility());
        assertEquals("Goals first, then habits.", new SumiDBHelper(context, null, null, 1)
                .retrievedRecentCreatedComment().get(0).getCommentModel().getComment());

        // After tapping discussionIV3, the activity's mainIV1 becomes visible.
        screen.findViewById(R.id.discussionIV3).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.mainIV1).getVisibility());
        // Tapping the author's picture opens OtherUserFragment titled with the author's name.
        screen.findViewById(R.id.discussionCIV1).performClick();
        assertTrue(shownScreen(main) instanceof OtherUserFragment);
        assertEquals("Tomas Berg", main.getSupportActionBar().getTitle());
        // Popping back gives the topic screen a new view, so the header and WebView are read again
        // from that view rather than from screen.
        main.getSupportFragmentManager().popBackStackImmediate();
        View back = shownScreen(main).getView();
        waitFor(() -> text(back, R.id.discussionTV2).equals("Tomas Berg"));
        content = back.findViewById(R.id.discussionWV1);
        // Only the getters a WebViewClient might read are filled in; there are no headers.
        WebResourceRequest link = new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse("https://www.example.com/team-guide"); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        };
        // Returning true means the WebView does not load the link; the app opens a WebFragment
        // with the URL in its arguments instead.
        assertTrue(shadowOf(content).getWebViewClient().shouldOverrideUrlLoading(content, link));
        Fragment web = shownScreen(main);
        assertTrue(web instanceof WebFragment);
        assertEquals("https://www.example.com/team-guide", web.getArguments().getString("URL"));
    }

    @Test
    public void likeRepliesSwapTheIconAndUpdateTheCount() {
        openFeaturedTopic();
        assertEquals(R.drawable.ic_like, likeIcon());
        // Each step holds the toast the reply shows and the like count that follows. The first
        // like says "New topic liked" and gives 3, dislike gives 2, and liking again says "Topic
        // liked" and gives 3.
        String[][] steps = {{"New topic liked", "3"}, {"Topic disliked", "2"}, {"Topic liked", "3"}};
        for (String[] step : steps) {
            screen.findViewById(R.id.discussionRL1).performClick();
            awaitToast(step[0]);
            // The icon is filled after each like and plain only after the dislike.
            assertEquals(step[0].equals("Topic disliked") ? R.drawable.ic_like : R.drawable.ic_like_filled, likeIcon());
            waitFor(() -> text(screen, R.id.discussionTV5).equals(step[1] + " Likes"));
        }
    }

    @Test
    public void followRepliesSwapTheMenuItemsAndTheStoredTopics() {
        openFeaturedTopic();
        assertTrue(menu().findItem(R.id.action_like).isVisible());
        assertFalse(menu().findItem(R.id.action_unlike).isVisible());
        // Each step holds the toast to expect and which menu item to click. Following is derived
        // from the toast, and the menu and the local followed list must agree with it.
        String[][] steps = {{"New topic followed", "like"}, {"Topic unfollowed", "unlike"}, {"Topic followed", "like"}};
        for (String[] step : steps) {
            shadowOf(main).clickMenuItem(step[1].equals("like") ? R.id.action_like : R.id.action_unlike);
            awaitToast(step[0]);
            boolean following = !step[0].equals("Topic unfollowed");
            assertEquals(!following, menu().findItem(R.id.action_like).isVisible());
            assertEquals(following, menu().findItem(R.id.action_unlike).isVisible());
            List<TopicModel> followed = new SumiDBHelper(context, null, null, 1).retrievedRecentFollowedTopics();
            // Topic 1 heads the local followed topics only while it is followed.
            assertEquals(following, !followed.isEmpty() && followed.get(0).getId().equals("1"));
        }
    }

    @Test
    public void anEmptyReplyBoxKeepsSendDisabledAndLeavingHidesIt() {
        openFeaturedTopic();
        EditText box = main.findViewById(R.id.testET1);
        View send = main.findViewById(R.id.testIB1);
        // The first click on discussionRL2 opens the reply box. Send is enabled only while the box
        // has text, and a second click closes the box.
        screen.findViewById(R.id.discussionRL2).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.testLL1).getVisibility());
        assertFalse(send.isEnabled());
        box.setText("x");
        assertTrue(send.isEnabled());
        box.setText("");
        assertFalse(send.isEnabled());
        screen.findViewById(R.id.discussionRL2).performClick();
        assertEquals(View.GONE, main.findViewById(R.id.testLL1).getVisibility());

        // With the box open again, leaving for the author's screen hides it as well.
        screen.findViewById(R.id.discussionRL2).performClick();
        screen.findViewById(R.id.discussionCIV1).performClick();
        assertTrue(shownScreen(main) instanceof OtherUserFragment);
        assertEquals(View.GONE, main.findViewById(R.id.testLL1).getVisibility());
    }

    @Test
    public void likingACommentShowsTheServersTotalOnItsRow() {
        openFeaturedTopic();
        // Liking the third comment shows the server's total of 2, not a count kept on the device.
        // A second tap brings it to 1.
        tapRow(2, R.id.postTV6);
        waitFor(() -> row(2).contains("2 Likes"));
        assertTrue(row(0).contains("0 Likes"));
        tapRow(2, R.id.postTV6);
        waitFor(() -> row(2).contains("1 Likes"));

        sendComment("Agreed.");
        assertTrue(row(0).contains("Agreed."));
        // The new comment enters at row 0, so the earlier comments shift down by one.
        assertTrue(row(3).contains("Listening first really works."));
    }

    @Test
    public void reportsSendTheChosenReason() throws Exception {
        openFeaturedTopic();
        // discussionBt1 reports the topic, and tapping row 0 reports its first comment. Each opens
        // a dialog handled by pickReason.
        screen.findViewById(R.id.discussionBt1).performClick();
        pickReason(2, "Not about teams");
        tapRow(0, 0);
        pickReason(0, "Ads");
        JSONObject topic = reports().getJSONObject(0);
        // The topic report comes first and carries the signed-in user, 3, as report_by.
        assertEquals("3", topic.getString("abuse_item"));
        assertEquals("Not about teams", topic.getString("reason"));
        assertEquals("topic", topic.getString("type"));
        assertEquals("2", topic.getString("original_poster"));
        assertEquals(3, topic.getInt("report_by"));
        // A comment report also carries the comment's text and its author.
        JSONObject comment = reports().getJSONObject(1);
        assertEquals("1", comment.getString("abuse_item"));
        assertEquals("comment", comment.getString("type"));
        assertEquals("I would add: celebrate small wins.", comment.getString("comment"));
        assertEquals("6", comment.getString("original_poster"));
    }

    private void pickReason(int index, String reason) {
        // The wait is for a showing dialog that contains reportSp1, so an earlier dialog, or one
        // without the report form, is not used.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.reportSp1) != null);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        Spinner reasons = dialog.findViewById(R.id.reportSp1);
        // The spinner offers four reasons; the index is chosen from them and the typed text is
        // then sent as the stored reason.
        assertEquals(4, reasons.getAdapter().getCount());
        reasons.setSelection(index);
        ((EditText) dialog.findViewById(R.id.reportET1)).setText(reason);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Each report ends with a "Success" toast, which also separates the two reports.
        awaitToast("Success");
    }

    @Test
    public void aCommentRepliedAfterLeavingTheTopicShowsWhenItIsOpenedAgain() {
        openFeaturedTopic();
        screen.findViewById(R.id.discussionRL2).performClick();
        ((EditText) main.findViewById(R.id.testET1)).setText("Back in a minute.");
        main.findViewById(R.id.testIB1).performClick();
        // Leaving before the reply arrives means the comment's reply lands after the screen is
        // gone.
        main.onBackPressed();
        waitForReplies();

        main.findViewById(R.id.homeLL1).performClick();
        RecyclerView again = shownScreen(main).getView().findViewById(R.id.recyclerView);
        // On reopening, the server's four comments include the new one at the top.
        waitFor(() -> again.getAdapter().getItemCount() == 4);
        assertTrue(texts(laidOut(again).findViewHolderForAdapterPosition(0).itemView).contains("Back in a minute."));
    }

    @Test
    public void anErrorAfterLeavingTheTopicIsDropped() {
        openFeaturedTopic();
        // With the server down, the report request fails.
        serverDown();
        screen.findViewById(R.id.discussionBt1).performClick();
        main.onBackPressed();
        waitForReplies();
        // The failure that arrives after leaving must not bring up any screen or dialog;
        // shownScreen stays null, as on the main pager.
        assertNull(shownScreen(main));
    }
}
