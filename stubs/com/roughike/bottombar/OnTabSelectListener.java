// Replacement written for this project of BottomBar's tab select listener (the library is not
// served here).
package com.roughike.bottombar;

public interface OnTabSelectListener {

    void onTabSelected(int tabId);
}
