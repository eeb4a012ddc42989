/*
 * Robolectric tests that a push notification shown for the engine carries the title, text and
 * actions it was given, and that taps, replies, dismissals and closes are reported back. display()
 * launches a page, calls the private onDisplayNotification with fixed values and returns the
 * notification posted under tag n1 and id -1. sent() collects the onfcl entries from Engine.calls
 * after idling, and each test compares them with the expected reports.
 */
package com.fenvoro.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.RemoteInput;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;

import com.fenvoro.lemonade.BrowserClient;
import com.fenvoro.lemonade.notifications.ActionInfo;
import com.fenvoro.lemonade.notifications.ClickBehavior;
import com.fenvoro.lemonade.notifications.ExtraInfo;

import java.util.ArrayList;
import java.util.List;

import engine.Engine;
import host.Host;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class WebPushTest {
    private static final String SENT = "n1,https://news.test,https://news.test/app/,false";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private NotificationManager notifications;

    /** The engine shows a push message from https://news.test with a button and a reply action. */
    private Notification display(ClickBehavior... behaviors) throws Exception {
        // A page is loaded first so that BrowserClient.sInstance is available for the call below.
        Host.launchLoaded(Host.page(folder.newFile("page.html"),
                "<html><head><title>News</title></head></html>"));
        // Action 0 is a plain button; action 1 carries the text Message, which appears as its
        // remote input label.
        ActionInfo[] actions = {new ActionInfo("Open", null, 0, null), new ActionInfo("Reply", null, 1, "Message")};
        ReflectionHelpers.callInstanceMethod(BrowserClient.sInstance, "onDisplayNotification",
                ClassParameter.from(String.class, "n1"), ClassParameter.from(String.class, "https://news.test/app/"),
                ClassParameter.from(String.class, "https://news.test"), ClassParameter.from(boolean.class, false),
                ClassParameter.from(String.class, "Breaking"), ClassParameter.from(String.class, "Something happened"),
                ClassParameter.from(int[].class, new int[] {200, 100}), ClassParameter.from(long.class, 1000L),
                ClassParameter.from(boolean.class, false), ClassParameter.from(boolean.class, false),
                ClassParameter.from(Bitmap.class, null), ClassParameter.from(Bitmap.class, null),
                ClassParameter.from(Bitmap.class, null), ClassParameter.from(ActionInfo[].class, actions),
                ClassParameter.from(ExtraInfo.class, new ExtraInfo(behaviors)));
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Looked up by tag n1 and id -1; null once it is cancelled.
        return shadowOf(notifications).getNotification("n1", -1);
    }

    private static List<String> sent() {
        // Idles first so that work from the pending intents just sent has been handled.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> sent = new ArrayList<>();
        for (String call : Engine.calls) {
            if (call.startsWith("onfcl")) {
                sent.add(call);
            }
        }
        return sent;
    }

    @Test
    public void tapButtonAndReplyReachTheEngine() throws Exception {
        // ClickBehavior(0, true) is tied to button 0 and, as the end of the test shows, closes the
        // notification when that button is tapped.
        Notification notification = display(new ClickBehavior(0, true));
        assertEquals("Breaking", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Something happened", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Reply", notification.actions[1].title);
        assertEquals("Message", notification.actions[1].getRemoteInputs()[0].getLabel());

        // A tap on the body is reported with index -1 and no reply text.
        notification.contentIntent.send();
        Intent reply = new Intent();
        Bundle text = new Bundle();
        // The reply is stored under key_text_reply, the key the reply action's remote input reads,
        // and is reported with index 1 and its text.
        text.putCharSequence("key_text_reply", "On my way");
        RemoteInput.addResultsToIntent(notification.actions[1].getRemoteInputs(), reply, text);
        notification.actions[1].actionIntent.send(app, 0, reply);
        assertEquals(List.of("onfclk(" + SENT + ",-1,null)", "onfclk(" + SENT + ",1,On my way)"), sent());
        // The page's click behaviour for the button closes the notification.
        notification.actions[0].actionIntent.send();
        assertEquals("onfclk(" + SENT + ",0,null)", sent().get(2));
        // Button 0's click behaviour removed the notification.
        assertNull(shadowOf(notifications).getNotification("n1", -1));
    }

    @Test
    public void closedByTheUserOrTheEngine() throws Exception {
        Notification notification = display();
        notification.deleteIntent.send();
        assertEquals(List.of("onfclz(n1,https://news.test,false,true)"), sent());
        // Closing from the engine side cancels the posted notification.
        ReflectionHelpers.callInstanceMethod(BrowserClient.sInstance, "onCloseNotification",
                ClassParameter.from(String.class, "n1"), ClassParameter.from(String.class, "n1"));
        assertNull(shadowOf(notifications).getNotification("n1", -1));
    }
}
