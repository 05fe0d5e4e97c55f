package unnamed;

import android.content.Context;
import android.content.res.TypedArray;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;

/**
 * System-bar settings of the app theme, read by BaseActivity, and the container padding under
 * the status bar.
 */
public final class UiHelper {

    /** The navigation bar colour when the theme sets none. */
    public static final int NO_COLOR = -77;

    private static boolean lightNavigationBar;
    /**
     * Stays NO_COLOR until readTheme runs.
     */
    private static int navigationBarColor = NO_COLOR;

    private UiHelper() {
    }

    /**
     * Call before the getters. Indices 0 and 1 below follow the order of this attribute array.
     */
    public static void readTheme(Context context) {
        TypedArray values = context.obtainStyledAttributes(new int[]{
                android.R.attr.navigationBarColor, android.R.attr.windowLightNavigationBar});
        // hasValue separates an unset attribute from a set colour. Unset gives NO_COLOR.
        navigationBarColor = values.hasValue(0) ? values.getColor(0, NO_COLOR) : NO_COLOR;
        lightNavigationBar = values.getBoolean(1, false);
        // The TypedArray must be recycled, and only after both values are read into the fields.
        values.recycle();
    }

    public static boolean isLightNavigationBar() {
        return lightNavigationBar;
    }

    public static int getNavigationBarColor() {
        return navigationBarColor;
    }

    /** Pads the container by the status bar's height, since the layout runs under it. */
    public static void setupContainer(FrameLayout container) {
        // Runs on every inset dispatch, so the padding follows status bar changes. Insets are
        // returned unconsumed, so children still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(container, (view, insets) -> {
            view.setPadding(0, insets.getSystemWindowInsetTop(), 0, 0);
            return insets;
        });
    }
}
