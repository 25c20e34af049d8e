package com.dalvavik.aptdlearninghub;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.bumptech.glide.Glide;
import com.dalvavik.aptdlearninghub.ui.activities.MainActivity;
import com.dalvavik.aptdlearninghub.util.AppSingleton;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Starts the backend stand-in on an ephemeral port and points the app's server setting at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected StubServer server;
    protected Context context;

    @Before
    public void startServer() throws Exception {
        resetAppSingleton();
        server = StubServer.start(0);
        context = RuntimeEnvironment.getApplication();
        serverAt("http://localhost:" + server.getPort());
    }

    /** Points the app's server setting at a server address. */
    protected void serverAt(String url) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("SERVER_URL", url).commit();
    }

    /** Points the app at a port where nothing listens, so each request fails, as when the network is down. */
    protected void serverDown() {
        serverAt("http://localhost:1");
    }

    @After
    public void stopServer() throws Exception {
        Glide.tearDown();
        resetAppSingleton();
        server.stop();
    }

    /** The app's one request queue, or null before its first request. */
    private static RequestQueue appQueue() throws ReflectiveOperationException {
        Field instance = AppSingleton.class.getDeclaredField("instance");
        Field queue = AppSingleton.class.getDeclaredField("requestQueue");
        instance.setAccessible(true);
        queue.setAccessible(true);
        return instance.get(null) == null ? null : (RequestQueue) queue.get(instance.get(null));
    }

    /** Drops the app's queue, so no reply of one test reaches the screens of the next. */
    private static void resetAppSingleton() throws Exception {
        RequestQueue requestQueue = appQueue();
        if (requestQueue != null) {
            requestQueue.cancelAll((RequestQueue.RequestFilter) request -> true);
            requestQueue.stop();
        }
        Field instance = AppSingleton.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Runs the main looper until the condition holds, as replies arrive from the stand-in. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertTrue("condition not met in time", condition.getAsBoolean());
    }

    /** Runs the main looper until every request the app has sent has had its reply delivered. */
    protected static void waitForReplies() {
        waitFor(() -> {
            try {
                Field current = RequestQueue.class.getDeclaredField("mCurrentRequests");
                current.setAccessible(true);
                RequestQueue requestQueue = appQueue();
                return requestQueue == null || ((Set<?>) current.get(requestQueue)).isEmpty();
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        });
    }

    /** Signs in as the given seeded user by its stored USERID, as LoginActivity leaves it. */
    protected MainActivity startMainAs(int userId) {
        return startAppAs(userId).get();
    }

    /** As startMainAs, with the controller that takes the app to the background and back. */
    protected ActivityController<MainActivity> startAppAs(int userId) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("USERID", String.valueOf(userId)).commit();
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** Lays the list out on a tall screen, so every row has a view to read or tap. */
    protected static RecyclerView laidOut(RecyclerView rv) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1000, 4000);
        return rv;
    }

    /** The fragment shown over the pager, once the transaction has run. */
    protected static Fragment shownScreen(MainActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.mainFL1);
    }

    /** Every text shown under the view, for checks on what a screen shows. */
    protected static List<String> texts(View view) {
        List<String> found = new ArrayList<>();
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            found.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return found;
    }

    protected static boolean showsText(Activity activity, String text) {
        for (String shown : texts(activity.getWindow().getDecorView())) {
            if (shown.contains(text)) return true;
        }
        return false;
    }
}
