/*
 * Robolectric tests for theater mode, which a plugin page enters through fullscreen mode 3, and
 * for the input tools opened from its more menu: the mouse pad with its trackpad, wheel and
 * cursor, and the gamepad. Setup opens an embed page in TheaterActivity and enters theater mode.
 * The touch helper sends timed events, each 20 ms after the previous one, and idles the looper.
 * Assertions compare Engine.calls with expected strings, and buttons() reduces mouse calls to
 * their kind and button.
 */
package com.fenvoro.flashtheater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.fenvoro.examples.TheaterActivity;
import com.fenvoro.gamepad.GamepadView;
import com.fenvoro.lemonade.PuffinPage;
import com.fenvoro.mousepad.MousePadView;
import com.fenvoro.singletab.FlashTheaterSingleTabMainView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import engine.Engine;
import host.Host;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.AppEventBus;
import unnamed.CameraStateEvent;

@RunWith(RobolectricTestRunner.class)
public class TheaterTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private TheaterActivity activity;
    private FlashTheaterSingleTabMainView main;
    private PuffinPage page;
    private FlashTheaterViewContainer theater;
    /**
     * The event clock shared by touch(). Each touch adds 20 ms, and tests add more to cross time
     * limits such as the wheel's 100 ms.
     */
    private long time;

    /** The example activity (it only sets flashTheaterDelegate) with a page whose plugin went to theater mode. */
    @Before
    public void openAGameInTheater() throws Exception {
        // setClassName makes the same launch intent start TheaterActivity in the app's package.
        Intent launch = Host.launchIntent(Host.page(folder.newFile("game.html"),
                "<title>Game</title><embed src=game.swf>")).setClassName("com.fenvoro.puffinChatGPT", TheaterActivity.class.getName());
        activity = (TheaterActivity) Host.launch(launch).get();
        Host.runUntilLoaded(activity);
        main = activity.flashTheaterDelegate.mainView;
        page = activity.controller.currentPage();
        // The engine: fullscreen of another kind (a video) adds no theater container, mode 3 does.
        page.onBrowserPageDidEnterFullscreen(1, false);
        assertNull(main.flashTheaterView);
        page.onBrowserPageDidExitFullscreen();
        page.onBrowserPageDidEnterFullscreen(3, false);
        idle();
        theater = main.flashTheaterView;
        // Clearing here means each test sees only the engine calls made by its own actions.
        Engine.calls.clear();
    }

    @Test
    public void theaterContainerOffersTheMenuAndExitRemovesIt() {
        assertSame(main.mWebContentView, theater.getParent());
        FlashMoreMenu menu = theater.moreMenu;
        theater.moreButton.performClick();
        assertEquals(View.VISIBLE, menu.getVisibility());
        // INVISIBLE hides the container's keyboard button while the menu is open but keeps its
        // space in the layout.
        assertEquals(View.INVISIBLE, theater.keyboardButton.getVisibility());
        // The camera buttons show only while the plugin's camera is on.
        assertEquals(View.GONE, menu.flipCameraButton.getVisibility());
        // The buttons are checked right after the post with no idle, so the event's effect is
        // already visible when post returns.
        AppEventBus.getInstance(activity).post(new CameraStateEvent(true));
        assertEquals(View.VISIBLE, menu.flipCameraButton.getVisibility());
        assertEquals(View.VISIBLE, menu.mirrorCameraButton.getVisibility());

        menu.keyboardButton.performClick();
        assertEquals(View.INVISIBLE, menu.getVisibility());
        // The menu's keyboard item closes the menu and shows the soft keyboard.
        assertTrue(shadowOf(activity.getSystemService(InputMethodManager.class)).isSoftInputVisible());

        theater.moreButton.performClick();
        menu.exitButton.performClick();
        idle();
        // Exiting sends exf() and nothing else, and the container is detached from the web content
        // view.
        assertEquals(Arrays.asList("exf()"), Engine.calls);
        assertNull(main.flashTheaterView);
        assertNull(theater.getParent());
    }

    @Test
    public void mousePadSendsMouseActionsToThePage() {
        choose(theater.moreMenu.mouseButton);
        MousePadView pad = main.mousePadView;
        assertEquals(View.VISIBLE, pad.getVisibility());
        View trackpad = pad.trackpad, wheel = pad.trackpadWheel, titleBar = pad.titleBar, padRoot = pad.padRoot;
        // The first two entries are compared with the x and y the engine receives in mouse events.
        int[] at = cursor(pad);

        // A tap on the trackpad clicks at the cursor.
        touch(trackpad, MotionEvent.ACTION_DOWN, 20, 20);
        touch(trackpad, MotionEvent.ACTION_UP, 20, 20);
        // The tap is sent at the cursor position with button 1, as action 0 then action 1. The
        // finger's own position of 20,20 is not used.
        assertEquals(Arrays.asList(mouse(0, at[0], at[1], 1), mouse(1, at[0], at[1], 1)), Engine.calls);

        // A finger moving on the trackpad moves the cursor three times as far.
        Engine.calls.clear();
        touch(trackpad, MotionEvent.ACTION_DOWN, 20, 20);
        touch(trackpad, MotionEvent.ACTION_MOVE, 40, 30);
        touch(trackpad, MotionEvent.ACTION_MOVE, 50, 40);
        touch(trackpad, MotionEvent.ACTION_UP, 50, 40);
        assertEquals(Arrays.asList("move 0", "move 0"), buttons());
        int[] moved = cursor(pad);
        // The finger moves by 20,10 and then 10,10, a total of 30,20, which is tripled to 90,60. A
        // drag with no tap sends only the two move calls, with no press or release.
        assertEquals(Arrays.asList(at[0] + 90, at[1] + 60), Arrays.asList(moved[0], moved[1]));
        Engine.calls.clear();
        touch(trackpad, MotionEvent.ACTION_DOWN, 20, 20);
        touch(trackpad, MotionEvent.ACTION_UP, 20, 20);
        // Index 1 is the release, which now lands at the moved cursor position.
        assertEquals(mouse(1, moved[0], moved[1], 1), Engine.calls.get(1));

        // The wheel: a start, a step once 100 ms have passed, an end; deltas in tenths of a pixel.
        Engine.calls.clear();
        at = moved;
        touch(wheel, MotionEvent.ACTION_DOWN, 5, 100);
        touch(wheel, MotionEvent.ACTION_MOVE, 5, 60);
        time += 150;
        touch(wheel, MotionEvent.ACTION_MOVE, 5, 30);
        touch(wheel, MotionEvent.ACTION_UP, 5, 30);
        String xy = at[0] + "," + at[1] + ",0.0,";
        // The finger's x stays at 5, so the x delta is 0.0. The first move comes 20 ms after down
        // and only starts the gesture. The second move comes 170 ms after down, so it steps with
        // the 40 px from 100 to 60 as 4.0, and release ends with the 30 px from 60 to 30 as 3.0.
        assertEquals(Arrays.asList("wes(" + xy + "0.0)", "weu(" + xy + "4.0)", "wee(" + xy + "3.0)"), Engine.calls);

        // The pad is dragged by its title bar; its close button hides it and ends mouse mode.
        int left = padRoot.getLeft();
        touch(titleBar, MotionEvent.ACTION_DOWN, 200, 100);
        touch(titleBar, MotionEvent.ACTION_MOVE, 180, 100);
        touch(titleBar, MotionEvent.ACTION_MOVE, 150, 100);
        // The title bar moves left by 20 and then by 30, so the pad's left edge drops by 50.
        assertEquals(left - 50, padRoot.getLeft());
        // Dragged far past the bottom right, it stops inside the view.
        touch(titleBar, MotionEvent.ACTION_MOVE, 5000, 5000);
        assertTrue(padRoot.getRight() < pad.getWidth() && padRoot.getBottom() < pad.getHeight());
        pad.closeButton.performClick();
        assertEquals(View.GONE, pad.getVisibility());
        // Closing the pad also clears the menu's mouse-mode flag.
        assertFalse(theater.moreMenu.isMouseModeActive);
    }

    @Test
    public void cursorGesturesMapToMouseActions() {
        choose(theater.moreMenu.mouseButton);
        View cursor = main.mousePadView.cursor;
        // A tap on the cursor is a left click.
        touch(cursor, MotionEvent.ACTION_DOWN, 100, 100);
        touch(cursor, MotionEvent.ACTION_UP, 100, 100);
        // A quick tap on the cursor itself is a left click (button 1).
        assertEquals(Arrays.asList("down 1", "up 1"), buttons());

        // Held until the click ring closes, then dragged: press, moves with the button held, release.
        Engine.calls.clear();
        touch(cursor, MotionEvent.ACTION_DOWN, 100, 100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        touch(cursor, MotionEvent.ACTION_MOVE, 130, 100);
        touch(cursor, MotionEvent.ACTION_MOVE, 160, 100);
        touch(cursor, MotionEvent.ACTION_MOVE, 190, 100);
        touch(cursor, MotionEvent.ACTION_UP, 190, 100);
        // The three 30 px moves made while the button is held give a single move entry between
        // press and release.
        assertEquals(Arrays.asList("down 1", "move 0", "up 1"), buttons());

        // Held and let go without moving: a right click.
        Engine.calls.clear();
        touch(cursor, MotionEvent.ACTION_DOWN, 100, 100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        touch(cursor, MotionEvent.ACTION_UP, 100, 100);
        // Holding past the ring with no movement turns the press into button 2.
        assertEquals(Arrays.asList("down 2", "up 2"), buttons());

        // A press the system cancels holds nothing: the next tap is a left click.
        Engine.calls.clear();
        touch(cursor, MotionEvent.ACTION_DOWN, 100, 100);
        touch(cursor, MotionEvent.ACTION_CANCEL, 100, 100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        touch(cursor, MotionEvent.ACTION_DOWN, 100, 100);
        touch(cursor, MotionEvent.ACTION_UP, 100, 100);
        // After a cancel, the 2 s wait triggers no hold, so the following quick tap is still
        // button 1.
        assertEquals(Arrays.asList("down 1", "up 1"), buttons());
    }

    @Test
    public void gamepadSendsArrowKeys() {
        choose(theater.moreMenu.gamepadButton);
        GamepadView gamepad = main.gamepadView;
        touch(gamepad.dPadButtons[0], MotionEvent.ACTION_DOWN, 5, 5);
        touch(gamepad.dPadButtons[0], MotionEvent.ACTION_UP, 5, 5);
        touch(gamepad.dPadButtons[3], MotionEvent.ACTION_DOWN, 5, 5);
        touch(gamepad.dPadButtons[3], MotionEvent.ACTION_UP, 5, 5);
        // d-pad button 0 sends LEFT and button 3 sends DOWN, each as a type 1 call on press and a
        // type 3 call on release.
        assertEquals(Arrays.asList(key(1, KeyEvent.KEYCODE_DPAD_LEFT), key(3, KeyEvent.KEYCODE_DPAD_LEFT),
                key(1, KeyEvent.KEYCODE_DPAD_DOWN), key(3, KeyEvent.KEYCODE_DPAD_DOWN)), Engine.calls);

        // In setting mode the d-pad sends nothing.
        Engine.calls.clear();
        // The setting button toggles settingBackground on and, pressed again, off.
        gamepad.findViewById(com.fenvoro.puffinChatGPT.R.id.gamepadSetting).performClick();
        assertEquals(View.VISIBLE, gamepad.settingBackground.getVisibility());
        touch(gamepad.dPadButtons[1], MotionEvent.ACTION_DOWN, 5, 5);
        assertEquals(Arrays.asList(), Engine.calls);
        gamepad.findViewById(com.fenvoro.puffinChatGPT.R.id.gamepadSetting).performClick();
        assertEquals(View.GONE, gamepad.settingBackground.getVisibility());

        choose(theater.moreMenu.gamepadButton);
        assertNull(main.gamepadView);
        // Choosing the gamepad item a second time removes the view and drops the main view's
        // reference.
        assertNull(gamepad.getParent());
    }

    private void choose(View menuItem) {
        theater.moreButton.performClick();
        menuItem.performClick();
        idle();
        // Clearing here keeps the calls caused by the selection itself out of each test's checks.
        Engine.calls.clear();
    }

    private void touch(View view, int action, float x, float y) {
        time += 20;
        // Down time is 0 for every event and only the event time advances. The event is recycled
        // after dispatch to return it to the pool.
        MotionEvent event = MotionEvent.obtain(0, time, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        idle();
    }

    private static int[] cursor(MousePadView pad) {
        int[] bounds = new int[4];
        // getCursorBounds fills the four-entry array passed in.
        pad.getCursorBounds(bounds);
        return bounds;
    }

    private static String mouse(int action, int x, int y, int buttons) {
        // Builds the string in the exact format Engine records for a mouse call.
        return "nativeOnMouseEvent(" + action + "," + x + "," + y + "," + buttons + ")";
    }

    private static String key(int type, int keyCode) {
        // Key calls end with a trailing empty argument after the 0.
        return "nativeSendKeyboardEvent(" + type + "," + keyCode + ",0,)";
    }

    /** The mouse events sent, as "down|up|move buttons". */
    private static List<String> buttons() {
        List<String> seen = new ArrayList<>();
        for (String call : Engine.calls) {
            // Takes the text between the parentheses and splits it on commas. Argument 0 indexes
            // down, up or move, and argument 3 is the buttons, so "nativeOnMouseEvent(1,10,20,1)"
            // becomes "up 1".
            String[] args = call.substring(call.indexOf('(') + 1, call.length() - 1).split(",");
            seen.add(new String[]{"down", "up", "move"}[Integer.parseInt(args[0])] + " " + args[3]);
        }
        return seen;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
