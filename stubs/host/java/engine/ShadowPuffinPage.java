// Stand-in for the native engine's page side (see Engine): keeps each page's history on the
// "server" and plays a page load back through PuffinPage's native callbacks.
package engine;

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
}
