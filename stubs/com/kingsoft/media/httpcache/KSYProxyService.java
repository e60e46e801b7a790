/*
 * Plain stand-in for the Kingsoft video cache proxy (not served by any registry): it keeps the
 * settings it is given and serves nothing. Only the members this app calls.
 */
package com.kingsoft.media.httpcache;

import android.content.Context;

import java.io.File;

public class KSYProxyService {

	private long maxCacheSize;
	private File cacheRoot;
	private boolean started;

	public KSYProxyService(Context context) {
	}

	public void setMaxCacheSize(long maxCacheSize) {
		this.maxCacheSize = maxCacheSize;
	}

	public void setCacheRoot(File cacheRoot) {
		this.cacheRoot = cacheRoot;
	}

	public void startServer() {
		started = true;
	}
}
