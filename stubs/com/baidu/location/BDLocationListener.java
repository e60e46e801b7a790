/*
 * Replacement for the Baidu location SDK (not served by any registry): the listener that
 * LocationClient hands each fix to. Only the members this app calls.
 */
package com.baidu.location;

public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);
}
