// Stand-in for the native engine's plugin side (see Engine): a Robolectric shadow of
// PepperObjectView that records what a plugin view sends the engine (camera frames, the
// microphone start, the chooser's cancel) and reads a chosen file and acknowledges it as the
// engine does for a plugin's upload.
package engine;

import com.fenvoro.lemonade.PepperObjectView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(value = PepperObjectView.class, isInAndroidSdk = false)
public class ShadowPepperObjectView extends ShadowViewGroup {
    @RealObject
    protected PepperObjectView view;

    /** The upload this plugin is sending; au() ends it. */
    private ShadowPuffinPage.Upload upload;

    /** A camera frame for the plugin: its size, the display rotation it is taken at, mirrored or not. */
    @Implementation
    protected void uvcf(byte[] frame, int width, int height, int rotation, boolean mirrored) {
        Engine.record("uvcf", width, height, rotation, mirrored);
    }

    /** Starts the plugin's audio input from the microphone. */
    @Implementation
    protected void sais() {
        Engine.record("sais");
    }

    /** Cancels the plugin's file chooser or upload. */
    @Implementation
    protected void au() {
        Engine.record("au");
        upload = null;
    }

    /** A chosen file as a stream: the engine reads it to its end and sends it on. */
    @Implementation
    protected void ufs(boolean success, String fileName, InputStream contentStream, long dataSize) {
        Engine.record("ufs", success, fileName, dataSize);
        try (InputStream in = contentStream) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            send(new ShadowPuffinPage.Upload(fileName, dataSize, out.toByteArray()));
        } catch (IOException e) {
            complete(null, false);
        }
    }

    /** A chosen file by path: the engine reads the file itself. */
    @Implementation
    protected void uf(boolean success, String fileName) {
        Engine.record("uf", success, fileName);
        try {
            byte[] bytes = Files.readAllBytes(Paths.get(fileName));
            send(new ShadowPuffinPage.Upload(fileName, bytes.length, bytes));
        } catch (IOException | RuntimeException e) {
            complete(null, false);
        }
    }

    /** Acknowledges the upload once it is sent (percent of its size), then reports it complete. */
    private void send(ShadowPuffinPage.Upload sent) {
        Engine.uploads.add(sent);
        upload = sent;
        int percent = sent.size > 0 ? (int) Math.min(100, sent.bytes.length * 100 / sent.size) : -1;
        Engine.post(() -> {
            if (upload == sent) {
                ReflectionHelpers.callInstanceMethod(view, "onFileStreamUpdateProgressNativeCallback",
                        ClassParameter.from(int.class, percent));
            }
        });
        complete(sent, true);
    }

    private void complete(ShadowPuffinPage.Upload sent, boolean success) {
        Engine.post(() -> {
            if (upload == sent) {
                upload = null;
                ReflectionHelpers.callInstanceMethod(view, "onFileStreamCompleteNativeCallback",
                        ClassParameter.from(boolean.class, success));
            }
        });
    }
}
