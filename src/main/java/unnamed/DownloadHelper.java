package unnamed;

import android.app.NotificationManager;
import android.content.Context;

import com.fenvoro.lemonade.LemonUtilities;
import com.fenvoro.lemonade.download.DownloadProxy;

/**
 * The browser client's download helper: resolves the address a download is fetched from
 * (through the download proxy when one is set) and removes a download's notification.
 */
public final class DownloadHelper {
    public DownloadProxy proxy;

    /**
     * An empty result means the address is fetched as it is.
     */
    public final String resolveUrl(String sourceId, String sourceTag, String url) {
        // Read into a local once, so the field cannot change between the null check and the call.
        DownloadProxy downloadProxy = proxy;
        // Without a proxy the result is empty, meaning the address is fetched directly; sourceId
        // and sourceTag do not affect it.
        return downloadProxy == null ? "" : downloadProxy.buildProxyUrl(url);
    }

    public final void remove(int id, String tag) {
        NotificationManager manager = (NotificationManager) LemonUtilities.appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification id comes from the download id and "Download", so it must match the id
        // used when the notification was posted.
        manager.cancel(NotificationIdGenerator.generateId(id, "Download"));
    }
}
