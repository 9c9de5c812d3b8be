// Replacement written for this project of BottomBar (the library is not served here): a row whose
// child views are the tabs, each known by its id. No tab is selected at first. Clicking a tab
// selects it and calls the select listener with its id; clicking the selected tab again calls the
// reselect listener.
package com.roughike.bottombar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class BottomBar extends LinearLayout {

    private int currentTabId = View.NO_ID;
    private OnTabSelectListener onTabSelectListener;
    private OnTabReselectListener onTabReselectListener;

    public BottomBar(Context context) {
        super(context);
    }

    public BottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        onTabSelectListener = listener;
    }

    public void setOnTabReselectListener(OnTabReselectListener listener) {
        onTabReselectListener = listener;
    }

    @Override
    public void onViewAdded(View tab) {
        super.onViewAdded(tab);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == currentTabId) {
                    if (onTabReselectListener != null) {
                        onTabReselectListener.onTabReSelected(currentTabId);
                    }
                    return;
                }
                View old = findViewById(currentTabId);
                if (old != null) {
                    old.setSelected(false);
                }
                v.setSelected(true);
                currentTabId = v.getId();
                if (onTabSelectListener != null) {
                    onTabSelectListener.onTabSelected(currentTabId);
                }
            }
        });
    }
}
