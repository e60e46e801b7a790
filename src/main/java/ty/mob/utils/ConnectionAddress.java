/*
 * Picks backend addresses from the device's own IPv4 address. getLocalIpAddress walks the network
 * interfaces and returns the first non-loopback IPv4 address in enumeration order, or null.
 * SetServer uses that address to overwrite the static address fields in UrlConstants with one of
 * two fixed sets. SetServer must run before code reads those fields, and it leaves them untouched
 * when no address is found.
 */
package ty.mob.utils;

import android.util.Log;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

import org.apache.http.conn.util.InetAddressUtils;

/**
 * function： 獲取本地IP地址
 */
public class ConnectionAddress {

	public static boolean SetServer() {
		String str = ConnectionAddress.getLocalIpAddress();
		// Returns false with UrlConstants unchanged, so the previous values stay in force.
		if (str == null) {// 没网络
			return false;
		}
		// IPv4 text is at least seven characters long, so these substrings cannot run past the
		// end.
		String ipPrefix = str.substring(0, 3);
		String ipPrefix2 = str.substring(0, 4);

		// The first set applies when the text starts with "172" or with one of the listed
		// prefixes; otherwise the second set applies.
		if (ipPrefix.equals("172") || str.startsWith("")
				|| str.startsWith("") || str.startsWith("")
				|| str.startsWith("") || str.startsWith("")
				|| str.startsWith("") || str.startsWith("")
				|| str.startsWith("") || str.startsWith("")
				|| str.startsWith("") || str.startsWith("")
				|| str.startsWith("") || str.startsWith("")
				|| str.startsWith("") || str.startsWith("")
				|| str.startsWith("") || str.startsWith("")
				|| str.startsWith("") || str.startsWith("")
				|| str.startsWith("") || str.startsWith("10.0")) {
		
			// Both branches assign the same twelve fields, so after a true return every one of
			// them comes from the chosen set rather than from an earlier call.
			UrlConstants.SERVER_ADDRESS = "http://172.16.8.232:8080/tyAstService/";
			UrlConstants.SERVER_ADDRESSIIS = "";
			UrlConstants.TYEIP_ADDRESS_FTPimg = "http://172.16.8.232/imgstore";
			UrlConstants.Net_Ip = "";
			UrlConstants.WEB_ADDRESS_ZONTES = "http://www.brand-one.example";
			UrlConstants.WEB_ADDRESS_KIDEN = "http://www.brand-two.example";
			UrlConstants.WEB_ADDRESS_HJ = "http://www.corp-home.example";
			UrlConstants.WEB_ADDRESS_ZTSH = "http://172.16.10.231/SHAPP";
			UrlConstants.WEB_ADDRESS_KDSH = "http://172.16.10.231/BrandTwoAPP";
			UrlConstants.TYEIP_ADDRESS_TYWEB = "";
			UrlConstants.TYEIP_ADDRESS_TYFOOD = "http://172.16.10.231/tyfood";
			UrlConstants.TYEIP_ADDRESS_MES = "http://172.16.10.230/tymes";
		} else {

			UrlConstants.SERVER_ADDRESS = "http://203.0.113.16:6897/tyAstService";
			UrlConstants.SERVER_ADDRESSIIS = "";
			UrlConstants.TYEIP_ADDRESS_FTPimg = "http://203.0.113.16/imgstore";
			UrlConstants.Net_Ip = "";
			UrlConstants.WEB_ADDRESS_ZONTES = "http://www.brand-one.example";
			UrlConstants.WEB_ADDRESS_KIDEN = "http://www.brand-two.example";
			UrlConstants.WEB_ADDRESS_HJ = "http://www.corp-home.example";

			UrlConstants.WEB_ADDRESS_ZTSH = "http://203.0.113.22/SHAPP";
			UrlConstants.WEB_ADDRESS_KDSH = "http://203.0.113.22/BrandTwoAPP";

			UrlConstants.TYEIP_ADDRESS_TYWEB = "";
			UrlConstants.TYEIP_ADDRESS_TYFOOD = "http://203.0.113.22/tyfood";
			UrlConstants.TYEIP_ADDRESS_MES = "http://203.0.113.6:8089/tymes";

		}

		return true;
	}

	/**
	 * 获取本地IP地址
	 */
	public static String getLocalIpAddress() {
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf
						.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					// Loopback and non-IPv4 addresses are skipped; with several interfaces up, the
					// first one enumerated decides.
					if (!inetAddress.isLoopbackAddress()
							&& InetAddressUtils.isIPv4Address(inetAddress
									.getHostAddress())) {
						return inetAddress.getHostAddress().toString();
					}
				}
			}
		} catch (SocketException ex) {
			// A SocketException is logged and treated as having no address, so null is returned.
			Log.e("WifiPreference IpAddress---error-", ex.toString());
		}
		return null;

	}
}
