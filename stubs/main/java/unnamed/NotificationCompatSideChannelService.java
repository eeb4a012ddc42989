package unnamed;

import android.os.Binder;

/**
 * Stands in for androidx.core's NotificationCompatSideChannelService (R8-renamed) as
 * NotificationSideChannel uses it: the served service plus the caller check (c), the cancel-all
 * work (b) and the notify work (d) that its binder stub (a) runs.
 */
public abstract class NotificationCompatSideChannelService
        extends androidx.core.app.NotificationCompatSideChannelService {
    // The package that passed c() on this binder thread, for the work that follows the check.
    private final ThreadLocal<String> checkedPackage = new ThreadLocal<>();

    /** Throws SecurityException unless the package belongs to the calling uid. */
    void c(int uid, String packageName) {
        String[] packages = getPackageManager().getPackagesForUid(uid);
        if (packages != null) {
            for (String name : packages) {
                if (name.equals(packageName)) {
                    checkedPackage.set(packageName);
                    return;
                }
            }
        }
        throw new SecurityException("Uid " + uid + " is not authorized for package " + packageName);
    }

    /** Cancels all notifications of the package that passed the check. */
    void b() {
        cancelAll(checkedPackage.get());
    }

    /** The notify work; the stub hands it none of the notification's fields. */
    abstract void d();

    /** The side-channel binder of a service. */
    public static class a extends NotificationSideChannel.Stub {
        final NotificationCompatSideChannelService this$0;

        public a(NotificationCompatSideChannelService service) {
            this$0 = service;
        }

        // Code 2 is the cancel call: the caller is checked, then the cancel runs as this process.
        @Override
        public void postNotification(int id, String packageName, String tag) {
            this$0.c(Binder.getCallingUid(), packageName);
            long identity = Binder.clearCallingIdentity();
            try {
                this$0.cancel(packageName, id, tag);
            } finally {
                Binder.restoreCallingIdentity(identity);
            }
        }
    }
}
