// Stand-in for the native engine's page side (see Engine): keeps each page's history on the
// "server" and plays a page load back through PuffinPage's native callbacks.
package engine;

import com.fenvoro.lemonade.BrowserClient;
import com.fenvoro.lemonade.PuffinPage;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

@Implements(value = PuffinPage.class, isInAndroidSdk = false)
public class ShadowPuffinPage {
    @RealObject
    protected PuffinPage page;

    static void create(PuffinPage page, String url) {
        Engine.PageState state = new Engine.PageState();
        Engine.pages.put(page, state);
        ReflectionHelpers.setField(page, "mNativeClass", (long) state.id);
        Engine.post(page::onBrowserPageDidCreateNativeCallback);
        navigate(page, state, url);
    }

    /** The engine opening a new window from opener (a page's window.open): a page with no pending page. */
    public static PuffinPage openWindow(BrowserClient client, PuffinPage opener, String url) {
        Engine.record("openWindow", url);
        PuffinPage page = client.createBrowserPageNativeCallback(opener.incognito, opener.gri(), true, false);
        create(page, url);
        return page;
    }

    /** The engine closing a page (window.close). */
    public static void close(BrowserClient client, PuffinPage page) {
        Engine.pages.remove(page);
        Engine.post(() -> {
            page.onBrowserPageWillCloseNativeCallback();
            client.onClientDidRemovePageNativeCallback(page);
        });
    }

    private static void navigate(PuffinPage page, Engine.PageState state, String url) {
        while (state.urls.size() > state.index + 1) {
            state.urls.remove(state.urls.size() - 1);
            state.titles.remove(state.titles.size() - 1);
        }
        state.urls.add(url);
        state.titles.add(Engine.titleOf(url));
        state.index++;
        load(page, state);
    }

    /** Plays the load of the current history entry, in the order the engine reports it. */
    private static void load(PuffinPage page, Engine.PageState state) {
        String url = state.urls.get(state.index);
        String title = state.titles.get(state.index);
        int index = state.index;
        String[] urls = state.urls.toArray(new String[0]);
        String[] titles = state.titles.toArray(new String[0]);
        Engine.post(() -> {
            page.onNewNavigationNativeCallback(url, false);
            page.onBrowserPageDidChangeLoadingStateNativeCallback(true);
            page.onBrowserPageUpdateProgressNativeCallback(10);
            page.onBrowserPageUpdateProgressNativeCallback(50);
            page.onBrowserPageDidSetUrlNativeCallback(url);
            page.onBrowserUpdateNavigationHistoryNativeCallback(index, titles, urls);
            page.onBrowserPageDidSetTitleNativeCallback(title);
            ReflectionHelpers.callInstanceMethod(page, "didSwapBufferCompletedNativeCallback");
            page.onBrowserPageUpdateProgressNativeCallback(100);
            page.onBrowserPageDidChangeLoadingStateNativeCallback(false);
        });
    }

    /** Exit fullscreen: the engine reports the page has left it. */
    @Implementation
    protected void exf() {
        Engine.record("exf");
        Engine.post(page::onBrowserPageDidExitFullscreen);
    }

    private Engine.PageState state() {
        return Engine.pages.get(page);
    }

    @Implementation
    protected int gpid() {
        Engine.PageState state = state();
        return state == null ? -1 : state.id;
    }

    @Implementation
    protected int gri() {
        return gpid();
    }

    @Implementation
    protected void b(String url) {
        Engine.record("b", url);
        navigate(page, state(), url);
    }

    @Implementation
    protected void s(boolean active) {
        Engine.PageState state = state();
        // Only a change from inactive to active posts the activation callback; deactivating,
        // re-activating a page that is already active, or any call for an unregistered page posts
        // nothing.
        if (state != null && active && !state.active) {
            Engine.post(page::onBrowserPageDidActivateNativeCallback);
        }
        if (state != null) {
            state.active = active;
        }
    }

    @Implementation
    protected boolean nativeIsActive() {
        Engine.PageState state = state();
        return state != null && state.active;
    }

    @Implementation
    protected boolean t() {
        Engine.PageState state = state();
        return state != null && state.index > 0;
    }

    @Implementation
    protected boolean u() {
        Engine.PageState state = state();
        return state != null && state.index < state.urls.size() - 1;
    }

    @Implementation
    protected void c(int steps) {
        Engine.record("c", steps);
        move(steps);
    }

    @Implementation
    protected void ni(int offset) {
        Engine.record("ni", offset);
        move(offset);
    }

    /** Reload. */
    @Implementation
    protected void e() {
        Engine.record("e");
        Engine.PageState state = state();
        state.titles.set(state.index, Engine.titleOf(state.urls.get(state.index)));
        load(page, state);
    }

    private void move(int offset) {
        Engine.PageState state = state();
        int index = state.index + offset;
        if (index >= 0 && index < state.urls.size()) {
            state.index = index;
            load(page, state);
        }
    }

    // Page input: what the Java side sends back for touches, keys, IME, menus and pickers.
    @Implementation
    protected boolean nativeOnTouchEvent(android.view.MotionEvent event, long eventTime, int action, int pointerCount,
            int historySize, int actionIndex, float x0, float y0, float x1, float y1, int pointerId0, int pointerId1,
            float touchMajor0, float touchMajor1, float touchMinor0, float touchMinor1, float orientation0,
            float orientation1, float tilt0, float tilt1, float rawX, float rawY, int toolType0, int toolType1,
            int buttonState, int metaState, boolean isTouchHandleEvent, boolean isMouseEvent) {
        // Every touch is reported as handled, whatever the page's state; only the action and the
        // first pointer's position, truncated to int, reach the record.
        Engine.record("nativeOnTouchEvent", action, (int) x0, (int) y0);
        return true;
    }

    @Implementation
    protected void nativeSendKeyboardEvent(int type, int keyCode, int modifiers, String text, boolean showPassword) {
        Engine.record("nativeSendKeyboardEvent", type, keyCode, modifiers, text);
    }

    @Implementation
    protected void nativeSetComposition(String text, int newCursorPosition) {
        Engine.record("nativeSetComposition", text, newCursorPosition);
    }

    @Implementation
    protected void nativeConfirmComposition(String text, boolean keepSelection) {
        Engine.record("nativeConfirmComposition", text);
    }

    @Implementation
    protected void nativeExtendSelectionAndDelete(int before, int after) {
        Engine.record("nativeExtendSelectionAndDelete", before, after);
    }

    @Implementation
    protected void nativeSetCompositionFromExistingText(int start, int end) {
        Engine.record("nativeSetCompositionFromExistingText", start, end);
    }

    @Implementation
    protected void nativeSetEditableSelectionOffsets(int start, int end) {
        Engine.record("nativeSetEditableSelectionOffsets", start, end);
    }

    @Implementation
    protected void nti(String text) {
        Engine.record("nti", text);
    }

    @Implementation
    protected void sla(String url) {
        Engine.record("sla", url);
    }

    @Implementation
    protected void nativeSaveImageAt(int x, int y) {
        Engine.record("nativeSaveImageAt", x, y);
    }

    @Implementation
    protected void nativeCopyImageAt(int x, int y) {
        Engine.record("nativeCopyImageAt", x, y);
    }

    @Implementation
    protected void w(int[] selectedIndices) {
        Engine.record("w", java.util.Arrays.toString(selectedIndices));
    }

    @Implementation
    protected void cpm() {
        Engine.record("cpm");
    }

    @Implementation
    protected void scc(int color) {
        Engine.record("scc", String.format("#%08X", color));
    }

    @Implementation
    protected void ccc() {
        Engine.record("ccc");
    }

    @Implementation
    protected void sdtc(double value) {
        Engine.record("sdtc", value);
    }

    @Implementation
    protected void cdtc() {
        Engine.record("cdtc");
    }

    @Implementation
    protected void nativeAutofillPopupSelect(String value, int id) {
        Engine.record("nativeAutofillPopupSelect", value, id);
    }

    @Implementation
    protected void nativeAutofillPopupHide() {
        Engine.record("nativeAutofillPopupHide");
    }

    /** A JavaScript dialog's reply: the dialog's key, whether it was accepted, and the text typed. */
    @Implementation
    protected void v(String key, boolean accepted, String text) {
        Engine.record("v", key, accepted, text);
    }

    @Implementation
    protected void nativeRespondAuthResult(String host, String realm, boolean proceed, String username, String password) {
        Engine.record("nativeRespondAuthResult", host, realm, proceed, username, password);
    }

    @Implementation
    protected void nativeRespondAskSavePassword(long id, int response) {
        Engine.record("nativeRespondAskSavePassword", id, response);
    }

    /** Certificate error: proceed or go back. */
    @Implementation
    protected void ice(boolean proceed) {
        Engine.record("ice", proceed);
    }

    @Implementation
    protected void nativeRespondPermissionsRequest(int requestId, int[] statuses) {
        Engine.record("nativeRespondPermissionsRequest", requestId, java.util.Arrays.toString(statuses));
    }

    /** The reply to a download prompt: the download's key and how it goes ("direct", "CANCEL", ...). */
    @Implementation
    protected void rdp(String key, String value) {
        Engine.record("rdp", key, value);
    }

    // Mouse pad: mouse buttons and moves, and the wheel's start, step and end, in dp.
    @Implementation
    protected boolean nativeOnMouseEvent(long eventTime, int action, float x, float y, int pointerId, float pressure,
            float orientation, float tilt, float rawX, float rawY, int changedButtons, int buttonState, int metaState,
            int toolType) {
        Engine.record("nativeOnMouseEvent", action, (int) x, (int) y, changedButtons);
        // Mouse events report handled whenever the page is still registered, and go no further
        // than the record.
        return state() != null;
    }

    @Implementation
    protected void wes(int rawX, int rawY, int x, int y, float deltaX, float deltaY) {
        Engine.record("wes", x, y, deltaX, deltaY);
    }

    @Implementation
    protected void weu(int rawX, int rawY, int x, int y, float deltaX, float deltaY) {
        Engine.record("weu", x, y, deltaX, deltaY);
    }

    @Implementation
    protected void wee(int rawX, int rawY, int x, int y, float deltaX, float deltaY) {
        Engine.record("wee", x, y, deltaX, deltaY);
    }

    @Implementation
    protected void nativeRefineImage() {
        Engine.record("nativeRefineImage");
    }

    /** A file a page uploaded: its name, the size the app gave and the bytes the engine read. */
    public static final class Upload {
        public final String name;
        public final long size;
        public final byte[] bytes;

        Upload(String name, long size, byte[] bytes) {
            this.name = name;
            this.size = size;
            this.bytes = bytes;
        }
    }

    /** The upload this page is sending; au()/cufc() end it. */
    private Upload upload;

    /** Upload from a stream: the engine reads it to its end and sends it on. */
    @Implementation
    protected void ufs(boolean success, String path, java.io.InputStream inputStream, long length) {
        Engine.record("ufs", success, path, length);
        try (java.io.InputStream in = inputStream) {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            send(new Upload(path, length, out.toByteArray()));
        } catch (java.io.IOException e) {
            Engine.post(() -> page.showUploadFailedNativeCallback(1, e.getMessage()));
        }
    }

    /** Upload by path: the engine reads the file itself. */
    @Implementation
    protected void uf(boolean success, String path) {
        Engine.record("uf", success, path);
        try {
            byte[] bytes = java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(path));
            send(new Upload(path, bytes.length, bytes));
        } catch (java.io.IOException | RuntimeException e) {
            Engine.post(() -> page.showUploadFailedNativeCallback(1, e.getMessage()));
        }
    }

    /**
     * Sends the upload in 64 KiB parts: an acknowledgement per part (percent of the size, -1 when
     * the size is unknown), then the confirmation.
     */
    private void send(Upload sent) {
        Engine.uploads.add(sent);
        upload = sent;
        int part = 64 * 1024;
        // Acknowledgements follow 64 KiB steps of the bytes actually read, capped at 100: 150000
        // bytes with size 150000 post 43, 87 and 100. An empty upload posts one acknowledgement
        // for 0 bytes, which is 0, or -1 when the size is 0, before the confirmation.
        for (long done = Math.min(part, sent.bytes.length); ; done = Math.min(done + part, sent.bytes.length)) {
            int percent = sent.size > 0 ? (int) Math.min(100, done * 100 / sent.size) : -1;
            Engine.post(() -> {
                if (upload == sent) {
                    page.onFileStreamAckSendDataNativeCallback(percent);
                }
            });
            if (done == sent.bytes.length) {
                break;
            }
        }
        Engine.post(() -> {
            if (upload == sent) {
                upload = null;
                page.onFileUploadConfirmedNativeCallback();
            }
        });
    }

    /** Abort the upload in progress. */
    @Implementation
    protected void au() {
        Engine.record("au");
        upload = null;
    }

    /** Cancel the file chooser: nothing is uploaded. */
    @Implementation
    protected void cufc() {
        Engine.record("cufc");
        upload = null;
    }

    /** The print this page is rendering; a cancel drops it before it reports. */
    private Object printJob;

    /** Prints the page as one PDF page of the paper size asked, holding its title, into fd. */
    @Implementation
    protected void nativeStartPrintPage(int fd, int dpi, int widthMils, int heightMils, int[] pageRanges) {
        // dpi and pageRanges only reach the record: the output is always one PDF page showing the
        // current title, sized from mils to points (8500 x 11000 gives 612 x 792).
        Engine.record("nativeStartPrintPage", dpi, widthMils, heightMils, java.util.Arrays.toString(pageRanges));
        Engine.PageState state = state();
        boolean written;
        // The descriptor is reached through /proc/self/fd, so printing writes only on hosts that
        // expose that path; elsewhere the IOException becomes a failed print report.
        try (java.io.OutputStream out = new java.io.FileOutputStream("/proc/self/fd/" + fd)) {
            out.write(pdf(state.titles.get(state.index), widthMils * 72 / 1000, heightMils * 72 / 1000));
            written = true;
        } catch (java.io.IOException e) {
            written = false;
        }
        // A cancel before the posted task runs clears printJob, so that print never reports; a
        // newer print also replaces the job, so only the newest one reports.
        Object job = printJob = new Object();
        boolean success = written;
        Engine.post(() -> {
            if (printJob == job) {
                printJob = null;
                page.onPrintPageDoneNativeCallback(success, success ? 1 : 0);
            }
        });
    }

    @Implementation
    protected void nativeCancelPrintPage() {
        Engine.record("nativeCancelPrintPage");
        printJob = null;
    }

    /** A one-page PDF of w x h points showing text. */
    private static byte[] pdf(String text, int w, int h) {
        String stream = "BT /F1 12 Tf 36 " + (h - 48) + " Td (" + text.replaceAll("[()\\\\]", "\\\\$0") + ") Tj ET";
        String[] objects = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + w + " " + h + "] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + stream.length() + " >>\nstream\n" + stream + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objects.length];
        for (int i = 0; i < objects.length; i++) {
            offsets[i] = pdf.length();
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) {
            pdf.append(String.format("%010d 00000 n \n", offset));
        }
        pdf.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
    }
}
