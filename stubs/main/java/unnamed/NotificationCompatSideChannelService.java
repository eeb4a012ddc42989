package unnamed;

import android.os.Binder;

/**
 * Stands in for androidx.core's NotificationCompatSideChannelService (R8-renamed) as
 * NotificationSideChannel uses it: the served service plus the caller check, the cancel-all work
 * and the notify work that its binder stub runs.
 */
public abstract class NotificationCompatSideChannelService
        extends androidx.core.app.NotificationCompatSideChannelService {
    // The package that passed checkPermission on this binder thread, for the work that follows
    // the check.
    private final ThreadLocal<String> checkedPackage = new ThreadLocal<>();

    /** Throws SecurityException unless the package belongs to the calling uid. */
    void checkPermission(int uid, String packageName) {
        String[] packages = getPackageManager().getPackagesForUid(uid);
        if (packages != null) {
            for (String name : packages) {
                if (name.equals(packageName)) {
                    // Records the package for this thread; the library's check only returns or
                    // throws.
                    checkedPackage.set(packageName);
                    return;
                }
            }
        }
        throw new SecurityException("Uid " + uid + " is not authorized for package " + packageName);
    }

    /** Cancels all notifications of the package that passed the check. */
    void cancelAllForCaller() {
        cancelAll(checkedPackage.get());
    }

    /** The notify work; the stub hands it none of the notification's fields. */
    abstract void notifyForCaller();

    /** The side-channel binder of a service. */
    public static class NotificationSideChannelStub extends NotificationSideChannel.Stub {
        final NotificationCompatSideChannelService service;

        public NotificationSideChannelStub(NotificationCompatSideChannelService service) {
            this.service = service;
        }

        // Code 2 is the cancel call: the caller is checked, then the cancel runs as this process.
        @Override
        public void cancel(int id, String packageName, String tag) {
            service.checkPermission(Binder.getCallingUid(), packageName);
            long identity = Binder.clearCallingIdentity();
            try {
                service.cancel(packageName, id, tag);
            } finally {
                Binder.restoreCallingIdentity(identity);
            }
        }
    }
}
