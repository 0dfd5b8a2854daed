package net.mivorio.dev260045.app472732;

import android.app.Activity;

/**
 * HomeAsUpPolicy determines if ActionBar "Home" or "Up" functionality is
 * enabled. It is enabled unless the policy is "none" and the calling
 * Activity has no ActionBar. The result is computed once and cached.
 */
public final class HomeAsUpPolicy {
    private boolean resolved;
    private boolean homeAsUpEnabled;
    
    /**
     * @param activity
     *            calling activity
     * @param shouldUseHomeAsUp_ - Define the policy
     * 
     * @return true unless the policy is "none" and the activity has no ActionBar.
     */
    public boolean shouldUseHomeAsUp(final Activity activity,
                String shouldUseHomeAsUp_) {
        // Only the first call decides; later calls ignore both arguments, even a different
        // activity or policy. A null policy is not "none", so it enables the feature.
        if (!resolved) {
            homeAsUpEnabled = !"none".equals(shouldUseHomeAsUp_) || ActionBarHelper.getActionBar(activity) != null;
            resolved = true;
        }
        return homeAsUpEnabled;

    }
}
