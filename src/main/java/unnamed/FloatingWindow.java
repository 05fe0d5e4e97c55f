/*
 * Shows a view in an overlay window of its own and moves that window when the user drags across
 * it. The constructor wraps the root view in a DragLayout and fixes the window's flags and
 * top-left position, and show and dismiss add and remove the window, tracked by the showing flag.
 * DragLayout writes new x and y into the same layoutParams the window was added with, and update
 * pushes them out only while the window is showing; otherwise changes wait for the next show.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * An overlay window over other apps holding a given root view. While dragging is enabled, a drag
 * anywhere in it (past the touch slop, so taps still reach the root view's children) moves it.
 */
public class FloatingWindow {

    private final WindowManager windowManager;
    private final WindowManager.LayoutParams layoutParams;
    private final DragLayout container;
    private boolean showing;
    private boolean dragEnable = true;

    public FloatingWindow(Context context, View rootView, FloatingWindowParams params) {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Not focusable, so the window takes no key input; not touch-modal, so touches outside its
        // bounds go to the windows behind it.
        layoutParams = new WindowManager.LayoutParams(params.width, params.height, params.type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN, PixelFormat.TRANSLUCENT);
        // With top-start gravity, x and y are offsets from the screen's top-left corner, which is
        // what the drag arithmetic adds to.
        layoutParams.gravity = Gravity.TOP | Gravity.START;
        layoutParams.x = params.x;
        layoutParams.y = params.y;
        container = new DragLayout(context);
        container.addView(rootView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Adds the window to the screen; does nothing while it is showing. */
    public void show() {
        if (!showing) {
            windowManager.addView(container, layoutParams);
            showing = true;
        }
    }

    /** Removes the window; safe to call more than once. */
    public void dismiss() {
        if (showing) {
            // Cleared before removing, so even when removeView throws, the window counts as gone
            // and a later show adds it again.
            showing = false;
            try {
                windowManager.removeView(container);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    public boolean isShowing() {
        return showing;
    }

    public int getWindowWidth() {
        return layoutParams.width;
    }

    public void updateWindowSize(int width, int height) {
        layoutParams.width = width;
        layoutParams.height = height;
        update();
    }

    public void setDragEnable(boolean dragEnable) {
        this.dragEnable = dragEnable;
    }

    private void update() {
        if (showing) {
            windowManager.updateViewLayout(container, layoutParams);
        }
    }

    /** The window's own view: moves the window on drags, leaves taps to its children. */
    private class DragLayout extends FrameLayout {
        private final int touchSlop;
        private float downX;
        private float downY;
        private int startX;
        private int startY;

        DragLayout(Context context) {
            super(context);
            touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        }

        /**
         * Sees every event before the children. It records the start on each down, and on a move
         * it returns true once the finger passes the slop on either axis, which takes the rest of
         * the gesture from the children and sends it to onTouchEvent.
         */
        @Override
        public boolean onInterceptTouchEvent(MotionEvent event) {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                start(event);
            } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && dragEnable) {
                return Math.abs(event.getRawX() - downX) > touchSlop || Math.abs(event.getRawY() - downY) > touchSlop;
            }
            return false;
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // A down arrives here only when no child took it, so the start is recorded in both
            // methods.
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                start(event);
            } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && dragEnable) {
                // Raw coordinates are screen-based, so they do not shift as the window moves.
                // Example: a down at raw (100, 200) with the window at (50, 50), then a move to
                // (130, 260), gives x = 80 and y = 110.
                layoutParams.x = startX + (int) (event.getRawX() - downX);
                layoutParams.y = startY + (int) (event.getRawY() - downY);
                update();
            }
            return true;
        }

        private void start(MotionEvent event) {
            downX = event.getRawX();
            downY = event.getRawY();
            startX = layoutParams.x;
            startY = layoutParams.y;
        }
    }
}
