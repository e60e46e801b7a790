/*
 * Drives the app's web screens under Robolectric and checks what they show and where they send the
 * user. ProductActivity, ShopCartActivity, PayMentActivity and ImageDetailActivity are each built
 * from an Intent that carries a url extra, and for payment a paytype extra. The tests then call
 * the WebView's installed clients, download listener and JavaScript bridge, and each screen's
 * _handle Handler, directly through the ShadowWebView. State shared across steps is the
 * "userstorage" SharedPreferences, which the tests write before or between steps to steer login
 * and the cart badge. Work posted to the main looper runs only when idle() drains it, so each such
 * step is followed by idle() before asserting.
 */
package com.bravetor.zontes;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravetor.zontes.config.NetUrlConfig;
import com.bravetor.zontes.order.PayMentActivity;
import com.bravetor.zontes.order.ShopCartActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebScreensTest {

	/**
	 * Both pages are built on NetUrlConfig.ServerUrl, so they count as shop-server pages; later
	 * tests contrast them with pages on other hosts.
	 */
	private static final String PRODUCT = NetUrlConfig.ServerUrl + "/products/detail.html";
	private static final String CART = NetUrlConfig.ServerUrl + "/order/ShopCart.html";

	/**
	 * The preferences file that the assertions show the screens reading for shopcartcount, user
	 * and pwd; the name must match the screens' file for the writes here to have any effect.
	 */
	private SharedPreferences storage;

	@Before
	public void setUp() {
		storage = RuntimeEnvironment.getApplication().getSharedPreferences("userstorage", Context.MODE_PRIVATE);
	}

	/**
	 * setup() takes the screen through create, start and resume. idle() then runs anything those
	 * steps posted, such as the first page load or the cart count.
	 */
	private static <T extends Activity> T open(Class<T> screen, Intent intent) {
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		idle();
		return activity;
	}

	/**
	 * The url extra is the page the product screen loads first.
	 */
	private static ProductActivity product(String url) {
		return open(ProductActivity.class, new Intent().putExtra("url", url));
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static WebView webView(Activity activity) {
		return activity.findViewById(R.id.webView1);
	}

	/**
	 * The shadow records loaded URLs, history, installed clients, headers and JavaScript
	 * interfaces without a real browser engine.
	 */
	private static ShadowWebView web(Activity activity) {
		return shadowOf(webView(activity));
	}

	private static String title(Activity activity) {
		return ((TextView) activity.findViewById(R.id.text_title)).getText().toString();
	}

	private static TextView cartCount(Activity activity) {
		return activity.findViewById(R.id.textNum);
	}

	/**
	 * Calls the screen's WebViewClient directly. Requiring true means the screen handled the link
	 * itself, by loading it, starting another screen or finishing, instead of leaving it to the
	 * WebView.
	 */
	private static void followLink(Activity activity, String url) {
		assertTrue(web(activity).getWebViewClient().shouldOverrideUrlLoading(webView(activity), url));
	}

	/**
	 * Feeds a load percentage to the screen's WebChromeClient. The screens show a progress dialog
	 * below 100 and run their login script at 100.
	 */
	private static void progress(Activity activity, int percent) {
		web(activity).getWebChromeClient().onProgressChanged(webView(activity), percent);
	}

	/**
	 * obtainMessage fills in what and obj. idle() lets handleMessage run before the caller
	 * asserts.
	 */
	private static void send(Handler handler, int what, Object obj) {
		handler.sendMessage(handler.obtainMessage(what, obj));
		idle();
	}

	/**
	 * Pops the next started Intent in start order, so each call consumes one; a second call
	 * returns the following start.
	 */
	private static Intent started(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void productPageShowsTitlesCartAndWalksBackThroughItsHistory() throws Exception {
		storage.edit().putString("shopcartcount", "3").commit();
		ProductActivity activity;
		// getSharedPreferences locks ContextImpl.class: while the test holds it, no other thread
		// can read the count, so it must be shown by the screen's own thread
		synchronized (Class.forName("android.app.ContextImpl")) {
			activity = product(PRODUCT);
			// This is asserted inside the lock, so the count must already be on screen when setup
			// returns.
			assertEquals("3", cartCount(activity).getText().toString());
		}
		assertEquals(PRODUCT, web(activity).getLastLoadedUrl());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_shopcart).getVisibility());

		// Builds a back stack of two entries with the product page on top. The titles then arrive
		// in the same order, and the last one is shown.
		web(activity).pushEntryToHistory(NetUrlConfig.ServerUrl + "/products/list.html");
		web(activity).pushEntryToHistory(PRODUCT);
		web(activity).getWebChromeClient().onReceivedTitle(webView(activity), "商品列表");
		web(activity).getWebChromeClient().onReceivedTitle(webView(activity), "商品详情");
		assertEquals("商品详情", title(activity));
		// The first return goes back one entry and shows the title received for the earlier page.
		// The second return, with no entry left, finishes the screen with RESULT_OK.
		activity.findViewById(R.id.btn_return).performClick();
		assertEquals("商品列表", title(activity));
		assertFalse(activity.isFinishing());
		activity.findViewById(R.id.btn_return).performClick();
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
	}

	@Test
	public void productPageLogsInOnlyOnShopServerPagesWithASavedUser() {
		ProductActivity activity = product(PRODUCT);
		// Without a saved user, reaching 100 loads nothing further.
		progress(activity, 100);
		assertEquals("no saved user", PRODUCT, web(activity).getLastLoadedUrl());

		// The password holds a double quote, and the expected script escapes it: p"w becomes
		// "p\"w", which keeps the JavaScript string literal intact.
		storage.edit().putString("user", "alice").putString("pwd", "p\"w").commit();
		progress(activity, 40);
		assertTrue("progress dialog while loading", ShadowDialog.getLatestDialog().isShowing());
		progress(activity, 100);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("javascript:automaticLogin(\"alice\",\"p\\\"w\")", web(activity).getLastLoadedUrl());

		// The same path on a different host gets no login call at 100, so the login depends on the
		// server prefix and not on the path.
		ProductActivity other = product("http://localhost:9090/products/detail.html");
		progress(other, 100);
		assertEquals("http://localhost:9090/products/detail.html", web(other).getLastLoadedUrl());
		// Reloading PRODUCT resets the last URL, so a skipped login shows as PRODUCT again. A user
		// stored as "undefined" counts as no user.
		webView(activity).loadUrl(PRODUCT);
		storage.edit().putString("user", "undefined").commit();
		progress(activity, 100);
		assertEquals(PRODUCT, web(activity).getLastLoadedUrl());
	}

	@Test
	public void productLinksFinishOnHomePagesAndLoadInPlaceOtherwise() {
		// The cart button follows the page: hidden on search, shown on product detail, and hidden
		// again on Appointment.
		ProductActivity activity = product(NetUrlConfig.ServerUrl + "/search.html");
		assertEquals(View.GONE, activity.findViewById(R.id.btn_shopcart).getVisibility());
		followLink(activity, PRODUCT);
		assertEquals(PRODUCT, web(activity).getLastLoadedUrl());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_shopcart).getVisibility());
		String appointment = NetUrlConfig.ServerUrl + "/products/Appointment.html";
		followLink(activity, appointment);
		assertEquals(appointment, web(activity).getLastLoadedUrl());
		assertEquals(View.GONE, activity.findViewById(R.id.btn_shopcart).getVisibility());
		assertFalse(activity.isFinishing());
		// A link to another host goes out as an external Intent with the link as data, and the
		// WebView keeps its current page.
		followLink(activity, "http://outside.example/products/detail.html");
		assertEquals(Uri.parse("http://outside.example/products/detail.html"), started(activity).getData());
		assertEquals(appointment, web(activity).getLastLoadedUrl());

		// Both of these paths act as home pages: following either one finishes the product screen
		// with RESULT_OK.
		for (String home : new String[]{"/usercenter/personalcenter.html", "/shopmall/index.html"}) {
			ProductActivity page = product(PRODUCT);
			followLink(page, NetUrlConfig.ServerUrl + home);
			assertTrue(home, page.isFinishing());
			assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
		}
	}

	@Test
	public void productDownloadsCartButtonAndCartResult() {
		ProductActivity activity = product(PRODUCT);
		String file = NetUrlConfig.ServerUrl + "/files/manual.pdf";
		// The download listener opens the file with ACTION_VIEW, using the download URL as data.
		web(activity).getDownloadListener().onDownloadStart(file, "", "", "application/pdf", 10);
		Intent view = started(activity);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.parse(file), view.getData());

		activity.findViewById(R.id.btn_shopcart).performClick();
		ShadowActivity.IntentForResult cart = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(ShopCartActivity.class.getName(), cart.intent.getComponent().getClassName());
		assertEquals(CART, cart.intent.getStringExtra("url"));

		// Result code 2, the code the cart screen finishes with in shopCartEditsPaysAndWalksBack,
		// makes the screen re-read shopcartcount. It shows 5 here, and after the key is removed
		// the badge is hidden.
		storage.edit().putString("shopcartcount", "5").commit();
		shadowOf(activity).receiveResult(cart.intent, 2, null);
		assertEquals("5", cartCount(activity).getText().toString());
		assertEquals(View.VISIBLE, cartCount(activity).getVisibility());
		storage.edit().remove("shopcartcount").commit();
		shadowOf(activity).receiveResult(cart.intent, 2, null);
		assertEquals(View.GONE, cartCount(activity).getVisibility());
	}

	@Test
	public void pageBridgeKeepsUserAndCookiesAndOpensScreens() {
		ProductActivity activity = product(PRODUCT);
		// The bridge is looked up by its registered name, and the cast requires it to be a
		// MainWebAppInterface.
		MainWebAppInterface bridge = (MainWebAppInterface) web(activity).getJavascriptInterface("tyzt201701");
		assertEquals(1, bridge.getapp());
		assertEquals(NetUrlConfig.ServerUrl, bridge.getserverurl());
		assertEquals("success", bridge.adduser("alice", "pw"));
		assertEquals("alice", bridge.getcurrentuser());

		// The cookie holds values joined by "@", and the count comes back as a string. Adding 11,
		// 22 and 11 gives "11@22" with count 2, because an exact repeat is skipped. Adding "1" is
		// not a repeat of "11", which gives "11@22@1". ChangeCookie replaces the whole value.
		assertEquals("0", bridge.getCookieCount("cart"));
		bridge.addCookie("cart", "11");
		assertEquals("1", bridge.getCookieCount("cart"));
		bridge.addCookie("cart", "22");
		bridge.addCookie("cart", "11");
		assertEquals("11@22", bridge.getCookie("cart"));
		assertEquals("2", bridge.getCookieCount("cart"));
		bridge.addCookie("cart", "1");
		assertEquals("11@22@1", bridge.getCookie("cart"));
		bridge.ChangeCookie("cart", "33");
		assertEquals("33", bridge.getCookie("cart"));

		// openshopcart posts its start to the main thread, so the looper must be drained before
		// the Intent is there.
		bridge.openshopcart();
		idle();
		assertEquals(ShopCartActivity.class.getName(), started(activity).getComponent().getClassName());
		bridge.loadurl(PRODUCT + "?id=9");
		Intent page = started(activity);
		assertEquals(ProductActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(PRODUCT + "?id=9", page.getStringExtra("url"));

		// Logging out clears both the user and the cookies, and both then read back as empty
		// strings.
		bridge.removeuser();
		assertEquals("", bridge.getcurrentuser());
		assertEquals("", bridge.getCookie("cart"));
	}

	@Test
	public void pageBridgeExitAsksThenLogsOutAndFinishes() {
		ProductActivity activity = product(PRODUCT);
		MainWebAppInterface bridge = (MainWebAppInterface) web(activity).getJavascriptInterface("tyzt201701");
		bridge.adduser("alice", "pw");
		// exit asks first through an AlertDialog. The negative button keeps the screen open, while
		// the positive one logs out and finishes it.
		bridge.exit("");
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(activity.isFinishing());

		bridge.exit("");
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(activity.isFinishing());
		assertEquals("", bridge.getcurrentuser());
	}

	@Test
	public void productHandlerOpensPagesRefreshesCountAndOpensPictures() {
		// Handler codes: 100 opens obj as a new product screen for result, 50 re-reads the cart
		// count, and 103 opens the picture browser.
		ProductActivity activity = product(NetUrlConfig.ServerUrl + "/shopmall/list.html");
		send(activity._handle, 100, PRODUCT);
		ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(ProductActivity.class.getName(), next.intent.getComponent().getClassName());
		assertEquals(PRODUCT, next.intent.getStringExtra("url"));

		storage.edit().putString("shopcartcount", "7").commit();
		send(activity._handle, 50, null);
		assertEquals("7", cartCount(activity).getText().toString());

		// For 103, obj is a JSON array whose first object gives a ";"-separated ReusltPict list
		// and a ResultIndex string. Here two URLs become a list of two with index 1, and below a
		// single URL with no ";" becomes a list of one.
		send(activity._handle, 103, "[{\"ReusltPict\":\"http://localhost:8080/a.jpg;http://localhost:8080/b.jpg\",\"ResultIndex\":\"1\"}]");
		Intent pictures = started(activity);
		assertEquals(ImageDetailActivity.class.getName(), pictures.getComponent().getClassName());
		assertEquals(Arrays.asList("http://localhost:8080/a.jpg", "http://localhost:8080/b.jpg"),
				pictures.getStringArrayListExtra("pictures"));
		assertEquals(1, pictures.getIntExtra("index", 0));
		send(activity._handle, 103, "[{\"ReusltPict\":\"http://localhost:8080/c.jpg\",\"ResultIndex\":\"0\"}]");
		assertEquals(Arrays.asList("http://localhost:8080/c.jpg"), started(activity).getStringArrayListExtra("pictures"));
	}

	@Test
	public void pictureBrowserShowsThePicturesFromIndexAndSwipes() throws Exception {
		ArrayList<String> pictures = new ArrayList<String>();
		for (String name : new String[]{"a", "b", "c"}) {
			// Real 4x4 PNG files are written and passed as file: URIs, so the image loader decodes
			// actual bitmaps.
			File file = File.createTempFile("picture-" + name, ".png");
			FileOutputStream out = new FileOutputStream(file);
			android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888)
					.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			pictures.add(file.toURI().toString());
		}
		ImageDetailActivity activity = open(ImageDetailActivity.class,
				new Intent().putStringArrayListExtra("pictures", pictures).putExtra("index", 1));
		// The pager is the first child of the content view, and it opens on the page given by the
		// index extra.
		ViewPager pager = (ViewPager) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
		// Images load off the main thread. The loop polls up to 100 times at 20 ms, about two
		// seconds, draining the looper each round until the first page has a drawable.
		for (int i = 0; i < 100 && ((ImageView) pager.getChildAt(0)).getDrawable() == null; i++) {
			Thread.sleep(20);
			idle();
		}
		for (int i = 0; i < pager.getChildCount(); i++) {
			assertNotNull(((ImageView) pager.getChildAt(i)).getDrawable());
		}
		pager.setCurrentItem(2);
		assertEquals(2, pager.getCurrentItem());
	}

	@Test
	public void uploadAndQrBroadcastsReachTheOpenPage() {
		// The controller is kept so the screen can be destroyed later in the test.
		ActivityController<ProductActivity> screen = Robolectric.buildActivity(ProductActivity.class,
				new Intent().putExtra("url", PRODUCT)).setup();
		ProductActivity activity = screen.get();
		LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(activity);
		// The upload broadcast's data is appended to NetUrlConfig.httpimgsrc and passed to loadpic
		// as a JSON-quoted string.
		broadcasts.sendBroadcast(new Intent(NetUrlConfig.BroadCastPicUploadFinish).putExtra("data", "p1.jpg"));
		idle();
		assertEquals("javascript:loadpic(" + JSONObject.quote(NetUrlConfig.httpimgsrc + "p1.jpg") + ")", web(activity).getLastLoadedUrl());
		// A single quote in the QR data passes unchanged inside the double-quoted literal.
		broadcasts.sendBroadcast(new Intent(NetUrlConfig.BroadCastQRCodeScanFinish).putExtra("data", "VIN'42"));
		idle();
		assertEquals("javascript:loadqrcode(\"VIN'42\")", web(activity).getLastLoadedUrl());

		ActivityController<ShopCartActivity> cart = Robolectric.buildActivity(ShopCartActivity.class,
				new Intent().putExtra("url", CART)).setup();
		// With both screens destroyed, a later broadcast changes neither page, so each screen
		// stops receiving these broadcasts when it is destroyed.
		screen.pause().stop().destroy();
		cart.pause().stop().destroy();
		broadcasts.sendBroadcast(new Intent(NetUrlConfig.BroadCastPicUploadFinish).putExtra("data", "p2.jpg"));
		idle();
		assertEquals("closed pages take no broadcasts", "javascript:loadqrcode(\"VIN'42\")", web(activity).getLastLoadedUrl());
		assertEquals(CART, web(cart.get()).getLastLoadedUrl());
	}

	@Test
	public void shopCartEditsPaysAndWalksBack() {
		String address = NetUrlConfig.ServerUrl + "/order/address.html";
		assertEquals(address, web(open(ShopCartActivity.class, new Intent().putExtra("url", address))).getLastLoadedUrl());
		ShopCartActivity activity = open(ShopCartActivity.class, new Intent().putExtra("url", CART));
		assertEquals(CART, web(activity).getLastLoadedUrl());
		followLink(activity, "https://outside.example/order/list.html");
		assertEquals(Uri.parse("https://outside.example/order/list.html"), started(activity).getData());
		assertEquals(CART, web(activity).getLastLoadedUrl());
		// Unlike the product screen, the cart runs automaticLogin at 100 even with no saved user,
		// passing two empty strings.
		progress(activity, 100);
		assertEquals("javascript:automaticLogin(\"\",\"\")", web(activity).getLastLoadedUrl());
		activity.findViewById(R.id.editShopCart).performClick();
		assertEquals("javascript:clickedit();", web(activity).getLastLoadedUrl());

		// The pay page opens PayMentActivity for result with paytype "payment". A RESULT_OK result
		// then makes the cart reload exactly once.
		followLink(activity, NetUrlConfig.ServerUrl + "/order/pay.html");
		ShadowActivity.IntentForResult pay = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(PayMentActivity.class.getName(), pay.intent.getComponent().getClassName());
		assertEquals("payment", pay.intent.getStringExtra("paytype"));
		shadowOf(activity).receiveResult(pay.intent, Activity.RESULT_OK, null);
		assertEquals(1, web(activity).getReloadInvocations());

		// The address page loads in place and hides the edit button.
		followLink(activity, address);
		assertEquals(address, web(activity).getLastLoadedUrl());
		assertEquals(View.GONE, activity.findViewById(R.id.editShopCart).getVisibility());

		send(activity._handle, 100, address);
		assertEquals(ShopCartActivity.class.getName(), started(activity).getComponent().getClassName());

		// The history is about:blank, the cart and the address page. Return goes back to the cart
		// title, and a second return finishes even though about:blank is still below it. The
		// result code is 2, which the product screen reads as a cart result.
		web(activity).pushEntryToHistory("about:blank");
		web(activity).pushEntryToHistory(CART);
		web(activity).pushEntryToHistory(address);
		web(activity).getWebChromeClient().onReceivedTitle(webView(activity), "购物车");
		web(activity).getWebChromeClient().onReceivedTitle(webView(activity), "收货地址");
		activity.findViewById(R.id.btn_return).performClick();
		assertEquals("购物车", title(activity));
		activity.findViewById(R.id.btn_return).performClick();
		assertTrue(activity.isFinishing());
		assertEquals(2, shadowOf(activity).getResultCode());

		// /index.html counts as a home page for the cart, so following it finishes with RESULT_OK.
		ShopCartActivity home = open(ShopCartActivity.class, new Intent().putExtra("url", CART));
		followLink(home, NetUrlConfig.ServerUrl + "/index.html");
		assertTrue(home.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(home).getResultCode());
	}

	@Test
	public void payMentPicksThePageByPayTypeAndHandsWeixinLinksOn() {
		// Each row is a paytype and its expected first page. payment and alipay load local HTML
		// from LocalHtmlDIR and ignore the url extra; a null entry means the url extra itself is
		// loaded.
		String[][] types = {{"payment", NetUrlConfig.LocalHtmlDIR + "pay/pay.html"},
				{"alipay", NetUrlConfig.LocalHtmlDIR + "pay/alipay.html"}, {"wetchat", null}, {"icbcpay", null}, {"cbcpay", null}};
		for (String[] type : types) {
			String url = NetUrlConfig.ServerUrl + "/bank/" + type[0] + ".html";
			PayMentActivity activity = open(PayMentActivity.class, new Intent().putExtra("paytype", type[0]).putExtra("url", url));
			assertEquals(type[0], type[1] != null ? type[1] : url, web(activity).getLastLoadedUrl());
		}

		PayMentActivity activity = open(PayMentActivity.class, new Intent().putExtra("paytype", "payment"));
		// A weixin: link is handed to an external Intent instead of the WebView.
		followLink(activity, "weixin://wap/pay?prepayid=42");
		assertEquals(Uri.parse("weixin://wap/pay?prepayid=42"), started(activity).getData());
		// An ordinary bank link loads in place, and the load carries the fixed Referer header
		// asserted below.
		String bank = "http://localhost:8080/bank/confirm.html";
		followLink(activity, bank);
		assertEquals(bank, web(activity).getLastLoadedUrl());
		assertEquals("http://m.shop.example", web(activity).getLastAdditionalHttpHeaders().get("Referer"));

		// Handler code 100 opens another payment screen for result, which loads the bank page. A
		// RESULT_OK result reloads once, and return finishes with RESULT_OK.
		send(activity._handle, 100, bank);
		ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(bank, web(open(PayMentActivity.class, next.intent)).getLastLoadedUrl());
		shadowOf(activity).receiveResult(next.intent, Activity.RESULT_OK, null);
		assertEquals(1, web(activity).getReloadInvocations());
		activity.findViewById(R.id.btn_return).performClick();
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
	}

	@Test
	public void payMentBridgeServesOnlyShopServerPages() {
		// The bridge exists only while a shop-server page is shown. It is added when a link
		// reaches ServerUrl and removed when a link leaves for another host.
		PayMentActivity activity = open(PayMentActivity.class,
				new Intent().putExtra("paytype", "icbcpay").putExtra("url", "https://bank.example/pay"));
		assertNull(web(activity).getJavascriptInterface("tyzt201701"));
		followLink(activity, NetUrlConfig.ServerUrl + "/pay/result.html");
		assertNotNull(web(activity).getJavascriptInterface("tyzt201701"));
		followLink(activity, "https://bank.example/confirm");
		assertNull(web(activity).getJavascriptInterface("tyzt201701"));
	}
}
