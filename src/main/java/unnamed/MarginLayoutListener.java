/*
 * On each layout pass of DraggableView, recomputes leftOffset as the width by which the view
 * exceeds its content. When the top lies above minTop, it posts a fix that sets the bottom margin
 * so the view sits at minTop. When the right edge lies left of minRight, it posts a fix that sets
 * the left margin to -leftOffset. Posting to the handler applies these layout changes after the
 * current layout pass.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;

public final class MarginLayoutListener implements View.OnLayoutChangeListener {
    public final DraggableView draggableView;

    public MarginLayoutListener(DraggableView draggableView) {
        this.draggableView = draggableView;
    }

    @Override
    public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // A view 300 px wide whose content is 200 px wide gives leftOffset 100.
        this.draggableView.leftOffset = right - left - this.draggableView.contentView.getWidth();
        if (top < this.draggableView.minTop) {
            this.draggableView.handler.post(new Runnable() {
                @Override
                public final void run() {
                    ViewGroup.MarginLayoutParams frameParams = (ViewGroup.MarginLayoutParams) MarginLayoutListener.this.draggableView.getLayoutParams();
                    // With a parent 1000 px high, minTop 50 and bottomInset 30, the bottom margin
                    // becomes 920.
                    frameParams.bottomMargin = ((View) MarginLayoutListener.this.draggableView.getParent()).getHeight() - MarginLayoutListener.this.draggableView.minTop - MarginLayoutListener.this.draggableView.bottomInset;
                    MarginLayoutListener.this.draggableView.setLayoutParams(frameParams);
                }
            });
        }
        if (right < this.draggableView.minRight) {
            this.draggableView.handler.post(new Runnable() {
                @Override
                public final void run() {
                    ViewGroup.MarginLayoutParams frameParams = (ViewGroup.MarginLayoutParams) MarginLayoutListener.this.draggableView.getLayoutParams();
                    // -leftOffset is the same margin that a tap in DragTouchListener toggles to.
                    frameParams.leftMargin = -MarginLayoutListener.this.draggableView.leftOffset;
                    MarginLayoutListener.this.draggableView.setLayoutParams(frameParams);
                }
            });
        }
        if (this.draggableView.positionListener != null) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) this.draggableView.getLayoutParams();
            int i = params.leftMargin;
        }
    }
}
