/*
 * Plain stand-in for the Kingsoft video cache proxy (not served by any registry): it accepts the
 * settings it is given and serves nothing. Only the members this app calls.
 */
package com.kingsoft.media.httpcache;

import android.content.Context;

import java.io.File;

public class KSYProxyService {

	public KSYProxyService(Context context) {
	}

	public void setMaxCacheSize(long maxCacheSize) {
	}

	public void setCacheRoot(File cacheRoot) {
	}

	public void startServer() {
	}
}
