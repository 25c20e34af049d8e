/*
 * Drives private messaging in MainActivity. It covers the conversation list on the pager's fourth
 * page, the user search reached from the message menu item, and a conversation screen whose reply
 * box lives in the activity's own layout. Tests read rows only after their adapter counts reach an
 * expected value. tomasWrites posts a message straight to the server as user 2, giving the open
 * conversation something new to fetch. Looper time is advanced with idleFor to reach the
 * ten-second refresh, and held touches and ActivityController lifecycle steps show when refreshing
 * pauses and resumes.
 */
package com.dalvavik.aptdlearninghub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.dalvavik.aptdlearninghub.ui.activities.MainActivity;
import com.dalvavik.aptdlearninghub.ui.fragments.ConversationMessageFragment;
import com.dalvavik.aptdlearninghub.ui.fragments.PrivateFragment;
import com.dalvavik.aptdlearninghub.ui.fragments.PrivateFragment2;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

/** Job 11: private messages, from the conversation list and the user search to a conversation. */
public class MessagesTest extends AppTestBase {

    private static RecyclerView list(View view, int id) {
        // Lays the list out before it is returned, so row lookups find holders.
        return laidOut(view.findViewById(id));
    }

    private static int count(View view, int id) {
        RecyclerView rv = view.findViewById(id);
        // -1 marks a list with no adapter yet, which keeps it apart from an empty list at 0. Wait
        // conditions can therefore call this before the first reply without throwing.
        return rv.getAdapter() == null ? -1 : rv.getAdapter().getItemCount();
    }

    private static View row(View view, int id, int position) {
        // The position must already be bound after layout; otherwise the lookup returns null and
        // reading itemView throws.
        return list(view, id).findViewHolderForAdapterPosition(position).itemView;
    }

    private static PrivateFragment search(MainActivity main, PrivateFragment screen, String name) {
        ((EditText) screen.getView().findViewById(R.id.pmET1)).setText(name);
        // The name is typed into pmET1 and pmBt1 starts the search. The same screen is returned,
        // so calls can be chained.
        screen.getView().findViewById(R.id.pmBt1).performClick();
        return screen;
    }

    /** Opens anna's seeded conversation with Tomas from the fourth page. */
    private View openSeededConversation(MainActivity main) {
        ((ViewPager) main.findViewById(R.id.mainVP1)).setCurrentItem(3);
        // The conversation list is the fourth registered pager page, at index 3.
        View page = main.mainPagerAdapter.getRegisteredFragment(3).getView();
        waitFor(() -> count(page, R.id.recyclerView) == 1);
        // The one row's texts are the partner's name followed by "1".
        assertEquals("[Tomas Berg, 1]", texts(row(page, R.id.recyclerView, 0)).toString());
        row(page, R.id.recyclerView, 0).performClick();
        // Tapping the row opens ConversationMessageFragment, whose list is then awaited until it
        // holds the three seeded messages.
        waitFor(() -> shownScreen(main) instanceof ConversationMessageFragment);
        View conversation = shownScreen(main).getView();
        waitFor(() -> count(conversation, R.id.cmRV1) == 3);
        return conversation;
    }

    @Test
    public void searchesUserOpensConversationAndSends() {
        MainActivity main = startMainAs(3);
        // The message item opens PrivateFragment2 and makes the search item visible in the
        // toolbar.
        shadowOf(main).clickMenuItem(R.id.action_message);
        assertTrue(shownScreen(main) instanceof PrivateFragment2);
        assertTrue(((Toolbar) main.findViewById(R.id.mainToolbar)).getMenu().findItem(R.id.action_search).isVisible());
        shadowOf(main).clickMenuItem(R.id.action_search);
        // Search opens PrivateFragment, where "ben" matches exactly one user.
        View users = search(main, (PrivateFragment) shownScreen(main), "ben").getView();
        waitFor(() -> count(users, R.id.recyclerView) == 1);
        assertEquals("[Ben Okafor]", texts(row(users, R.id.recyclerView, 0)).toString());

        row(users, R.id.recyclerView, 0).performClick();
        waitFor(() -> shownScreen(main) instanceof ConversationMessageFragment);
        View conversation = shownScreen(main).getView();
        // While a conversation is open, the activity's mainLL1 bar is visible and contains the
        // partner's name.
        assertEquals(View.VISIBLE, main.findViewById(R.id.mainLL1).getVisibility());
        assertTrue(texts(main.findViewById(R.id.mainLL1)).contains("Ben Okafor"));
        EditText box = main.findViewById(R.id.testET1);
        View send = main.findViewById(R.id.testIB1);
        // Send is enabled only while the box holds text. Sending clears the box, which disables
        // Send again.
        assertFalse(send.isEnabled());
        box.setText("Hello Ben");
        assertTrue(send.isEnabled());
        send.performClick();
        // The conversation with Ben holds only the message just sent, as its single row.
        waitFor(() -> count(conversation, R.id.cmRV1) == 1);
        assertTrue(texts(row(conversation, R.id.cmRV1, 0)).contains("Hello Ben"));
        assertEquals("", box.getText().toString());
        assertFalse(send.isEnabled());

        // Back returns to the user search and hides the mainLL1 bar.
        main.onBackPressed();
        assertTrue(shownScreen(main) instanceof PrivateFragment);
        assertEquals(View.GONE, main.findViewById(R.id.mainLL1).getVisibility());
    }

    @Test
    public void emptySearchClearsListAndNoMatchSaysSo() {
        MainActivity main = startMainAs(3);
        shadowOf(main).clickMenuItem(R.id.action_message);
        shownScreen(main);
        shadowOf(main).clickMenuItem(R.id.action_search);
        PrivateFragment screen = search(main, (PrivateFragment) shownScreen(main), "a");
        // "a" matches four users, and a toast reports the count.
        waitFor(() -> count(screen.getView(), R.id.recyclerView) == 4);
        assertEquals("4 matches", ShadowToast.getTextOfLatestToast());
        search(main, screen, "");
        // An empty name clears the list right away, without waiting for a reply.
        assertEquals(0, count(screen.getView(), R.id.recyclerView));

        search(main, screen, "zz");
        // A name with no match shows a toast and leaves the list empty.
        waitFor(() -> "No matching user(s) found".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, count(screen.getView(), R.id.recyclerView));
    }

    @Test
    public void conversationShowsOwnAndPartnerMessagesOnTheirSidesAndBackHidesTheReplyBox() {
        MainActivity main = startMainAs(3);
        View conversation = openSeededConversation(main);
        assertTrue(texts(main.findViewById(R.id.mainLL1)).contains("Tomas Berg"));
        // Row 0 is anna's own message, shown only in cmRL1. Row 2 is Tomas's, shown only in cmRL2.
        View own = row(conversation, R.id.cmRV1, 0);
        assertEquals(View.VISIBLE, own.findViewById(R.id.cmRL1).getVisibility());
        assertEquals(View.GONE, own.findViewById(R.id.cmRL2).getVisibility());
        assertTrue(texts(own).contains("Hi Tomas, is the leadership course open?"));
        View partner = row(conversation, R.id.cmRV1, 2);
        assertEquals(View.GONE, partner.findViewById(R.id.cmRL1).getVisibility());
        assertEquals(View.VISIBLE, partner.findViewById(R.id.cmRL2).getVisibility());
        assertTrue(texts(partner).contains("See you there!"));
        // The reply box testLL1 shows while the conversation is open. Back leaves no screen shown
        // and hides the box.
        assertEquals(View.VISIBLE, main.findViewById(R.id.testLL1).getVisibility());

        main.onBackPressed();
        assertEquals(null, shownScreen(main));
        assertEquals(View.GONE, main.findViewById(R.id.testLL1).getVisibility());
    }

    /** Tomas writes "Bring a pen" into the seeded conversation, from his own device. */
    private void tomasWrites() throws Exception {
        // Posts as user 2 into conversation 1 from outside the app, so only a refresh of the open
        // conversation can bring the message into its list.
        HttpURLConnection post = (HttpURLConnection) new URL("http://localhost:" + server.getPort()
                + "/api/message/new").openConnection();
        // setDoOutput followed by writing a body makes HttpURLConnection send a POST.
        post.setDoOutput(true);
        post.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = post.getOutputStream()) {
            out.write("{\"user_id\":2,\"conversation_id\":1,\"message\":\"Bring a pen\"}".getBytes(StandardCharsets.UTF_8));
        }
        // getResponseCode sends the request and blocks until the server answers, which must be
        // 200.
        assertEquals(200, post.getResponseCode());
    }

    @Test
    public void refreshesEveryTenSecondsUnlessTouched() throws Exception {
        MainActivity main = startMainAs(3);
        View conversation = openSeededConversation(main);
        tomasWrites();

        RecyclerView messages = conversation.findViewById(R.id.cmRV1);
        // While an ACTION_DOWN is held, ten seconds pass and the list still holds only the three
        // seeded messages.
        messages.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.SECONDS);
        assertEquals(3, count(conversation, R.id.cmRV1));

        // Once the touch is released, the next ten-second period fetches the posted message as the
        // fourth row.
        messages.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.SECONDS);
        waitFor(() -> count(conversation, R.id.cmRV1) == 4);
        assertTrue(texts(row(conversation, R.id.cmRV1, 3)).contains("Bring a pen"));
    }

    @Test
    public void leavingTheAppKeepsOneConversationListAndStopsRefreshingUntilBack() throws Exception {
        // Starts the app through a controller, so the test can drive its lifecycle steps one by
        // one.
        ActivityController<MainActivity> app = startAppAs(3);
        MainActivity main = app.get();
        waitForReplies();
        // The stand-in answers nothing while its lock is held: a slow server.
        synchronized (server) {
            ((ViewPager) main.findViewById(R.id.mainVP1)).setCurrentItem(3);
            // The list's background task ends, long before a slow reply.
            for (int i = 0; i < 5; i++) {
                // Idling runs queued main-thread work, while each 50 ms sleep gives the list's
                // background task time on its own thread.
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            // Leaving and returning happen while replies are held, so the first load and any load
            // on return are in flight together. The count of 1 below shows the list was not filled
            // twice.
            app.pause().stop().restart().start().resume();
        }
        waitForReplies();
        assertEquals(1, count(main.mainPagerAdapter.getRegisteredFragment(3).getView(), R.id.recyclerView));

        View conversation = openSeededConversation(main);
        tomasWrites();
        // Left for ten seconds and more with the conversation open, then opened again.
        app.pause().stop();
        // Thirty seconds, three refresh periods, pass while the app is stopped. After all replies,
        // the list still has three messages, so no refresh ran while away.
        shadowOf(Looper.getMainLooper()).idleFor(30, TimeUnit.SECONDS);
        waitForReplies();
        assertEquals(3, count(conversation, R.id.cmRV1));
        app.restart().start().resume();
        // After returning, one ten-second period brings Tomas's message in as the fourth row.
        shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.SECONDS);
        waitFor(() -> count(conversation, R.id.cmRV1) == 4);
    }
}
