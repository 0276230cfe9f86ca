// Stand-in for the androidx.viewbinding library's ViewBindings class: plain, for running the SDK under Robolectric.
package androidx.viewbinding;

import android.view.View;
import android.view.ViewGroup;

public final class ViewBindings {
    private ViewBindings() {
    }

    /**
     * Looks for id inside each direct child of rootView (how view binding finds views of included
     * layouts) and returns the first match, or null. Null when rootView is not a ViewGroup.
     * (The real parameter is annotated @IdRes; left off here, as androidx.annotation is not on the
     * stub's classpath.)
     */
    public static <T extends View> T findChildViewById(View rootView, int id) {
        if (!(rootView instanceof ViewGroup)) {
            return null;
        }
        ViewGroup rootViewGroup = (ViewGroup) rootView;
        int childCount = rootViewGroup.getChildCount();
        for (int i = 0; i < childCount; i++) {
            T view = rootViewGroup.getChildAt(i).findViewById(id);
            if (view != null) {
                return view;
            }
        }
        return null;
    }
}
