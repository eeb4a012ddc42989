/*
 * Hosts the theater overlay: a keyboard button and a more button along the bottom edge, plus the
 * FlashMoreMenu they open. A plain tap on either button reaches onClick, which shows the keyboard
 * through the delegate or opens the menu. A horizontal drag is handled in onTouch, which moves the
 * button with the finger and, on release, nudges it clear of the other button and back inside the
 * minimum side margins. Both buttons use the same drag state (savedMargins, touchStartX,
 * isDragging), which each ACTION_DOWN resets. setMoreMenuShown swaps the two buttons for the menu
 * and back, and the menu calls it too.
 */
package com.fenvoro.flashtheater;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fenvoro.lemonade.LemonUtilities;
import com.fenvoro.puffinChatGPT.R;

import unnamed.FlashTheaterDelegate;

public class FlashTheaterViewContainer extends FrameLayout implements View.OnClickListener, View.OnTouchListener {

    public TextView keyboardButton;
    public TextView moreButton;
    public FlashMoreMenu moreMenu;
    /**
     * Null until setDelegate is called; onClick casts it to FlashTheaterDelegate, so a non-null
     * delegate must be one.
     */
    public Delegate delegate = null;
    /**
     * Margins of the touched button at ACTION_DOWN, index 0 left and index 1 right; every
     * ACTION_MOVE offsets from these, not from the previous move.
     */
    public int[] savedMargins = new int[2];
    /**
     * Field initializers run after the FrameLayout constructor, so getContext is already set here;
     * a drag starts only once the finger travels more than this many pixels.
     */
    public final int touchMoveThreshold = getContext().getResources().getDimensionPixelSize(R.dimen.flash_overlay_button_touch_move_threshold);
    /**
     * Raw screen X at ACTION_DOWN, so the offset does not change as the button itself moves under
     * the finger.
     */
    public float touchStartX;
    /**
     * Turns true on the first move past the threshold; ACTION_UP then snaps the button instead of
     * letting the tap through.
     */
    public boolean isDragging = false;
    /**
     * Starts false, so a first setMoreMenuShown(false) returns at once and leaves the initial
     * visibility from the layout.
     */
    public boolean isMoreMenuShown = false;

    public interface Delegate {
    }

    public FlashTheaterViewContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlashTheaterViewContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.viewcomp_theater_mode, this, true);

        keyboardButton = findViewById(R.id.flashKeyboardButton);
        moreButton = findViewById(R.id.flashMoreButton);
        moreMenu = findViewById(R.id.flashMoreMenu);

        keyboardButton.setOnClickListener(this);
        keyboardButton.setOnTouchListener(this);
        moreButton.setOnClickListener(this);
        moreButton.setOnTouchListener(this);
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The more menu's buttons are laid out for the current screen width.
        moreMenu.layoutButtons();
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public final void onClick(View view) {
        if (view == keyboardButton) {
            // Each use of the delegate is null-checked; without one, the tap only closes the menu.
            if (delegate != null) {
                ((FlashTheaterDelegate) delegate).showKeyboard();
            }
            setMoreMenuShown(false);
            if (delegate != null) {
                FlashTheaterDelegate hostView = (FlashTheaterDelegate) delegate;
                // Hides the host's overlay button while the keyboard is requested, when that
                // button exists.
                if (hostView.mainView.overlayButton != null) {
                    hostView.mainView.overlayButton.setVisibility(View.INVISIBLE);
                }
            }
        } else if (view == moreButton) {
            setMoreMenuShown(true);
        }
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        // Returning false on ACTION_DOWN lets the button's normal press and click handling run;
        // once a drag has begun, returning true on ACTION_MOVE and ACTION_UP keeps those events
        // from the view, so a drag ends without a click.
        if (view == keyboardButton) {
            FrameLayout.LayoutParams lp = null;
            int leftMargin = 0;
            int rightMargin = 0;
            int gravity = 0;
            int otherButtonLeftMargin = 0;
            int otherButtonRightMargin = 0;

            int screenWidth = LemonUtilities.getScreenWidth();
            int buttonWidth = getContext().getResources().getDimensionPixelSize(R.dimen.flash_overlay_button_width);
            int minLeftMargin = getContext().getResources().getDimensionPixelSize(R.dimen.flash_overlay_button_min_left_margin);
            int minRightMargin = getContext().getResources().getDimensionPixelSize(R.dimen.flash_overlay_button_min_right_margin);

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Records where the drag starts and clears any earlier drag state.
                    lp = (FrameLayout.LayoutParams) view.getLayoutParams();
                    savedMargins[0] = lp.leftMargin;
                    savedMargins[1] = lp.rightMargin;
                    isDragging = false;
                    touchStartX = event.getRawX();
                    break;

                case MotionEvent.ACTION_UP:
                    // A release without a drag falls through to return false, so the tap becomes a
                    // click.
                    if (isDragging) {
                        lp = (FrameLayout.LayoutParams) view.getLayoutParams();

                        leftMargin = lp.leftMargin;
                        rightMargin = lp.rightMargin;

                        gravity = lp.gravity;
                        // Works out both margins from the anchored side: screen 1000, button 100
                        // and right margin 200 under right gravity give a left margin of 700.
                        if ((gravity & Gravity.RIGHT) == Gravity.RIGHT) {
                            leftMargin = screenWidth - rightMargin - buttonWidth;
                        } else if ((gravity & Gravity.LEFT) == Gravity.LEFT) {
                            rightMargin = screenWidth - leftMargin - buttonWidth;
                        }

                        FrameLayout.LayoutParams moreButtonLp = (FrameLayout.LayoutParams) moreButton.getLayoutParams();

                        otherButtonLeftMargin = moreButtonLp.leftMargin;
                        otherButtonRightMargin = moreButtonLp.rightMargin;

                        // A left-anchored other button keeps its stored left margin.
                        int otherButtonGravity = moreButtonLp.gravity;
                        if ((otherButtonGravity & Gravity.RIGHT) == Gravity.RIGHT) {
                            otherButtonLeftMargin = screenWidth - otherButtonRightMargin - buttonWidth;
                        }

                        // Shift the button aside so it does not overlap the other overlay button
                        int xDiff = leftMargin - otherButtonLeftMargin;
                        // Buttons closer than one width overlap: this button at 700 and the other
                        // at 650 give xDiff 50 and overlap 50, and since 700 >= 650 it moves
                        // right, to left 750 and right 150.
                        if (Math.abs(xDiff) < buttonWidth) {
                            int overlap = buttonWidth - Math.abs(xDiff);
                            if (leftMargin >= otherButtonLeftMargin) {
                                leftMargin += overlap;
                                rightMargin -= overlap;
                            } else {
                                leftMargin -= overlap;
                                rightMargin += overlap;
                            }
                        }
                        // Too close to the right edge after the shift, so jump two widths left:
                        // with a minimum of 160, the 750/150 case above becomes 550/350, just left
                        // of the other button at 650.
                        if (rightMargin < minRightMargin) {
                            leftMargin -= buttonWidth * 2;
                            rightMargin += buttonWidth * 2;
                        }
                        // Checked after the right-edge jump, so when that jump pushes the button
                        // past the left minimum, the two jumps cancel out.
                        if (leftMargin < minLeftMargin) {
                            leftMargin += buttonWidth * 2;
                            rightMargin -= buttonWidth * 2;
                        }

                        // Only the anchored side's margin is written, with the other side and the
                        // top set to zero and the bottom taken from resources; under a gravity
                        // that is neither left nor right, lp keeps its margins.
                        gravity = lp.gravity;
                        if ((gravity & Gravity.RIGHT) == Gravity.RIGHT) {
                            lp.setMargins(0, 0, rightMargin, getContext().getResources().getDimensionPixelSize(R.dimen.flash_overlay_button_bottom_margin));
                        } else if ((gravity & Gravity.LEFT) == Gravity.LEFT) {
                            lp.setMargins(leftMargin, 0, 0, getContext().getResources().getDimensionPixelSize(R.dimen.flash_overlay_button_bottom_margin));
                        }

                        view.setLayoutParams(lp);
                        return true;
                    }
                    break;

                case MotionEvent.ACTION_MOVE:
                    // Measured from touchStartX, so each move places the button relative to where
                    // the touch began.
                    int touchXDiff = (int) (event.getRawX() - touchStartX);

                    // Once a drag has begun, every move is followed, even one back inside the
                    // threshold.
                    if (isDragging || Math.abs(touchXDiff) > touchMoveThreshold) {
                        lp = (FrameLayout.LayoutParams) view.getLayoutParams();
                        leftMargin = savedMargins[0] + touchXDiff;
                        rightMargin = savedMargins[1] - touchXDiff;

                        gravity = lp.gravity;
                        // Right anchoring is recognized only for exactly RIGHT|BOTTOM; any other
                        // gravity moves the button through its left margin.
                        if (gravity == (Gravity.RIGHT | Gravity.BOTTOM)) {
                            // minRightMargin is reused as the clamped result: it stays the minimum
                            // when the new margin is not above it, and otherwise becomes the
                            // smaller of that margin and screen - (button + left minimum). Screen
                            // 1000, button 100 and both minimums 20 turn 950 into 880, keep 300
                            // and raise 10 to 20.
                            if (rightMargin > minRightMargin) {
                                minRightMargin = screenWidth - (buttonWidth + minLeftMargin);
                                if (rightMargin < minRightMargin) {
                                    minRightMargin = rightMargin;
                                }
                            }

                            lp.setMargins(0, 0, minRightMargin, getContext().getResources().getDimensionPixelSize(R.dimen.flash_overlay_button_bottom_margin));
                        } else {
                            // Same clamp for left anchoring; minRightMargin is still the resource
                            // value here, so it sets the upper bound.
                            if (leftMargin > minLeftMargin) {
                                minLeftMargin = screenWidth - (buttonWidth + minRightMargin);
                                if (leftMargin < minLeftMargin) {
                                    minLeftMargin = leftMargin;
                                }
                            }

                            lp.setMargins(minLeftMargin, 0, 0, getContext().getResources().getDimensionPixelSize(R.dimen.flash_overlay_button_bottom_margin));
                        }

                        view.setLayoutParams(lp);
                        // Set after the first accepted move, so later moves skip the threshold
                        // test and ACTION_UP snaps.
                        isDragging = true;
                        return true;
                    }
                    break;
            }
        } else if (view == moreButton) {
            FrameLayout.LayoutParams lp = null;
            int leftMargin = 0;
            int rightMargin = 0;
            int gravity = 0;
            int otherButtonLeftMargin = 0;
            int otherButtonRightMargin = 0;

            int screenWidth = LemonUtilities.getScreenWidth();
            int buttonWidth = getContext().getResources().getDimensionPixelSize(R.dimen.flash_overlay_button_width);
            int minLeftMargin = getContext().getResources().getDimensionPixelSize(R.dimen.flash_overlay_button_min_left_margin);
            int minRightMargin = getContext().getResources().getDimensionPixelSize(R.dimen.flash_overlay_button_min_right_margin);

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    lp = (FrameLayout.LayoutParams) view.getLayoutParams();
                    savedMargins[0] = lp.leftMargin;
                    savedMargins[1] = lp.rightMargin;
                    isDragging = false;
                    touchStartX = event.getRawX();
                    break;

                case MotionEvent.ACTION_UP:
                    if (isDragging) {
                        lp = (FrameLayout.LayoutParams) view.getLayoutParams();

                        leftMargin = lp.leftMargin;
                        rightMargin = lp.rightMargin;

                        gravity = lp.gravity;
                        if ((gravity & Gravity.RIGHT) == Gravity.RIGHT) {
                            leftMargin = screenWidth - rightMargin - buttonWidth;
                        } else if ((gravity & Gravity.LEFT) == Gravity.LEFT) {
                            rightMargin = screenWidth - leftMargin - buttonWidth;
                        }

                        // The keyboard button's current params are read at release, so the snap
                        // accounts for wherever it was last dropped.
                        FrameLayout.LayoutParams keyboardButtonLp = (FrameLayout.LayoutParams) keyboardButton.getLayoutParams();

                        otherButtonLeftMargin = keyboardButtonLp.leftMargin;
                        otherButtonRightMargin = keyboardButtonLp.rightMargin;

                        int keyboardButtonGravity = keyboardButtonLp.gravity;
                        if ((keyboardButtonGravity & Gravity.RIGHT) == Gravity.RIGHT) {
                            otherButtonLeftMargin = screenWidth - otherButtonRightMargin - buttonWidth;
                        }

                        // Shift the button aside so it does not overlap the other overlay button
                        int xDiff = leftMargin - otherButtonLeftMargin;
                        if (Math.abs(xDiff) < buttonWidth) {
                            int overlap = buttonWidth - Math.abs(xDiff);
                            if (leftMargin >= otherButtonLeftMargin) {
                                leftMargin += overlap;
                                rightMargin -= overlap;
                            } else {
                                leftMargin -= overlap;
                                rightMargin += overlap;
                            }
                        }

                        // Edge checks run right then left, as in the keyboard branch.
                        if (rightMargin < minRightMargin) {
                            leftMargin -= buttonWidth * 2;
                            rightMargin += buttonWidth * 2;
                        }

                        if (leftMargin < minLeftMargin) {
                            leftMargin += buttonWidth * 2;
                            rightMargin -= buttonWidth * 2;
                        }

                        gravity = lp.gravity;
                        if ((gravity & Gravity.RIGHT) == Gravity.RIGHT) {
                            lp.setMargins(0, 0, rightMargin, getContext().getResources().getDimensionPixelSize(R.dimen.flash_overlay_button_bottom_margin));
                        } else if ((gravity & Gravity.LEFT) == Gravity.LEFT) {
                            lp.setMargins(leftMargin, 0, 0, getContext().getResources().getDimensionPixelSize(R.dimen.flash_overlay_button_bottom_margin));
                        }

                        view.setLayoutParams(lp);
                        return true;
                    }
                    break;

                case MotionEvent.ACTION_MOVE:
                    int touchXDiff = (int) (event.getRawX() - touchStartX);

                    if (isDragging || Math.abs(touchXDiff) > touchMoveThreshold) {
                        lp = (FrameLayout.LayoutParams) view.getLayoutParams();
                        leftMargin = savedMargins[0] + touchXDiff;
                        rightMargin = savedMargins[1] - touchXDiff;

                        gravity = lp.gravity;
                        if (gravity == (Gravity.RIGHT | Gravity.BOTTOM)) {
                            // Same reuse of the minimum as the clamped right margin as in the
                            // keyboard branch.
                            if (rightMargin > minRightMargin) {
                                minRightMargin = screenWidth - (buttonWidth + minLeftMargin);
                                if (rightMargin < minRightMargin) {
                                    minRightMargin = rightMargin;
                                }
                            }
                            lp.setMargins(0, 0, minRightMargin, getContext().getResources().getDimensionPixelSize(R.dimen.flash_overlay_button_bottom_margin));
                        } else {
                            if (leftMargin > minLeftMargin) {
                                minLeftMargin = screenWidth - (buttonWidth + minRightMargin);
                                if (leftMargin < minLeftMargin) {
                                    minLeftMargin = leftMargin;
                                }
                            }

                            lp.setMargins(minLeftMargin, 0, 0, getContext().getResources().getDimensionPixelSize(R.dimen.flash_overlay_button_bottom_margin));
                        }

                        view.setLayoutParams(lp);
                        isDragging = true;
                        return true;
                    }
                    break;
            }
        }
        // Touches on other views, and events that start no drag, are left unconsumed.
        return false;
    }

    public final void setMoreMenuShown(boolean isMoreMenuShown) {
        // Repeated calls with the same value return here, so the views are not restacked.
        if (this.isMoreMenuShown == isMoreMenuShown) {
            return;
        }
        this.isMoreMenuShown = isMoreMenuShown;

        if (isMoreMenuShown) {
            // INVISIBLE keeps the buttons' space in the layout while the menu is shown.
            moreButton.setVisibility(View.INVISIBLE);
            keyboardButton.setVisibility(View.INVISIBLE);
            moreMenu.setVisibility(View.VISIBLE);
            // The menu is raised inside this container and the container inside its own parent, so
            // the menu draws over sibling views.
            moreMenu.bringToFront();
            bringToFront();
        } else {
            moreMenu.setVisibility(View.INVISIBLE);
            moreButton.setVisibility(View.VISIBLE);
            // Each button is raised after being made visible, so both draw above the hidden menu.
            moreButton.bringToFront();
            keyboardButton.setVisibility(View.VISIBLE);
            keyboardButton.bringToFront();
        }
    }
}
