// Stand-in for FlycoTabLayout (com.flyco.tablayout.listener, not served): what a tab shows (icons 0 = none).
package com.flyco.tablayout.listener;

public interface CustomTabEntity {
    String getTabTitle();

    int getTabSelectedIcon();

    int getTabUnselectedIcon();
}
