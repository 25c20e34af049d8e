/*
 * Common parent for the app's fragments: each lifecycle callback writes a log entry through
 * APTDApplication.createLog, tagged with the subclass name, before it delegates to Fragment.
 * onViewCreated also turns on the host's progress bar. Subclasses that call super therefore show
 * the bar and must turn it off themselves when their work ends. The remaining helpers give
 * subclasses toasts, dp/pixel conversion and a connectivity check.
 */
package com.dalvavik.aptdlearninghub.ui.fragments;

import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.dalvavik.aptdlearninghub.APTDApplication;
import com.dalvavik.aptdlearninghub.ui.activities.MainActivity;

public class BaseFragment extends Fragment {

    /**
     * Shared log tag for Volley traffic, package-private so the subclasses in this package can use
     * it.
     */
    static final String VOLLEY_TAG = "VOLLEY";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        APTDApplication.createLog(APTDApplication.TAG_FRAGMENT, APTDApplication.LOG_INFO, getClass().getSimpleName(), "onCreate");
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        APTDApplication.createLog(APTDApplication.TAG_FRAGMENT, APTDApplication.LOG_INFO, getClass().getSimpleName(), "onCreateView");
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        APTDApplication.createLog(APTDApplication.TAG_FRAGMENT, APTDApplication.LOG_INFO, getClass().getSimpleName(), "onViewCreated");
        super.onViewCreated(view, savedInstanceState);
        // The catch covers hosts that are not a MainActivity and a NullPointerException from
        // showProgressBar, and it only logs the error.
        try {
            if (getActivity() != null) ((MainActivity) getActivity()).showProgressBar(getView(), true);
        } catch (NullPointerException | ClassCastException e) {
            Log.e("ERROR", e.getMessage());
        }
    }

    @Override
    public void onResume() {
        APTDApplication.createLog(APTDApplication.TAG_FRAGMENT, APTDApplication.LOG_INFO, getClass().getSimpleName(), "onResume");
        super.onResume();
    }

    @Override
    public void onPause() {
        APTDApplication.createLog(APTDApplication.TAG_FRAGMENT, APTDApplication.LOG_INFO, getClass().getSimpleName(), "onPause");
        super.onPause();
    }

    @Override
    public void onDestroy() {
        APTDApplication.createLog(APTDApplication.TAG_FRAGMENT, APTDApplication.LOG_INFO, getClass().getSimpleName(), "onDestroy");
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        APTDApplication.createLog(APTDApplication.TAG_FRAGMENT, APTDApplication.LOG_INFO, getClass().getSimpleName(), "onDestroyView");
        // Hides the soft keyboard from whichever view holds focus before this fragment's views are
        // torn down, so the keyboard does not stay open over the next screen.
        View viewCurrent = getActivity().getCurrentFocus();
        if (viewCurrent != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) imm.hideSoftInputFromWindow(viewCurrent.getWindowToken(), 0);
        }
        super.onDestroyView();
    }

    protected void createToast(String message, boolean showLengthLong) {
        // A null message is shown as an empty toast instead of being passed on.
        if (message == null) message = "";
        Toast.makeText(getActivity(), message, showLengthLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    protected static double convertDpToPixel(float dp, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // The factor is densityDpi divided by the 160 dpi baseline, so at 480 dpi 10 dp becomes 10
        // × 3 = 30 pixels.
        return dp * (metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
    }

    protected static double convertPixelsToDp(float px, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // The inverse of convertDpToPixel: at 480 dpi, 30 pixels become 10 dp.
        return px / (metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
    }

    protected boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = getActivity() == null ? null : (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
        // Returns false when the fragment is detached, when no ConnectivityManager is returned, or
        // when no active network reports connected.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}
