/*
 * Holds the Context and PuffinLifecycleManager passed in, serving as the BrowserClient.ClientHost
 * without adding behaviour of its own.
 */
package unnamed;

import android.content.Context;

import com.fenvoro.lemonade.BrowserClient;

public final class BrowserConfig implements BrowserClient.ClientHost {
	public PuffinLifecycleManager lifecycleManager;
	public Context context;

	public BrowserConfig(Context context, PuffinLifecycleManager lifecycleManager) {
		super();
		this.context = context;
		this.lifecycleManager = lifecycleManager;
	}
}
