/*
 * Feeds touch, key, text-input and menu callbacks into a loaded page. Each test checks both the
 * Android views the page builds and the exact calls it makes on the fake Engine. Tests start
 * through open, which launches the activity on a form page and clears Engine.calls, so list
 * assertions see only what the test caused. Context menus are driven by byte blobs that menuData
 * builds. Their rows are found in the dialog's view tree by find, and clicked by label through
 * labels and clickMenuItem. Clipboard results are read back from the system ClipboardManager.
 */
package com.fenvoro.lemonade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.fenvoro.app.BrowserActivity;
import com.fenvoro.puffinChatGPT.R;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import engine.Engine;
import host.Host;

import org.chromium.ui.DropdownItem;
import org.chromium.ui.base.Clipboard;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import unnamed.ContextMenuParams;
import unnamed.TouchRippleView;

@RunWith(RobolectricTestRunner.class)
public class PageInputTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private BrowserActivity activity;

    /**
     * The launch records engine calls of its own, so clearing afterwards lets tests compare
     * Engine.calls as a whole.
     */
    private PuffinPage open() throws Exception {
        activity = (BrowserActivity) Host.launchLoaded(Host.page(folder.newFile("form.html"),
                "<html><head><title>Form</title></head></html>"));
        Engine.calls.clear();
        return activity.controller.currentTab().puffinPage;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The engine's context-menu blob (see ContextMenuParams). */
    private static byte[] menuData(int flags, int editFlags, boolean canCopy, String linkUrl, String linkText,
            String srcUrl, int x, int y) throws Exception {
        // DataOutputStream writes big-endian. Each string is its UTF-8 length followed by its
        // bytes, so "Example A" becomes 9 and then nine bytes; a null becomes just -1.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(flags);
        out.writeInt(editFlags);
        out.writeBoolean(canCopy);
        out.writeBoolean(true);
        // The six string slots are written in a fixed order. Only the link URL, the link text and
        // the source URL vary here; the sixth slot is always null.
        for (String s : new String[]{linkUrl, linkText, "", srcUrl, "", null}) {
            if (s == null) {
                out.writeInt(-1);
            } else {
                byte[] utf8 = s.getBytes("UTF-8");
                out.writeInt(utf8.length);
                out.write(utf8);
            }
        }
        // The blob ends in 20 fixed bytes: this int, the long, then x and y. The image test counts
        // back from the end using this layout.
        out.writeInt(0);
        out.writeLong(7L);
        out.writeInt(x);
        out.writeInt(y);
        return bytes.toByteArray();
    }

    /**
     * This is a depth-first, pre-order search that also counts the root. It returns the first
     * match in child order, or null when the tree has none.
     */
    private static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Every adapter item must be a DropdownItem, or the cast throws.
     */
    private static List<String> labels(ListAdapter adapter) {
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            labels.add(((DropdownItem) adapter.getItem(i)).getLabel());
        }
        return labels;
    }

    /** Clicks the row labelled label in the page's open context menu. */
    private void clickMenuItem(PuffinPage page, String label) {
        ListView list = find(page.contextMenuDialog.getWindow().getDecorView(), ListView.class);
        // If the label is missing, indexOf gives -1 and that position is handed on to the adapter
        // unchanged.
        int position = labels(list.getAdapter()).indexOf(label);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
        // Idling lets work posted by the item's action finish before the test asserts.
        idle();
    }

    private String clipboardText() {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // This assumes a clip has been set, since an empty clipboard has no primary clip to read.
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    @Test
    public void longPressOnALinkShowsItsMenuAndEachItemDoesItsAction() throws Exception {
        PuffinPage page = open();
        long down = SystemClock.uptimeMillis();
        // The down and the up share the down time, and the looper is moved 600 ms between them to
        // hold the press.
        page.contentView.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 40, 60, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        page.contentView.dispatchTouchEvent(MotionEvent.obtain(down, down + 600, MotionEvent.ACTION_UP, 40, 60, 0));
        // The first number follows the MotionEvent action, 0 for down and 1 for up, at the same
        // point. Nothing else reaches the engine during the hold.
        assertEquals(Arrays.asList("nativeOnTouchEvent(0,40,60)", "nativeOnTouchEvent(1,40,60)"), Engine.calls);

        // The engine found a link under the finger.
        byte[] link = menuData(0x4, 0, true, "https://example.com/a", "Example A", "", 40, 60);
        // With these flags and a link URL, the page lists exactly the four link rows below.
        page.onBrowserPageDidShowContextMenuNativeCallback(link);
        ListView list = find(page.contextMenuDialog.getWindow().getDecorView(), ListView.class);
        assertEquals(Arrays.asList("Open link in new tab", "Copy link", "Copy link text", "Save link"), labels(list.getAdapter()));

        clickMenuItem(page, "Copy link");
        assertEquals("https://example.com/a", clipboardText());
        // Each click dismisses the menu and clears contextMenuDialog, so the blob is sent again
        // before the next item.
        assertNull(page.contextMenuDialog);
        page.onBrowserPageDidShowContextMenuNativeCallback(link);
        clickMenuItem(page, "Copy link text");
        assertEquals("Example A", clipboardText());
        page.onBrowserPageDidShowContextMenuNativeCallback(link);
        clickMenuItem(page, "Save link");
        // Saving a link passes the link URL to the engine instead of downloading it on the Android
        // side.
        assertTrue(Engine.calls.contains("sla(https://example.com/a)"));
        page.onBrowserPageDidShowContextMenuNativeCallback(link);
        clickMenuItem(page, "Open link in new tab");
        // Open link in new tab loads in another tab, which becomes current once loading has run.
        Host.runUntilLoaded(activity);
        assertEquals("https://example.com/a", activity.controller.currentTab().puffinPage.url);
    }

    @Test
    public void imageMenuCopiesThroughTheEngineAndSharesThePicture() throws Exception {
        PuffinPage page = open();
        File png = folder.newFile("cat.jpg");
        // PNG bytes are written even though the file is named cat.jpg. The shared name asserted
        // below ends in .png.
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", png);
        byte[] image = menuData(0x40, 0, true, "", "", png.toURI().toString(), 11, 22);
        // The zero int begins 20 bytes from the end. Its last, big-endian byte sits at length -
        // 17, so setting that byte makes the int 1.
        image[image.length - 17] = 1; // imageType 1 (the int before imageId and x, y): a picture, so shareable
        ShadowEnvironment.setExternalStorageState("mounted");
        // This lets startActivity succeed with no activity installed to handle the chooser, so the
        // test can read the started intent.
        shadowOf(activity.getApplication()).checkActivities(false);
        page.onBrowserPageDidShowContextMenuNativeCallback(image);
        clickMenuItem(page, "Copy image");
        // Copy image records only the engine call with the menu's x and y; no clipboard text is
        // set here.
        assertEquals(Arrays.asList("nativeCopyImageAt(11,22)"), Engine.calls);
        page.onBrowserPageDidShowContextMenuNativeCallback(image);
        clickMenuItem(page, "Share image");
        Intent chooser = null;
        // The loop sleeps in real time between idles so that work running off the main looper can
        // finish. It gives up after 100 tries, about two seconds, and then chooser is still null.
        for (int i = 0; i < 100 && chooser == null; i++) {
            Thread.sleep(20);
            idle();
            chooser = shadowOf(activity).getNextStartedActivity();
        }
        // The chooser wraps the actual send intent, and the image's content URI is carried in that
        // send intent's stream extra.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("content://com.fenvoro.puffinChatGPT.fileprovider/cache/cat.png",
                send.getParcelableExtra(Intent.EXTRA_STREAM).toString());
    }

    @Test
    public void desktopMenuSectionsFollowTheSourceFlagsAndEditItemsSendCtrlKeys() throws Exception {
        PuffinPage page = open();
        // The builder is checked with this system feature turned on; the desktop sections asserted
        // below are built with it in place.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature("org.chromium.arc.device_management", true);
        ContextMenuAdapter.MenuBuilder builder = new ContextMenuAdapter.MenuBuilder(activity);
        // With no flags, the first boolean set to true gives the page navigation rows.
        assertEquals(Arrays.asList("Back", "Forward", "Reload", "Bookmark this page"),
                labels(builder.build(new ContextMenuParams(menuData(0, 0, true, "", "", "", 0, 0)), true, false, false)));
        // The same data with the first boolean false gives an empty menu.
        assertEquals(Arrays.asList(), labels(builder.build(new ContextMenuParams(menuData(0, 0, true, "", "", "", 0, 0)), false, false, false)));
        // The edit rows and the image rows appear together here, and with this source URL the
        // image rows include opening it in a new tab.
        assertEquals(Arrays.asList("Undo", "Redo", "Cut", "Copy", "Paste", "Select all", "Copy image", "Save image", "Open image in new tab"),
                labels(builder.build(new ContextMenuParams(menuData(0x20 | 0x100, 0x40, true, "", "", "https://example.com/i.png", 0, 0)),
                        true, false, false)));
        // Selection rows come first. The search row quotes the selected text, which is empty in
        // this blob.
        assertEquals(Arrays.asList("Copy", "Search \"\"", "Copy image", "Save image"),
                labels(builder.build(new ContextMenuParams(menuData(0x10 | 0x40, 0, true, "", "", "", 0, 0)), true, false, false)));

        // These items act on the page just shown, whose x and y reach the engine only for image
        // actions.
        page.onBrowserPageDidShowContextMenuNativeCallback(menuData(0x20, 0x40, true, "", "", "", 5, 5));
        clickMenuItem(page, "Select all");
        page.onBrowserPageDidShowContextMenuNativeCallback(menuData(0x40, 0, false, "", "", "", 5, 6));
        clickMenuItem(page, "Save image");
        page.onBrowserPageDidShowContextMenuNativeCallback(menuData(0, 0, false, "", "", "", 5, 6));
        clickMenuItem(page, "Reload");
        // Select all becomes a down/up pair of key 29, the code KEYCODE_A produced in the typing
        // test. Saving the image uses the menu's 5,6, and Reload sends e().
        assertEquals(Arrays.asList("nativeSendKeyboardEvent(1,29,4,)", "nativeSendKeyboardEvent(3,29,4,)",
                "nativeSaveImageAt(5,6)", "e()"), Engine.calls);
    }

    @Test
    public void selectionMenuCopiesAndSearchesAndInsertionMenuPastes() throws Exception {
        PuffinPage page = open();
        // The callback is called through reflection, so the test does not depend on the method
        // being visible to it. It takes two booleans followed by four coordinates.
        ReflectionHelpers.callInstanceMethod(page, "onBrowserPageShowSelectionMenuNativeCallback",
                ClassParameter.from(boolean.class, false), ClassParameter.from(boolean.class, false),
                ClassParameter.from(int.class, 10), ClassParameter.from(int.class, 200),
                ClassParameter.from(int.class, 120), ClassParameter.from(int.class, 220));
        assertTrue(page.selectionMenu.isShowing());
        // With the first boolean false, the cut button is hidden.
        assertEquals(View.GONE, page.cutButton.getVisibility());
        page.copyButton.performClick();
        // Copy closes the menu, and the menu field may already be cleared, so both cases pass.
        assertFalse(page.selectionMenu != null && page.selectionMenu.isShowing());
        assertEquals(Arrays.asList("nativeSendKeyboardEvent(1,31,4,)", "nativeSendKeyboardEvent(3,31,4,)"), Engine.calls);
        // The engine copies the page's selection through the clipboard it is given.
        Clipboard.getInstance().setText("puffin fish");
        assertEquals("puffin fish", clipboardText());

        // The same menu is opened again, this time with the first boolean true, before Search is
        // pressed.
        ReflectionHelpers.callInstanceMethod(page, "onBrowserPageShowSelectionMenuNativeCallback",
                ClassParameter.from(boolean.class, true), ClassParameter.from(boolean.class, false),
                ClassParameter.from(int.class, 10), ClassParameter.from(int.class, 200),
                ClassParameter.from(int.class, 120), ClassParameter.from(int.class, 220));
        page.searchButton.performClick();
        // The text is set after the click but before the looper runs. The search URL ends in
        // q=sea+birds, so the query is taken from the clipboard once queued work runs, with spaces
        // encoded as plus signs.
        Clipboard.getInstance().setText("sea birds");
        Host.runUntilLoaded(activity);
        assertTrue(activity.controller.currentTab().puffinPage.url, activity.controller.currentTab().puffinPage.url.endsWith("q=sea+birds"));

        // The search sent calls of its own, so the list is cleared before the paste assertion.
        Engine.calls.clear();
        ReflectionHelpers.callInstanceMethod(page, "onBrowserPageShowInsertionMenuNativeCallback",
                ClassParameter.from(int.class, 30), ClassParameter.from(int.class, 40));
        page.insertionMenu.getContentView().findViewById(R.id.paste).performClick();
        // Paste sends its key pair and also clears the insertion menu.
        assertNull(page.insertionMenu);
        assertEquals(Arrays.asList("nativeSendKeyboardEvent(1,50,4,)", "nativeSendKeyboardEvent(3,50,4,)"), Engine.calls);
    }

    @Test
    public void selectPopupSendsTheChosenIndexesOrCancels() throws Exception {
        PuffinPage page = open();
        String[] items = {"Fruit", "Apple", "Pear", "Plum"};
        // Row 0 has a type different from the other rows, and the adapter disables it. Row 2 is
        // disabled through its enabled flag.
        int[] types = {0, 2, 2, 2};
        boolean[] enabled = {true, true, false, true};
        page.onBrowserPageDidShowPopupMenuNativeCallback(items, enabled, types, new boolean[4], 1, false);
        ListView list = find(page.popupMenuDialog.getWindow().getDecorView(), ListView.class);
        assertFalse(list.getAdapter().isEnabled(0));
        assertFalse(list.getAdapter().isEnabled(2));
        // In single-choice mode a click on row 3 sends w([3]) at once and closes the dialog.
        list.performItemClick(list.getAdapter().getView(3, null, list), 3, 3);
        assertNull(page.popupMenuDialog);

        // In multi-choice mode row 1 starts checked. Clicking row 3 adds it, and OK sends both
        // indexes in order, w([1, 3]).
        page.onBrowserPageDidShowPopupMenuNativeCallback(items, enabled, types, new boolean[]{false, true, false, false}, -1, true);
        list = find(page.popupMenuDialog.getWindow().getDecorView(), ListView.class);
        list.performItemClick(list.getAdapter().getView(3, null, list), 3, 3);
        page.popupMenuDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        page.onBrowserPageDidShowPopupMenuNativeCallback(items, enabled, types, new boolean[4], -1, false);
        // Cancelling the dialog sends cpm().
        page.popupMenuDialog.cancel();
        idle();
        page.onBrowserPageDidShowPopupMenuNativeCallback(items, enabled, types, new boolean[4], -1, false);
        AlertDialog shown = page.popupMenuDialog;
        // When the engine closes the popup, the dialog is dismissed without another engine call,
        // which is why cpm() appears only once below.
        page.onBrowserPageDidClosePopupMenuNativeCallback();
        assertFalse(shown.isShowing());
        assertEquals(Arrays.asList("w([3])", "w([1, 3])", "cpm()"), Engine.calls);
    }

    @Test
    public void autofillDropdownSendsThePickAndTheHide() throws Exception {
        PuffinPage page = open();
        // The two labels are paired by index with the ids 3 and 4.
        page.onBrowserPageShowAutofillPopupNativeCallback(10, 20, 100, 30, 0, new String[]{"ann@example.com", "bob@example.com"}, new int[]{3, 4});
        idle();
        assertTrue(page.autofillHelper.popup.isShowing());
        ListView list = page.autofillHelper.popup.getListView();
        assertEquals(Arrays.asList("ann@example.com", "bob@example.com"), labels(list.getAdapter()));
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        idle();
        // Picking a row sends its label and id, then a hide, and drops the helper.
        assertNull(page.autofillHelper);
        assertEquals(Arrays.asList("nativeAutofillPopupSelect(bob@example.com,4)", "nativeAutofillPopupHide()"), Engine.calls);
    }

    @Test
    public void focusedFieldOpensTheKeyboardAndTypingComposesThenCommits() throws Exception {
        PuffinPage page = open();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // A positive first argument marks a focused field, and the page opens the soft keyboard
        // after the looper runs.
        page.onBrowserPageDidUpdateTextInputStateNativeCallback(12L, 1, 0, 100, "", 0, 0, -1, -1, false);
        idle();
        assertTrue(shadowOf(imm).isSoftInputVisible());

        InputConnection ic = page.contentView.onCreateInputConnection(new EditorInfo());
        page.contentView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        page.contentView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A));
        // Each composing update is forwarded whole. commitText then confirms the final text
        // instead of sending another composition.
        ic.setComposingText("he", 1);
        ic.setComposingText("hel", 1);
        ic.commitText("hello", 1);
        // Deleting two characters before the cursor reaches the engine as
        // nativeExtendSelectionAndDelete(2,0), placed between two key events with key code 0.
        ic.deleteSurroundingText(2, 0);
        assertEquals(Arrays.asList("nativeSendKeyboardEvent(1,29,0,a)", "nativeSendKeyboardEvent(3,29,0,a)", "nativeSetComposition(he,1)", "nativeSetComposition(hel,1)", "nativeConfirmComposition(hello)",
                "nativeSendKeyboardEvent(14,0,0,)", "nativeExtendSelectionAndDelete(2,0)", "nativeSendKeyboardEvent(3,0,0,)"), Engine.calls);

        // The page blurs the field: the keyboard closes shortly after.
        page.onBrowserPageDidUpdateTextInputStateNativeCallback(-1L, 0, 0, 0, "", 0, 0, -1, -1, false);
        // The keyboard hides only after a delay, so 200 ms of looper time must pass before it is
        // gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertFalse(shadowOf(imm).isSoftInputVisible());
    }

    @Test
    public void withTheCursorInsideTheCompositionTheKeyboardGetsTheWholeFieldAndAnEmptyCompositionRemovesIt() throws Exception {
        PuffinPage page = open();
        page.onBrowserPageDidUpdateTextInputStateNativeCallback(12L, 1, 0, 100, "", 0, 0, -1, -1, false);
        idle();
        InputConnection ic = page.contentView.onCreateInputConnection(new EditorInfo());
        // The field now holds "hello world", with the cursor at its end, 11.
        page.onBrowserPageDidUpdateTextInputStateNativeCallback(12L, 1, 0, 100, "hello world", 11, 11, -1, -1, false);
        // The composition covers characters 6 to 11, "world", and the cursor then moves to 8,
        // inside it.
        ic.setComposingRegion(6, 11);
        ic.setSelection(8, 8);
        ExtractedText extracted = ic.getExtractedText(new ExtractedTextRequest(), 0);
        assertEquals("hello world", extracted.text.toString());
        // An offset of -1 means the whole text is returned instead of a changed slice.
        assertEquals(-1, extracted.partialStartOffset);

        Engine.calls.clear();
        ic.setComposingText("", 1);
        // Clearing the composition removes "world" locally and leaves "hello ".
        assertEquals("hello ", ic.getTextBeforeCursor(100, 0).toString() + ic.getTextAfterCursor(100, 0));
        // From cursor 8 in region 6..11, the engine is told to delete 8 - 6 = 2 characters before
        // and 11 - 8 = 3 after.
        assertTrue(Engine.calls.toString(), Engine.calls.contains("nativeExtendSelectionAndDelete(2,3)"));
    }

    @Test
    public void keyboardOverlayTypesIntoAPageWithNoFocusedField() throws Exception {
        PuffinPage page = open();
        // No field is focused (the first argument is -1), but this state makes the page attach a
        // keyboard bridge view to its container.
        page.onBrowserPageDidUpdateTextInputStateNativeCallback(-1L, 15, 0, 0, "", 0, 0, -1, -1, false);
        idle();
        InputBridgeView bridge = page.contentView.getInputAdapter();
        assertEquals(page.pageContainer, bridge.getParent());
        bridge.inputField.getText().append("hi");
        // Each appended character goes to the engine as its own nti call, and Enter adds a
        // newline, giving three calls.
        bridge.onEnter();
        assertEquals(Arrays.asList("nti(h)", "nti(i)", "nti(\n)"), Engine.calls);
    }

    @Test
    public void tapRippleShowsAndIsRemovedAfterItsAnimation() throws Exception {
        PuffinPage page = open();
        // A gesture of this type at 20,30 adds a ripple view inside the page container.
        page.onGestureEventBeganNativeCallback(4, 20, 30, 0, 0, 0, 0);
        TouchRippleView ripple = find(page.pageContainer, TouchRippleView.class);
        assertNotNull(ripple);
        // After 500 ms of looper time the ripple's animation has finished and the view has removed
        // itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertNull(find(page.pageContainer, TouchRippleView.class));
    }
}
