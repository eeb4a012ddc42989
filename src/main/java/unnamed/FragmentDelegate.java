package unnamed;

import androidx.fragment.app.FragmentActivity;

/**
 * Holds the activity host and forwards release to its fragment manager.
 */
public final class FragmentDelegate {
    public final FragmentHolder<?> host;

    public FragmentDelegate(FragmentActivity.a host) {
        this.host = host;
    }

    public final void release() {
        host.fragmentManager.K();
    }
}
