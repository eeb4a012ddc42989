package unnamed;

import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Pair;

import com.fenvoro.lemonade.BrowserClient;
import com.fenvoro.lemonade.LemonUtilities;
import com.fenvoro.lemonade.ProxySetting;
import com.fenvoro.tab.Tab;

import java.io.FileNotFoundException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.chromium.ui.resources.Resource;
import org.chromium.ui.resources.statics.NinePatchData;

/**
 * Groups unrelated helpers: styleable attribute arrays, a retry rule, proxy authentication and
 * small utilities.
 */
public  final class ProxyAuthenticator implements AuthHandler, FunctionMapper, RetryPolicy {
    public static final int[] nameIdTagAttrs = new int[]{16842755, 16842960, 16842961};
    public static final int[] nameTagAttrs = new int[]{16842755, 16842961};
    public static final int[] buttonAttrs = new int[]{com.fenvoro.puffinChatGPT.R.attr.buttonSize, com.fenvoro.puffinChatGPT.R.attr.colorScheme, com.fenvoro.puffinChatGPT.R.attr.scopeUris};
    public static final int[] keylineAttrs = new int[]{com.fenvoro.puffinChatGPT.R.attr.keylines, com.fenvoro.puffinChatGPT.R.attr.statusBarBackground};
    public static final int[] layoutAttrs = new int[]{16842931, com.fenvoro.puffinChatGPT.R.attr.layout_anchor, com.fenvoro.puffinChatGPT.R.attr.layout_anchorGravity, com.fenvoro.puffinChatGPT.R.attr.layout_behavior, com.fenvoro.puffinChatGPT.R.attr.layout_dodgeInsetEdges, com.fenvoro.puffinChatGPT.R.attr.layout_insetEdge, com.fenvoro.puffinChatGPT.R.attr.layout_keyline};
    public static final String[] LIBRARIES = new String[] {
            "ffmpeg",
            "puffin",
    };
    public static final int[] AsyncViewStub = new int[]{com.fenvoro.puffinChatGPT.R.attr.layout};
    public static final int[] ChipView = new int[]{com.fenvoro.puffinChatGPT.R.attr.chipColor, com.fenvoro.puffinChatGPT.R.attr.chipStyle, com.fenvoro.puffinChatGPT.R.attr.cornerRadius, com.fenvoro.puffinChatGPT.R.attr.iconHeight, com.fenvoro.puffinChatGPT.R.attr.iconWidth, com.fenvoro.puffinChatGPT.R.attr.primaryTextAppearance, com.fenvoro.puffinChatGPT.R.attr.rippleColor, com.fenvoro.puffinChatGPT.R.attr.secondaryTextAppearance, com.fenvoro.puffinChatGPT.R.attr.verticalInset};
    public static final int[] TextViewWithLeading = new int[]{com.fenvoro.puffinChatGPT.R.attr.leading};

    public ProxyAuthenticator() {}

    /**
     * Returns the first element of each Pair, in the same order; elements that are not Pairs throw
     * ClassCastException.
     */
    public static ArrayList extractFirsts(ArrayList arrayList) {
        ArrayList arrayList2 = new ArrayList(arrayList.size());
        Iterator it2 = arrayList.iterator();
        while (it2.hasNext()) {
            arrayList2.add(((Pair) it2.next()).first);
        }
        return arrayList2;
    }

    @Override
    public Object checkThrowable(Object obj) {
        Throwable th = (Throwable) obj;
        Diagnostics.instance.get().getClass();
        return th;
    }

    @Override
    public Object shouldRetry(Object obj, Object obj2) {
        Integer num = (Integer) obj;
        Throwable th = (Throwable) obj2;
        // Retries only on FileNotFoundException, and only while fewer than 2 attempts have been
        // made.
        return Boolean.valueOf(num.intValue() < 2 && (th instanceof FileNotFoundException));
    }

    @Override
    public Result authenticate(Request request, RequestChain requestChain) {
        AuthHandler handler;
        List<Challenge> o = request.challenges();
        // With no challenges there is nothing to answer, so null is returned and the request is
        // not retried.
        if (!o.isEmpty()) {
            Challenge challenge2 = o.get(0);
            String lowerCase = challenge2.scheme.toLowerCase();
            ProxySetting[] proxyList = LemonUtilities.getProxyList(request.original.url.host);
            String a = request.original.header("Proxy-Authorization");
            // Credentials are sent only when the first proxy has a username and no
            // Proxy-Authorization was already sent; this keeps a rejected login from being
            // replayed forever.
            if (proxyList.length > 0 && !proxyList[0].mUsername.isEmpty() && (a == null || a.isEmpty())) {
                ProxySetting proxySetting = proxyList[0];
                String str = proxySetting.mUsername;
                String str2 = proxySetting.mPassword;
                // Scheme matching uses the lowercased name, so "Basic" and "DIGEST" are both
                // handled.
                if (lowerCase.equals("basic")) {
                    handler = new BasicAuthHandler(str, str2);
                } else if (lowerCase.equals("digest")) {
                    handler = new DigestAuthHandler(str, str2);
                } else {
                    handler = null;
                }
                // Any other scheme with stored credentials falls through to null, so the challenge
                // is not answered.
                if (handler != null) {
                    return handler.authenticate(request, requestChain);
                }
            } else if (!lowerCase.equals("okhttp-preemptive")) {
                // Indexes proxyList[0] without a length check, so an empty proxy list throws here.
                BrowserClient.sInstance.onNeedProxyAuthenticationNativeCallback(proxyList[0].mType, proxyList[0].mAddress, proxyList[0].mPort, challenge2.authParams.get("realm"));
            }
        }
        return null;
    }

    /**
     * False when either argument is null, even when both are null.
     */
    public static boolean equalsNonNull(String str, String str2) {
        return (str == null || str2 == null || !str.equals(str2)) ? false : true;
    }

    public ProxyAuthenticator(int i) {
        int i2 = StringBuilders.ordinalValues(5)[i];
    }

    public ProxyAuthenticator(Tab tab) {
        new WeakReference(tab);
    }

    public ProxyAuthenticator(float f, Resource resource) {
        NinePatchData ninePatch = resource.getNinePatchData();
        Rect rect3 = new Rect();
        Rect rect4 = new Rect();
        if (ninePatch != null) {
            rect3 = ninePatch.getPadding();
            rect4 = ninePatch.getAperture();
        }
        Rect bitmapSize = resource.getBitmapSize();
        new RectF(((float) rect3.left) * f, ((float) rect3.top) * f, ((float) rect3.right) * f, ((float) rect3.bottom) * f);
        new RectF(((float) bitmapSize.left) * f, ((float) bitmapSize.top) * f, ((float) bitmapSize.right) * f, ((float) bitmapSize.bottom) * f);
        new RectF(((float) rect4.left) * f, ((float) rect4.top) * f, ((float) rect4.right) * f, ((float) rect4.bottom) * f);
    }
}
