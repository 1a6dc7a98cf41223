/*
 * Walks an activity's view tree depth-first from the window's decor view, looking for a TextView
 * whose text equals the given string.
 */
package com.galmevan.myfi;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** Finds a shown text, such as a Snackbar's, anywhere on an activity's screen. */
public final class ViewSearch {

    private ViewSearch() {}

    public static boolean shows(Activity activity, String text) {
        return shows(activity.getWindow().getDecorView(), text);
    }

    private static boolean shows(View view, String text) {
        // A match counts only if the view and its ancestors are visible; a hidden match returns
        // false for that branch and the search goes on with its siblings.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view.isShown();
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (shows(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
