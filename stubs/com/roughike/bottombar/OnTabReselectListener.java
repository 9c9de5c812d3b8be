// Replacement written for this project of BottomBar's tab reselect listener (the library is not
// served here).
package com.roughike.bottombar;

public interface OnTabReselectListener {

    void onTabReSelected(int tabId);
}
