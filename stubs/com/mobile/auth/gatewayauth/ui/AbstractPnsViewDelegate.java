/* Stand-in for the carrier one-click login SDK's custom-view delegate (not served). */
package com.mobile.auth.gatewayauth.ui;

import android.view.View;

public abstract class AbstractPnsViewDelegate {
    private View rootView;

    public abstract void onViewCreated(View view);

    public View getRootView() {
        return rootView;
    }

    public View findViewById(int id) {
        return rootView == null ? null : rootView.findViewById(id);
    }

    /** Called by the page once it has inflated the registered layout. */
    public void attach(View view) {
        rootView = view;
        onViewCreated(view);
    }
}
