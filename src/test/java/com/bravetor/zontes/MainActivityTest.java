package com.bravetor.zontes;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import com.bravetor.zontes.config.NetUrlConfig;
import com.bravetor.zontes.fragment.WebViewFragment;
import com.bravetor.zontes.order.ShopCartActivity;
import com.bravetor.zontes.utils.IServerAddress;
import com.bravetor.zontes.utils.SqliteOpen;
import com.bravetor.zontes.utils.Utils;
import com.bravetor.zontes.view.BottomMenuView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private Context context;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		IServerAddress.updateShowNum = false;
		IServerAddress.isVideoRunning = false;
		IServerAddress.remindBack = false;
		IServerAddress.updateDynamic = false;
		IServerAddress.refreshdataBack = false;
	}

	private ActivityController<MainActivity> launch(Intent intent) {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
		idle();
		return controller;
	}

	private MainActivity start() {
		return launch(new Intent()).get();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static WebViewFragment shownPage(MainActivity activity) {
		WebViewFragment shown = null;
		for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
			if (fragment != null && !fragment.isHidden()) {
				assertNull("only one page shows", shown);
				shown = (WebViewFragment) fragment;
			}
		}
		return shown;
	}

	private static android.webkit.WebView systemView(WebViewFragment page) {
		return (android.webkit.WebView) page.getWebView().getView();
	}

	private static ShadowWebView web(WebViewFragment page) {
		return shadowOf(systemView(page));
	}

	private static boolean tabSelected(MainActivity activity, int index) {
		ViewGroup tabs = activity.findViewById(R.id.bmv_main);
		return ((ViewGroup) tabs.getChildAt(index)).getChildAt(0).isSelected();
	}

	private static BottomMenuView menu(MainActivity activity) {
		return activity.findViewById(R.id.bmv_main);
	}

	@Test
	public void startShowsTheChosenTabAndPreparesMediaProxyPermissionsAndNotifications() {
		AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
		shadowOf(appOps).setMode(AppOpsManager.OPSTR_POST_NOTIFICATION, context.getApplicationInfo().uid,
				context.getPackageName(), AppOpsManager.MODE_IGNORED);
		MainActivity activity = launch(new Intent().putExtra("TabIndex", 2)).get();

		assertTrue(tabSelected(activity, 2));
		assertFalse(tabSelected(activity, 0));
		assertEquals(IServerAddress.MAIN_BUY_CAR, web(shownPage(activity)).getLastLoadedUrl());
		for (String path : new String[]{Utils.AUDIOPATH, Utils.VIDEOTHUMBPATH, Utils.VIDEOPATH, Utils.EXPRESSION}) {
			assertTrue(path, new File(path).isDirectory());
		}
		assertTrue(new File(Environment.getExternalStorageDirectory(), "zontesVideoCache").isDirectory());
		ShadowActivity shadow = shadowOf(activity);
		assertTrue(Arrays.asList(shadow.getLastRequestedPermission().requestedPermissions)
				.containsAll(Arrays.asList(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)));
		assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, shadow.getNextStartedActivity().getAction());
	}

	@Test
	public void eachTabPageIsMadeOnceAndShownAgainWithTheOthersHidden() {
		MainActivity activity = start();
		WebViewFragment renter = shownPage(activity);
		assertTrue(tabSelected(activity, 0));
		assertEquals(IServerAddress.MAIN_RENTER_CAR, web(renter).getLastLoadedUrl());

		activity.toNewtab(2);
		idle();
		WebViewFragment buy = shownPage(activity);
		assertEquals(IServerAddress.MAIN_BUY_CAR, web(buy).getLastLoadedUrl());
		assertTrue(renter.isHidden());

		activity.toNewtab(0);
		idle();
		assertSame(renter, shownPage(activity));
		assertTrue(buy.isHidden());
		assertEquals(2, activity.getSupportFragmentManager().getFragments().size());

		activity.hideBottom();
		assertEquals(View.GONE, menu(activity).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.bmv_main_topline).getVisibility());
		activity.showBottom();
		assertEquals(View.VISIBLE, menu(activity).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.bmv_main_topline).getVisibility());

		activity.clear();
		activity.toNewtab(2);
		idle();
		assertNotSame(buy, shownPage(activity));
	}

	@Test
	public void myselfPageRefreshesOnlyAfterAVisitElsewhere() {
		MainActivity activity = start();
		activity.toNewtab(4);
		idle();
		WebViewFragment myself = shownPage(activity);
		assertEquals(IServerAddress.MAIN_MYSELF, web(myself).getLastLoadedUrl());
		activity.toNewtab(4);
		idle();
		assertEquals(IServerAddress.MAIN_MYSELF, web(myself).getLastLoadedUrl());

		activity.toNewtab(3);
		activity.toNewtab(4);
		idle();
		assertEquals("javascript:updateMyUI()", web(myself).getLastLoadedUrl());
	}

	@Test
	public void messageBroadcastShowsTheBadgeAndTheFriendsTabPushesTheUnreadCount() {
		context.getSharedPreferences("userstorage", Context.MODE_PRIVATE).edit().putString("user", "alice").commit();
		addMessages(new Object[][]{{"alice", 0}, {"alice", 0}, {"alice", 1}, {"bob", 0}});
		MainActivity activity = start();
		Intent loaded = new Intent("com.bravetor.action.message.loaded");

		activity.toNewtab(1);
		idle();
		WebViewFragment friends = shownPage(activity);
		assertEquals(IServerAddress.MAKE_FRIEND_LIFE, web(friends).getLastLoadedUrl());
		LocalBroadcastManager.getInstance(activity).sendBroadcast(loaded);
		idle();
		assertFalse("no badge while the friends tab shows", menu(activity).getRedPoint());
		// the new page, once loaded, shows the count itself
		web(friends).getWebViewClient().onPageFinished(systemView(friends), IServerAddress.MAKE_FRIEND_LIFE);
		assertEquals("javascript:showNum(2)", web(friends).getLastLoadedUrl());
		assertFalse(IServerAddress.updateShowNum);

		activity.toNewtab(0);
		addMessages(new Object[][]{{"alice", 0}});
		LocalBroadcastManager.getInstance(activity).sendBroadcast(loaded);
		idle();
		assertTrue(menu(activity).getRedPoint());
		activity.toNewtab(1);
		idle();
		assertFalse(menu(activity).getRedPoint());
		assertEquals("javascript:showNum(3)", web(friends).getLastLoadedUrl());
	}

	@Test
	public void aClosedMainScreenTakesNoMoreBroadcasts() {
		ActivityController<MainActivity> controller = launch(new Intent());
		MainActivity activity = controller.get();
		WebViewFragment renter = shownPage(activity);
		controller.pause().stop().destroy();
		LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(activity);
		broadcasts.sendBroadcast(new Intent("com.bravetor.action.message.loaded"));
		broadcasts.sendBroadcast(new Intent(NetUrlConfig.BroadCastQRCodeScanFinish).putExtra("data", "VIN42"));
		idle();
		assertFalse(menu(activity).getRedPoint());
		assertEquals(IServerAddress.MAIN_RENTER_CAR, web(renter).getLastLoadedUrl());
	}

	private void addMessages(Object[][] rows) {
		SQLiteDatabase db = new SqliteOpen(context).getWritableDatabase();
		for (Object[] row : rows) {
			ContentValues values = new ContentValues();
			values.put("usercode", (String) row[0]);
			values.put("isread", (Integer) row[1]);
			db.insert(SqliteOpen.TABLE_MESSAGE, null, values);
		}
		db.close();
	}

	@Test
	public void tabPageBridgeOpensTheCartAndBroadcastsReachOnlyTheShownPage() {
		MainActivity activity = start();
		WebViewFragment renter = shownPage(activity);
		((MainWebAppInterface) web(renter).getJavascriptInterface("tyzt201701")).openshopcart();
		idle();
		Intent cart = shadowOf(activity).getNextStartedActivity();
		assertEquals(ShopCartActivity.class.getName(), cart.getComponent().getClassName());
		assertEquals(NetUrlConfig.ServerUrl + "/order/ShopCart.html", cart.getStringExtra("url"));
		assertTrue(web(renter).getWebViewClient().shouldOverrideUrlLoading(systemView(renter), "http://outside.example/"));
		assertEquals(Uri.parse("http://outside.example/"), shadowOf(activity).getNextStartedActivity().getData());
		assertEquals(IServerAddress.MAIN_RENTER_CAR, web(renter).getLastLoadedUrl());

		activity.toNewtab(3);
		idle();
		WebViewFragment shcar = shownPage(activity);
		LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(activity);
		broadcasts.sendBroadcast(new Intent(NetUrlConfig.BroadCastQRCodeScanFinish).putExtra("data", "VIN42"));
		idle();
		assertEquals("javascript:loadqrcode(\"VIN42\")", web(shcar).getLastLoadedUrl());
		assertEquals(IServerAddress.MAIN_RENTER_CAR, web(renter).getLastLoadedUrl());

		activity.toNewtab(0);
		idle();
		broadcasts.sendBroadcast(new Intent(NetUrlConfig.BroadCastPicUploadFinish).putExtra("data", "p1.jpg"));
		idle();
		assertEquals("javascript:loadpic(" + JSONObject.quote(NetUrlConfig.httpimgsrc + "p1.jpg") + ")",
				web(renter).getLastLoadedUrl());
		assertEquals("javascript:loadqrcode(\"VIN42\")", web(shcar).getLastLoadedUrl());
	}

	@Test
	public void backWalksHistoryThenRunsTheSpecialPagesThenExitsOnASecondPress() throws Exception {
		MainActivity activity = start();
		WebViewFragment renter = shownPage(activity);
		activity.hideBottom();
		web(renter).pushEntryToHistory(IServerAddress.MAIN_RENTER_CAR);
		web(renter).pushEntryToHistory(NetUrlConfig.ServerUrl + "/rentcar/detail.html");
		activity.onBackPressed();
		assertEquals(IServerAddress.MAIN_RENTER_CAR, renter.getUrl());
		assertEquals("bottom menu back when history runs out", View.VISIBLE, menu(activity).getVisibility());

		web(renter).pushEntryToHistory(NetUrlConfig.ServerUrl + "/order/orderDetail.html");
		activity.onBackPressed();
		assertEquals("javascript:goShareMotoIndex()", web(renter).getLastLoadedUrl());

		IServerAddress.isVideoRunning = true;
		activity.onBackPressed();
		assertEquals("javascript:closeX5VideoPlayer()", web(renter).getLastLoadedUrl());
		assertFalse(IServerAddress.isVideoRunning);

		activity.toNewtab(4);
		idle();
		WebViewFragment myself = shownPage(activity);
		web(myself).pushEntryToHistory(IServerAddress.MAIN_MYSELF);
		web(myself).pushEntryToHistory(NetUrlConfig.ServerUrl + "/usercenter/shmall/AccountUserCard.html");
		activity.onBackPressed();
		assertEquals("javascript:updateServiceUI()", web(myself).getLastLoadedUrl());

		activity.toNewtab(2);
		idle();
		activity.onBackPressed();
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		Thread.sleep(2300);
		activity.onBackPressed();
		assertFalse("a press after two seconds starts over", activity.isFinishing());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void eachLocationFixIsKeptForThePagesUntilTheScreenCloses() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		ActivityController<MainActivity> controller = launch(new Intent());
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(31.25);
		fix.setLongitude(121.5);
		shadowOf(locationManager).simulateLocation(fix);
		idle();
		MainWebAppInterface bridge = (MainWebAppInterface) web(shownPage(controller.get())).getJavascriptInterface("tyzt201701");
		assertEquals("31.25", bridge.getCookie("latitude"));
		assertEquals("121.5", bridge.getCookie("longitude"));

		controller.pause().stop().destroy();
		fix.setLatitude(30.0);
		shadowOf(locationManager).simulateLocation(fix);
		idle();
		assertEquals("31.25", bridge.getCookie("latitude"));
	}

	@Test
	public void withoutLocationPermissionTheScreenStartsAndNothingIsKept() {
		start();
		assertEquals("", context.getSharedPreferences("userstorage", Context.MODE_PRIVATE).getString("latitude", ""));
	}

	@Test
	public void resumeFlagsRefreshTheirPageOnce() {
		ActivityController<MainActivity> controller = launch(new Intent());
		MainActivity activity = controller.get();
		WebViewFragment renter = shownPage(activity);

		IServerAddress.remindBack = true;
		IServerAddress.updateDynamic = true;
		controller.pause().resume();
		assertEquals("javascript:updateUI()", web(renter).getLastLoadedUrl());
		assertFalse(IServerAddress.remindBack);
		assertTrue("kept until the friends page exists", IServerAddress.updateDynamic);

		activity.toNewtab(1);
		idle();
		WebViewFragment friends = shownPage(activity);
		activity.toNewtab(0);
		idle();
		controller.pause().resume();
		assertEquals("javascript:updateDynamic()", web(friends).getLastLoadedUrl());
		assertFalse(IServerAddress.updateDynamic);

		IServerAddress.refreshdataBack = true;
		controller.pause().resume();
		assertEquals("javascript:updateMyUI()", web(renter).getLastLoadedUrl());
		assertFalse(IServerAddress.refreshdataBack);
		renter.getWebView().loadUrl(IServerAddress.MAIN_RENTER_CAR);
		controller.pause().resume();
		assertEquals(IServerAddress.MAIN_RENTER_CAR, web(renter).getLastLoadedUrl());
	}

	@Test
	public void pageFileChooserGetsThePickedFilesOrNullOnCancel() throws Exception {
		MainActivity activity = start();
		WebViewFragment page = shownPage(activity);
		final Uri[][] received = new Uri[2][];
		final int[] calls = new int[1];
		ValueCallback<Uri[]> callback = new ValueCallback<Uri[]>() {
			@Override
			public void onReceiveValue(Uri[] value) {
				received[calls[0]++] = value;
			}
		};
		WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
			public int getMode() { return MODE_OPEN; }
			public String[] getAcceptTypes() { return new String[]{"image/*"}; }
			public boolean isCaptureEnabled() { return false; }
			public CharSequence getTitle() { return null; }
			public String getFilenameHint() { return null; }
			public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"); }
		};

		// the host's part: Robolectric has no WebView provider to parse a chooser result
		final Class<?> factory = Class.forName("android.webkit.WebViewFactory");
		ClassLoader loader = factory.getClassLoader();
		final Object statics = Proxy.newProxyInstance(loader,
				new Class<?>[]{Class.forName("android.webkit.WebViewFactoryProvider$Statics")}, new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						Intent data = (Intent) args[1];
						return (Integer) args[0] == Activity.RESULT_OK && data != null ? new Uri[]{data.getData()} : null;
					}
				});
		ReflectionHelpers.setStaticField(factory, "sProviderInstance", Proxy.newProxyInstance(loader,
				new Class<?>[]{Class.forName("android.webkit.WebViewFactoryProvider")}, new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						return statics;
					}
				}));
		try {
			chooseFiles(activity, page, callback, params, received, calls);
		} finally {
			ReflectionHelpers.setStaticField(factory, "sProviderInstance", null);
		}
	}

	private void chooseFiles(MainActivity activity, WebViewFragment page, ValueCallback<Uri[]> callback,
			WebChromeClient.FileChooserParams params, Uri[][] received, int[] calls) {
		Uri picked = Uri.parse("content://media/external/images/7");
		assertTrue(web(page).getWebChromeClient().onShowFileChooser(systemView(page), callback, params));
		ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(MainActivity.REQUEST_SELECT_FILE, chooser.requestCode);
		shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));
		assertArrayEquals(new Uri[]{picked}, received[0]);

		web(page).getWebChromeClient().onShowFileChooser(systemView(page), callback, params);
		chooser = shadowOf(activity).getNextStartedActivityForResult();
		shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
		assertEquals(2, calls[0]);
		assertNull(received[1]);
	}

	@Test
	public void toSelectVideoOpensThePickerForOneVideo() {
		MainActivity activity = start();
		activity.toSelectVideo();
		ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(11, picker.requestCode);
		assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
		assertEquals("video/*", picker.intent.getType());
		assertFalse(picker.intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, true));
	}
}
