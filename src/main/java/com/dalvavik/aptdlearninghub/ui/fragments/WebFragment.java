/*
 * Inflates a layout holding a WebView and, once the view exists, loads the address passed under
 * the "URL" argument into it. Without arguments the WebView stays blank.
 */
package com.dalvavik.aptdlearninghub.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dalvavik.aptdlearninghub.R;

/**
 * Shows the page at its "URL" argument.
 */
public class WebFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_web, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        WebView webWV1 = view.findViewById(R.id.webWV1);
        // With a WebViewClient set, links followed in the page open inside this WebView instead of
        // being handed to another app.
        webWV1.setWebViewClient(new WebViewClient());
        if (getArguments() != null) webWV1.loadUrl(getArguments().getString("URL"));
    }
}
