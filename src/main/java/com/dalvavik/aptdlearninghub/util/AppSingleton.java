/*
 * Lazily builds one Volley RequestQueue per process, whose HTTP stack rewrites every request URL
 * before it is sent. The rewriter reads the SERVER_URL preference on each request, so changing the
 * setting redirects later requests without rebuilding the queue.
 */
package com.dalvavik.aptdlearninghub.util;

import android.content.Context;
import android.preference.PreferenceManager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.dalvavik.aptdlearninghub.R;

/** The app's one Volley queue; every request goes to the server named by the SERVER_URL setting. */
public class AppSingleton {

    private static AppSingleton instance;
    private final RequestQueue requestQueue;

    private AppSingleton(final Context appContext) {
        HurlStack.UrlRewriter rewriter = url -> {
            String server = PreferenceManager.getDefaultSharedPreferences(appContext)
                    .getString("SERVER_URL", appContext.getString(R.string.server_url));
            if (server.endsWith("/")) server = server.substring(0, server.length() - 1);
            int start = url.indexOf('/', url.indexOf("://") + 3);
            return server + (start < 0 ? "" : url.substring(start));
        };
        requestQueue = Volley.newRequestQueue(appContext, new HurlStack(rewriter));
    }

    public static synchronized AppSingleton getInstance(Context context) {
        // Holds the application context rather than the caller's, so the singleton keeps no
        // activity alive.
        if (instance == null) instance = new AppSingleton(context.getApplicationContext());
        return instance;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        requestQueue.add(request);
    }
}
