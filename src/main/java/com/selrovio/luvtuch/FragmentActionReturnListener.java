/*
 * Callback through which a fragment asks its host to open the navigation drawer or reports that
 * the profile was refreshed.
 */
package com.selrovio.luvtuch;

public interface FragmentActionReturnListener {
    public void onDrawerOpen();
    public void onProfileRefreshed();
}
