/*
 * Hosts a page drawn by native code on a SurfaceView. The constructor creates a native peer from
 * an ActivityWindowAndroid. Surface callbacks pass that peer the surface, its pixel size and the
 * display density, while setActivePage, addPage and removePage tell the peer which pages it holds
 * and which one draws. Touch, generic motion and key events go to the active page, and key events
 * first pass through the IME adapter's input connection when one exists. Size changes reach
 * observers through sizeObservable, with 0x0 when the surface goes away. The native handle lives
 * from construction until finalize.
 */
package com.fenvoro.lemonade;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import java.util.Observable;

import org.chromium.ui.DropdownPopupWindow;
import org.chromium.ui.base.ActivityWindowAndroid;
import org.chromium.ui.base.WindowAndroid;

import unnamed.ImeInputConnection;
import unnamed.KeyboardVisibilityWatcher;
import unnamed.PageInputBridge;
import unnamed.ResizeEvent;
import unnamed.PageSize;
import unnamed.TouchEvent;

import com.fenvoro.singletab.TabStackController;

public class PuffinContentView extends SurfaceView implements SurfaceHolder.Callback {

    /**
     * Last surface or content size in pixels; it stays 0x0 until surfaceChanged or
     * updateContentSize runs, and surfaceDestroyed leaves it unchanged.
     */
    public PageSize size = new PageSize(0, 0);

    /**
     * Plain width/height pair handed to size observers as the notification argument.
     */
    public final class ViewSize {
        public ViewSize(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public int width;
        public int height;
    }

    public final class SizeObservable extends Observable {
        /**
         * setChanged must come first: Observable.notifyObservers does nothing while the changed
         * flag is clear, so observers would never hear of the new size.
         */
        public final void notifySizeChanged(ViewSize size) {
            setChanged();
            notifyObservers(size);
        }
    }

    public PuffinContentView(Context context) {
        super(context);
        getHolder().addCallback(this);
        setFocusable(true);
        setBackgroundColor(Color.WHITE);
        setFocusableInTouchMode(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setDefaultFocusHighlightEnabled(false);
        }
        // The returned handle is the peer passed to every native call below; sizeObservable is
        // only assigned afterwards.
        mNativeClass = nativeInit(new ActivityWindowAndroid(context));
        sizeObservable = new SizeObservable();
    }

    @Override
    public final boolean checkInputConnectionProxy(View view) {
        // Lets the IME bind through another view only while an adapter exists and reports a
        // nonzero text input type.
        if (imeAdapter == null) return false;
        return imeAdapter.textInputType != 0;
    }

    public InputBridgeView inputAdapter;
    public InputBridgeView getInputAdapter() {
        // Created on first use and reused afterwards.
        if (inputAdapter == null) {
            inputAdapter = new InputBridgeView(getContext());
        }
        return inputAdapter;
    }

    @Override
    public final InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // The finally block runs on every path, so the keyboard is shown even when no connection
        // is returned.
        try {
            if (imeAdapter == null) return null;
            // The new connection is stored on the adapter so that dispatchKeyEvent routes later
            // keys through it; with no adapter the IME gets null.
            imeAdapter.inputConnection = new ImeInputConnection(this, imeAdapter, imeAdapter.inputState, outAttrs);
            if (LemonUtilities.isSdkAtLeast(Build.VERSION_CODES.O)) {
                PuffinPage page = imeAdapter.pageRef.get();
                // On Android O and later, incognito pages ask the keyboard not to learn from what
                // is typed.
                if (page != null && page.incognito) {
                    outAttrs.imeOptions |= EditorInfo.IME_FLAG_NO_PERSONALIZED_LEARNING;
                }
            }
            return imeAdapter.inputConnection;
        } finally {
            // Open the keyboard
            getInputAdapter().showKeyboard();
        }
    }

    @Override
    public final boolean onGenericMotionEvent(MotionEvent event) {
        if (activePage == null) return false;

        // Every generic motion event on an active page is announced on its event bus before any
        // filtering.
        activePage.eventBus.post(new TouchEvent());

        // Outside TV builds, mouse events other than hover-move and scroll are consumed here
        // without reaching the page; those two fall through to the pointer handling below.
        if (!LemonUtilities.isTvBuild() && event.getSource() == InputDevice.SOURCE_MOUSE) {
            if (event.getAction() == MotionEvent.ACTION_HOVER_MOVE) {
            } else if (event.getAction() == MotionEvent.ACTION_SCROLL) {
            } else {
                return true;
            }
        }

        if ((event.getSource() & InputDevice.SOURCE_CLASS_POINTER) != 0) {
            int rawX = (int) event.getRawX();
            int rawY = (int) event.getRawY();
            int x = (int) event.getX();
            int y = (int) event.getY();

            if (event.getAction() == MotionEvent.ACTION_HOVER_MOVE) {
                // Hover-move goes to the page as a mouse action with code 6, and the page's result
                // is returned.
                return activePage.handleMouseAction(6, rawX, rawY, x, y, event.getMetaState());
            } else if (event.getAction() == MotionEvent.ACTION_SCROLL) {
                // A wheel scroll becomes three gestures at the same point: codes 8 and 10 with
                // zero deltas around code 9, which alone carries the horizontal and vertical axis
                // values; only the last result is returned.
                float scrollX = event.getAxisValue(MotionEvent.AXIS_HSCROLL);
                float scrollY = event.getAxisValue(MotionEvent.AXIS_VSCROLL);
                activePage.handleMouseGesture(8, rawX, rawY, x, y, 0, 0, event.getMetaState());
                activePage.handleMouseGesture(9, rawX, rawY, x, y, scrollX, scrollY, event.getMetaState());
                return activePage.handleMouseGesture(10, rawX, rawY, x, y, 0, 0, event.getMetaState());
            }
        }

        // Non-pointer sources and other pointer actions are left unhandled.
        return false;
    }

    @Override
    public final boolean dispatchKeyEvent(final KeyEvent event) {
        final boolean isSystem = event.isSystem();
        // Any key with a nonzero display label counts as a character.
        final boolean isCharacter = event.getDisplayLabel() != '\0';

        // System keys bypass the page and the IME entirely.
        if (isSystem) return super.dispatchKeyEvent(event);

        if (activePage != null && isCharacter) {
            // The page's IME state is refreshed before a character key is delivered.
            activePage.updateImeState();
        }

        if (activePage != null && activePage.autofillHelper != null
                && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ESCAPE) {
            // Escape closes an open dropdown popup
            DropdownPopupWindow popupWindow = activePage.autofillHelper.popup;
            if (popupWindow != null) {
                popupWindow.dismiss();
            }
            // Clearing the helper means a second Escape falls through to normal key handling.
            activePage.autofillHelper = null;
            return true;
        }

        if (imeAdapter != null) {
            ImeInputConnection inputConnection = imeAdapter.inputConnection;
            // A live input connection takes the key; otherwise the adapter sends it directly with
            // 0 as its first argument. If either route returns false, the default dispatch runs.
            if (inputConnection != null ? inputConnection.sendKeyEvent(event) : imeAdapter.sendKeyEvent(0, event)) return true;
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    public final boolean dispatchKeyEventPreIme(final KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_UP) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                if (activePage != null) {
                    // Back releases a visible keyboard
                    KeyboardVisibilityWatcher keyboardWatcher = ((TabStackController) activePage.browserHost).activity.keyboardWatcher;
                    // Only a visible keyboard is marked hidden and announced with
                    // ResizeEvent(false), so repeated Back presses post one event. The cast
                    // assumes the page's browserHost is a TabStackController and throws
                    // ClassCastException otherwise. The event is never consumed here.
                    if (keyboardWatcher.keyboardVisible) {
                        keyboardWatcher.keyboardVisible = false;
                        keyboardWatcher.eventBus.post(new ResizeEvent(false));
                    }
                }
            }
        }
        return super.dispatchKeyEventPreIme(event);
    }

    public void setActivePage(PuffinPage page) {
        activePage = page;
        // White shows behind the surface until the new page has swapped a frame; for a page that
        // already has, the background is left as it is.
        if (page == null || !page.frameSwapped) {
            setBackgroundColor(Color.WHITE);
        }
        // A null page clears the native side's active page too (handle 0).
        nativeSetActivePage(mNativeClass, page == null ? 0 : page.getNativeClass());
    }

    @Override
    public final boolean onTouchEvent(final MotionEvent motionEvent) {
        if (activePage == null) return false;
        // With no active page, touches are reported as unhandled.
        return activePage.handleTouchEvent(motionEvent);
    }

    public final void addPage(PuffinPage page) {
        // Registers the page's native peer with this view's peer, and removePage undoes that;
        // neither changes the active page.
        nativeAddPage(mNativeClass, page.getNativeClass());
    }

    public final void removePage(PuffinPage page) {
        nativeRemovePage(mNativeClass, page.getNativeClass());
    }

    @Override
    public final void surfaceCreated(SurfaceHolder holder) {
        // Native code learns of the surface here but gets its size only in surfaceChanged.
        nativeSurfaceCreated(mNativeClass);
    }

    @Override
    public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        float scale = LemonUtilities.getDensity();
        // Order matters: size is stored before refreshContentSize reads it, and observers hear the
        // new pixel size before native code receives the surface.
        size = new PageSize(width, height);
        sizeObservable.notifySizeChanged(new ViewSize(width, height));
        // Settings are reloaded on every surface change.
        BrowserClient.sInstance.loadSettings();
        nativeSurfaceChanged(mNativeClass, holder.getSurface(), format, width, height, scale);
        refreshContentSize();
    }

    @Override
    public final void surfaceDestroyed(SurfaceHolder holder) {
        // Observers get a 0x0 size; native teardown is skipped when the handle is 0.
        sizeObservable.notifySizeChanged(new ViewSize(0, 0));
        if (mNativeClass != 0) {
            nativeSurfaceDestroyed(mNativeClass);
        }
    }

    public final void refreshContentSize() {
        float scale = LemonUtilities.getDensity();
        // Re-sends the stored pixel size with the current display density, without changing the
        // size.
        nativeUpdateContentSizeAndScale(mNativeClass, size.width, size.height, scale);
    }

    /** Lays the view out again for a page entering or leaving fullscreen (TV builds). */
    public final void updateFullscreenLayout() {
        requestLayout();
        refreshContentSize();
    }

    public final void updateContentSize(int width, int height) {
        float scale = LemonUtilities.getDensity();
        // Unlike refreshContentSize, this replaces the stored size first, so later refreshes and
        // getSizeDip use the new dimensions.
        size = new PageSize(width, height);
        nativeUpdateContentSizeAndScale(mNativeClass, width, height, scale);
    }

    public void setImeAdapter(PageInputBridge imeAdapter) {
        // Setting the same adapter again does nothing. The outgoing adapter loses its input
        // connection, so any keys sent to it go through its own sendKeyEvent until
        // onCreateInputConnection builds a new connection.
        if (this.imeAdapter == imeAdapter) return;
        if (this.imeAdapter != null) {
            this.imeAdapter.inputConnection = null;
        }
        this.imeAdapter = imeAdapter;
    }

    @Override
    public final void finalize() throws Throwable {
        super.finalize();
        // Releases the native peer once the view is garbage-collected.
        nativeDestroy(mNativeClass);
    }

    public PuffinPage getActivePage() {
        return activePage;
    }

    public long getNativeClass() {
        return mNativeClass;
    }

    public PageSize getSize() {
        return size;
    }

    public PageSize getSizeDip() {
        // Converts pixels to density-independent units, truncating: 1080x1920 at density 2.625
        // gives 411x731.
        float scale = LemonUtilities.getDensity();
        return new PageSize((int)(size.width / scale),
                (int)(size.height / scale));
    }

    /**
     * Set through setImeAdapter and read by the input-connection and key-dispatch paths.
     */
    public PageInputBridge imeAdapter;

    /**
     * Native peer handle from nativeInit; surfaceDestroyed treats 0 as no peer.
     */
    private long mNativeClass;

    public SizeObservable sizeObservable = null;

    /**
     * Page receiving input; while it is null, touch and generic motion events go unhandled.
     */
    public PuffinPage activePage = null;

    private native long nativeInit(WindowAndroid windowAndroid);
    private native void nativeDestroy(long contentView);
    private native void nativeAddPage(long contentView, long page);
    private native void nativeRemovePage(long contentView, long page);
    private native void nativeSurfaceCreated(long nativeClass);
    private native void nativeSurfaceChanged(long mNativeClass, Surface surface, int format, int width, int height, float scale);
    private native void nativeSurfaceDestroyed(long nativeClass);
    private native void nativeUpdateContentSizeAndScale(long mNativeClass, int width, int height, float scale);
    private native void nativeSetActivePage(long mNativeClass, long newPage);
}
