package unnamed;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Handler;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A view floating over a layout by its left and bottom margins: dragged along one axis at a time
 * or tapped to slide aside (DragTouchListener), and kept on screen after layout
 * (MarginLayoutListener).
 */
public class DraggableView extends FrameLayout {
    public static final int EDGE_SLOP = 16;

    public final View contentView;
    /**
     * Built without a looper argument, so it binds to the constructing thread's looper; create
     * this view on the main thread.
     */
    public final Handler handler = new Handler();
    public final PointF touchStart = new PointF();
    public final Point startMargins = new Point();
    /** The squared distance a touch must move before it counts as a drag. */
    public final float touchSlop;
    public boolean dragging;
    public boolean vertical;
    public int leftOffset;
    public int minTop;
    public int minRight;
    public int bottomInset;
    public Runnable positionListener;

    public DraggableView(Context context, View contentView) {
        super(context);
        this.contentView = contentView;
        int slop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Squared so a move can be tested as dx*dx + dy*dy against it without a square root; a
        // slop of 8 px gives 64.
        touchSlop = slop * slop;
        addView(contentView);
        setOnTouchListener(new DragTouchListener(this));
        addOnLayoutChangeListener(new MarginLayoutListener(this));
    }

    /** Moves the view by the gesture's offset from where it started. */
    public static void moveBy(DraggableView view, float deltaX, float deltaY) {
        // The parent must supply margin layout params, or this cast throws.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        params.leftMargin = view.startMargins.x + (int) deltaX;
        // Subtracted because screen y grows downward: dragging 30 px down lowers the bottom margin
        // by 30.
        params.bottomMargin = view.startMargins.y - (int) deltaY;
        view.setLayoutParams(params);
    }
}
