/*
 * Frame layout that holds the page content view and a close button on the right edge. While text
 * input is active it also holds the content view's input bridge as a 10x10 view in the top-left
 * corner. showInput attaches the bridge, points it at a new callback and raises the soft keyboard.
 * hideInput hides the keyboard and detaches the bridge, and currentInput records which view is
 * attached. On key down the active page's context menu is dismissed, and Ctrl key events during
 * input also go to the content view.
 */
package com.fenvoro.lemonade;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.fenvoro.puffinChatGPT.R;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

public final class InputOverlayView extends FrameLayout {

	public static final int DEFAULT_FLAG = IMPORTANT_FOR_ACCESSIBILITY_AUTO;

	public PuffinContentView contentView;

	public Handler handler = new Handler();

	public InputOverlayView(Context context) {
		super(context);
		new Runnable() {
			@Override
			public void run() {
				measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
				layout(getLeft(), getTop(), getRight(), getBottom());
			}
		};
		// A touch is delivered to one child only and is not split across children.
		setMotionEventSplittingEnabled(false);

		closeButton = new ImageView(getContext());
		closeButton.setBackgroundColor(0);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button's tag must hold a Boolean before any click, since it is unboxed here.
				boolean isFlingUp = (Boolean) v.getTag();
				getActivePageOf(InputOverlayView.this).stt(isFlingUp);
			}
		});

		addView(contentView = new PuffinContentView(context));
		FrameLayout.LayoutParams layoutParams =
				new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
		layoutParams.rightMargin = (int) getContext().getResources().getDimension(R.dimen.size_8_dp);
		addView(closeButton, layoutParams);
		// The button starts hidden.
		closeButton.setVisibility(View.GONE);
	}

	public ImageView closeButton;
	public FrameLayout currentInput;
	public Runnable hideRunnable = new Runnable() {
		@Override
		public void run() {
			closeButton.setVisibility(View.GONE);
		}
	};

	public final boolean hideInput() {
		InputBridgeView inputBridgeView = contentView.getInputAdapter();
		// The keyboard result is returned only after the bridge has been detached.
		boolean ret = inputBridgeView.hideKeyboard();
		if (currentInput != null && currentInput.getParent() != null) {
			((ViewGroup) currentInput.getParent()).removeView(currentInput);
		}
		// Cleared even when nothing was attached, so the next showInput adds the bridge again.
		currentInput = null;
		// Desktop builds give focus back to the content view.
		if (LemonUtilities.isDesktopBuild())
			contentView.requestFocus();
		return ret;
	}

	/**
	 * Attaches the input bridge as a 10x10 view in the top-left corner and moves it from any
	 * previous parent.
	 */
	public final void showInput(InputBridgeView.InputCallback callback, boolean updateType) {
		InputBridgeView inputBridgeView = contentView.getInputAdapter();
		if (currentInput != inputBridgeView) {
			if (inputBridgeView.getParent() != null) {
				((ViewGroup) inputBridgeView.getParent()).removeView(inputBridgeView);
			}
			currentInput = inputBridgeView;
			LayoutParams params = new LayoutParams(10, 10);
			params.topMargin = 0;
			params.leftMargin = 0;
			params.gravity = Gravity.TOP | Gravity.LEFT;
			addView(currentInput, params);
		}

		// Don't restart input for the same callback unless the type is being updated
		if (!updateType) {
			Reference listenerRef = inputBridgeView.listener;
			if (listenerRef != null && listenerRef.get() == callback) {
				return;
			}
		}

		// Held weakly, so the bridge does not keep the callback alive; the text watcher stops
		// forwarding once it is collected.
		inputBridgeView.listener = new WeakReference<>(callback);
		inputBridgeView.resetText();
		inputBridgeView.inputField.requestFocus();
		((InputMethodManager) inputBridgeView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
				.showSoftInput(inputBridgeView.inputField, 0);
	}

	@Override
	public final boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			PuffinPage page = getActivePage();
			if (page != null) {
				page.dismissContextMenu();
			}
		}

		// Ctrl combinations go to the content view and then still pass through the normal dispatch
		// below.
		if (currentInput != null && event.isCtrlPressed()) {
			contentView.dispatchKeyEvent(event);
		}

		return super.dispatchKeyEvent(event);

	}

	public static PuffinPage getActivePageOf(InputOverlayView view) {
		return view.getActivePage();
	}

	private PuffinPage getActivePage() {return contentView.getActivePage();}

	@Override
	public final void requestLayout() {
		super.requestLayout();
		LemonUtilities.getDelegate();
	}

	public PuffinContentView getContentView() {
		return contentView;
	}

	public PuffinContentView getContentViewBack() {
		return null;
	}
}
