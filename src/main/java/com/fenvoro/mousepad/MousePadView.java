/*
 * Hosts the mouse pad overlay, inflated from one layout: a movable pad with a title bar, close
 * button, trackpad and wheel, plus a draggable cursor. The constructor attaches a listener to each
 * control. The listeners share and change this view's public gesture fields and call back here to
 * report actions. Each report fills the cursor bounds and passes a code to PadCallback: 1 from
 * onTap, 3 onCursorPress, 4 onCursorRelease, 5 onDrag, 6 onCursorCancel, 7 onScrollEnd.
 */
package com.fenvoro.mousepad;

import android.graphics.Rect;
import android.view.InputDevice;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.fenvoro.lemonade.LemonUtilities;
import com.fenvoro.puffinChatGPT.R;
import com.fenvoro.singletab.SingleTabActivity;

import unnamed.ClickAnimation;
import unnamed.ClickAnimationView;
import unnamed.MousePadCallback;

public final class MousePadView extends FrameLayout {

    // Cursor is mouse image + padding
    public MouseMovableView cursor;
    public View padRoot;
    public MouseMovableView titleBar;
    public ImageView closeButton;
    public TrackpadView trackpad;
    public TrackpadWheelView trackpadWheel;
    public ImageView cursorImage;

    /**
     * Start position of the drag in progress. The cursor and title-bar listeners share it, and
     * each writes it in onDown.
     */
    public float cursorStartLeft;
    public float cursorStartTop;
    public boolean cursorMoved;
    /**
     * Set when a long press ends with the finger still down. The next drag then starts a
     * press-drag, and the lift sends a release.
     */
    public boolean cursorReleasePending;
    public boolean cursorPressed;
    /**
     * The running click animation, or null. Listeners cancel it on movement and clear it when it
     * ends in the held state.
     */
    public ClickAnimation animation;
    public ClickAnimationView animationView;
    public FrameLayout container;

    public PadCallback callback;

    public interface PadCallback {
        void onMouseAction(int action, int[] bounds);

        void onMouseWheel(int action, int[] bounds, float deltaX, float deltaY);
    }

    public MousePadView(SingleTabActivity activity, boolean show, MousePadCallback callback) {
        super(activity);
        LayoutInflater.from(activity).inflate(R.layout.mouse_pad_view, this);
        // Assigned before the listeners are created; the close listener later casts it back to
        // MousePadCallback.
        this.callback = callback;

        container = findViewById(R.id.mouse_pad_view);
        closeButton = findViewById(R.id.mouse_pad_close);
        titleBar = findViewById(R.id.mouse_pad_title_bar);
        trackpad = findViewById(R.id.track_pad);
        trackpadWheel = findViewById(R.id.track_pad_wheel);
        cursor = findViewById(R.id.mouse_cursor);
        padRoot = findViewById(R.id.mouse_pad);
        cursorImage = findViewById(R.id.mouse_cursor_img);

        padRoot.setVisibility(show ? VISIBLE : GONE);

        closeButton.setOnClickListener(new MousePadCloseListener(this));
        titleBar.callback = new MousePadTitleBarListener(this);
        cursor.callback = new MousePadCursorListener(this);
        trackpad.callback = new MousePadTrackpadListener(this);
        trackpadWheel.callback = new MousePadWheelListener(this);
    }

    /**
     * Positions v by its margins and clamps it to stay margin pixels inside this view; a negative
     * margin allows overhang. For example, with width 1000, v 100 wide and margin 4, a left of 950
     * becomes 896 and a left of -10 becomes 4. The negative right and bottom margins offset the
     * large left and top ones, so v's measured size is not reduced.
     */
    public final void moveViewWithin(View v, float left, float top, int margin) {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) v.getLayoutParams();
        lp.leftMargin = (int) left;
        lp.topMargin = (int) top;
        lp.rightMargin = -getWidth();
        lp.bottomMargin = -getHeight();

        if (lp.leftMargin < margin) {
            lp.leftMargin = margin;
        }
        else if (lp.leftMargin > getWidth() - v.getWidth() - margin) {
            lp.leftMargin = getWidth() - v.getWidth() - margin;
        }
        if (lp.topMargin < margin) {
            lp.topMargin = margin;
        }
        else if (lp.topMargin > getHeight() - v.getHeight() - margin) {
            lp.topMargin = getHeight() - v.getHeight() - margin;
        }
        v.setLayoutParams(lp);
    }

    /**
     * Places the pad 12 dp from the right edge and vertically centred. It places the cursor so its
     * image, after the padding, starts at a quarter of the width and height. For example, with
     * width 800, height 600 and padding p, the cursor margins are 200 - p and 150 - p.
     */
    public final void layoutViews(int width, int height) {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) padRoot.getLayoutParams();
        lp.leftMargin = width - LemonUtilities.getDimenPixelSize(R.dimen.mouse_pad_width)
                - (int) LemonUtilities.dpToPx(12);
        lp.topMargin = height / 2 - LemonUtilities.getDimenPixelSize(R.dimen.mouse_pad_height) / 2;
        padRoot.setLayoutParams(lp);

        lp = (FrameLayout.LayoutParams) cursor.getLayoutParams();
        lp.leftMargin = width / 4
                - LemonUtilities.getDimenPixelSize(R.dimen.mouse_cursor_padding);
        lp.topMargin = height / 4
                - LemonUtilities.getDimenPixelSize(R.dimen.mouse_cursor_padding);
        cursor.setLayoutParams(lp);
    }

    /**
     * Each report below fills a fresh four-int array from getCursorBounds and sends it with a
     * fixed action code.
     */
    public final void onDrag() {
        int[] pos = new int[4];
        getCursorBounds(pos);
        callback.onMouseAction(5, pos);
    }

    public final void onTap() {
        int[] pos = new int[4];
        getCursorBounds(pos);
        callback.onMouseAction(1, pos);
    }

    public final void onScrollEnd() {
        int[] pos = new int[4];
        getCursorBounds(pos);
        callback.onMouseAction(7, pos);
    }

    public static void onCursorPress(MousePadView padView) {
        int[] pos = new int[4];
        padView.getCursorBounds(pos);
        padView.callback.onMouseAction(3, pos);
    }

    public static void onCursorRelease(MousePadView padView) {
        int[] pos = new int[4];
        padView.getCursorBounds(pos);
        padView.callback.onMouseAction(4, pos);
    }

    public static void onCursorCancel(MousePadView padView) {
        int[] pos = new int[4];
        padView.getCursorBounds(pos);
        padView.callback.onMouseAction(6, pos);
    }

    /**
     * Adds a square view of the animation size plus stroke, centred on the cursor's current
     * margins, and starts an 800 ms ClickAnimation kept in animation. For example, a 60 px cursor
     * with size 40 and stroke 4 gives an offset of (60 - 44) / 2 = 8. Both callers attach an
     * AnimationListener right after this returns, and those listeners remove the view.
     */
    public static void showClickAnimation(MousePadView padView) {
        final int animationSize = LemonUtilities.getDimenPixelSize(R.dimen.mouse_animation_size);
        final int strokeSize = LemonUtilities.getDimenPixelSize(R.dimen.mouse_animation_stroke_size);
        padView.animationView = new ClickAnimationView(padView.getContext(), animationSize, animationSize);
        FrameLayout.LayoutParams clp = (FrameLayout.LayoutParams) padView.cursor.getLayoutParams();
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(animationSize + strokeSize, animationSize + strokeSize);
        lp.leftMargin = clp.leftMargin + (padView.cursor.getWidth() - animationSize - strokeSize)/2;
        lp.topMargin = clp.topMargin + (padView.cursor.getHeight() - animationSize - strokeSize)/2;

        padView.container.addView(padView.animationView, lp);
        padView.animation = new ClickAnimation(padView.animationView);
        padView.animation.setDuration(800);
        padView.animationView.startAnimation(padView.animation);
    }

    /**
     * bounds must hold at least four ints.
     */
    public final void getCursorBounds(int[] bounds) {
        // Screen position (0, 1) and position within this view (2, 3), both offset by the cursor padding
        int padding = getResources().getDimensionPixelSize(R.dimen.mouse_cursor_padding);
        int[] cursorImgScreenLocation = new int[2];
        cursorImage.getLocationOnScreen(cursorImgScreenLocation);

        bounds[0] = cursorImgScreenLocation[0] + padding;
        bounds[1] = cursorImgScreenLocation[1] + padding;
        // The image's getX is relative to the cursor view, so adding the cursor's getX gives its
        // position in this view. The float sum is truncated before the padding is added.
        bounds[2] = (int) (cursorImage.getX() + cursor.getX()) + padding;
        bounds[3] = (int) (cursorImage.getY() + cursor.getY()) + padding;
    }

    @Override
    public final boolean onGenericMotionEvent(MotionEvent event) {
        // Consume hover events coming from pointer devices
        if ((event.getSource() & InputDevice.SOURCE_CLASS_POINTER) != 0
                && (event.getAction() == MotionEvent.ACTION_HOVER_MOVE
                || event.getAction() == MotionEvent.ACTION_HOVER_ENTER
                || event.getAction() == MotionEvent.ACTION_HOVER_EXIT)) {
            return true;
        }

        return super.onGenericMotionEvent(event);
    }

    public int getMouseCursorPadding() {
        return getResources().getDimensionPixelSize(R.dimen.mouse_cursor_padding);
    }

    public int getMouseImageHeight() {
        return cursorImage.getDrawable().getIntrinsicHeight();
    }

    /**
     * Built from the requested margins and the cursor's current laid-out size.
     */
    public Rect getMouseCursorRect() {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) cursor.getLayoutParams();
        return new Rect(
                lp.leftMargin, lp.topMargin, lp.leftMargin + cursor.getWidth(),
                        lp.topMargin + cursor.getHeight());
    }

    public Rect getMouseMoveScreenRect() {
        return new Rect(0, 0, getWidth(), getHeight());
    }

    /**
     * The wheel calls this on every event: the scrolling image for start and move, the idle image
     * for end.
     */
    public void setMousePadScrolling(boolean scrolling) {
        cursorImage.setImageResource(scrolling ?
                R.drawable.mouse_cursor_scrolling : R.drawable.mouse_cursor_idle);
    }
}
