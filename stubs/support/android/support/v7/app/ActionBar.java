/*
 * Stand-in for appcompat-v7's android.support.v7.app.ActionBar (appcompat-v7 is not served here).
 * It carries the calls the app makes over the platform android.app.ActionBar of the activity.
 */
package android.support.v7.app;

import android.view.View;
import android.view.ViewGroup;

/**
 * Concrete, wrapping the platform bar; appcompat's ActionBar is abstract.
 */
public class ActionBar {

    private final android.app.ActionBar bar;

    public ActionBar(android.app.ActionBar bar) {
        this.bar = bar;
    }

    public void setDisplayShowHomeEnabled(boolean showHome) {
        bar.setDisplayShowHomeEnabled(showHome);
    }

    public void setDisplayShowCustomEnabled(boolean showCustom) {
        bar.setDisplayShowCustomEnabled(showCustom);
    }

    public void setDisplayShowTitleEnabled(boolean showTitle) {
        bar.setDisplayShowTitleEnabled(showTitle);
    }

    public void setCustomView(View view, LayoutParams layoutParams) {
        bar.setCustomView(view, layoutParams);
    }

    public static class LayoutParams extends android.app.ActionBar.LayoutParams {
        public LayoutParams(int width, int height) {
            super(width, height);
        }
    }
}
