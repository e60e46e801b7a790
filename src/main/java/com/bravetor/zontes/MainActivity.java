/*
 * Hosts a bottom tab menu whose five tabs each show a web page in a WebViewFragment, created on
 * first selection and afterwards hidden or shown, so each page keeps its state between switches.
 * onCreate loads the user, sets up the tab view and media folders, registers a local broadcast
 * receiver that lights a badge on new messages, starts location updates every 10 s, asks for
 * runtime permissions, sends the user to notification settings when notifications are off, and
 * starts a local video caching proxy. Static flags in IServerAddress, set elsewhere, are read in
 * onResume and onBackPressed to refresh or steer the current page through JavaScript calls.
 * onActivityResult hands file-chooser results back to the web page callbacks.
 */
package com.bravetor.zontes;

import android.Manifest;
import android.app.AppOpsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.widget.Toast;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.kingsoft.media.httpcache.KSYProxyService;
import com.photopicker.bean.SelectModel;
import com.photopicker.intent.PhotoPickerIntent;
import com.bravetor.zontes.bean.UserBean;
import com.bravetor.zontes.fragment.WebViewFragment;
import com.bravetor.zontes.utils.IServerAddress;
import com.bravetor.zontes.utils.LogUtils;
import com.bravetor.zontes.utils.MyLocationListener;
import com.bravetor.zontes.utils.SqliteOpen;
import com.bravetor.zontes.utils.Utils;
import com.bravetor.zontes.videoplayer.App;
import com.bravetor.zontes.view.BottomMenuView;
import com.tencent.smtt.sdk.WebView;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * <p>主页面</p>
 */
public class MainActivity extends FragmentActivity implements BottomMenuView.OnTabChangeListener {

	/* 底部菜单View */
	private BottomMenuView mBottomMenuView;
	/* 当前Fragment */
	private WebViewFragment mCurrentFragment;
	/* 定位服务 */
	private LocationClient mLocationClient = null;
	/* 全局位置服务监听器 */
	private BDLocationListener mLocationListener;

	/**
	 * Filter and receiver are built in initBroadcast and unregistered in onDestroy with the same
	 * receiver instance.
	 */
	private IntentFilter mIntentFilter;
	private MessageReceiver mMessageReceiver;

	/**
	 * Loaded once in onCreate; onTabChange clears its chatting flag on every tab switch.
	 */
	private UserBean ub;

	private boolean isInMakeFriends = false;
	public static final int REQUEST_SELECT_FILE = 100;
	private final static int FILECHOOSER_RESULTCODE = 2;
	private final int REQUEST_CODE_ASK_PERMISSIONS = 100;
	/**
	 * True after any of tabs 0 to 3 is shown; tab 4 uses it to refresh its page only when arriving
	 * from another tab, then clears it.
	 */
	private boolean isInPerson = false;

	/**
	 * Callback for the array form of file choosing; onActivityResult answers it for
	 * REQUEST_SELECT_FILE and then drops it, so each request is answered once.
	 */
	public ValueCallback<Uri[]> uploadMessage;
	/**
	 * Callback for the single Uri form, answered for FILECHOOSER_RESULTCODE.
	 */
	private ValueCallback<Uri> mUploadMessage;
	private ValueCallback<Uri[]> mUploadCallbackAboveL;
	private static final int REQUEST_EXTERNAL_STORAGE = 1;
	// 导航计算
	public static boolean NAVI_TYPE = true;
	/**
	 * Public static navigation values shared with other classes through the class itself rather
	 * than an instance.
	 */
	public static String NAVI_WAY = "";
	public static String NAVI_DATA = "";
	public static String NAVI_RIDE = "";
	public static String NAVI_DRIVE = "";
	public static String NAVI_WALK = "";

	/**
	 * Local caching proxy for video playback, configured and started in setVideoSetting.
	 */
	private KSYProxyService mProxyService;
	private SharedPreferences mSettings;

	/**
	 * The whole array is passed to requestPermissions, so one request also asks for location and
	 * audio recording.
	 */
	private String[] PERMISSIONS_STORAGE = {
			Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.CAMERA,
			Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.ACCESS_COARSE_LOCATION,
			Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.RECORD_AUDIO,
			Manifest.permission.CAMERA};

	private volatile boolean canExit = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		ub = UserBean.getUser(getApplicationContext());

		initView();
		initBroadcast();
		initLocation();
		checkPermission();
		chargeNotifiPermission();
		setVideoSetting();
	}

	/**
	 * Caps the proxy cache at 500 * 1024 * 1024 = 524,288,000 bytes, points it at a
	 * zontesVideoCache folder at the root of external storage, creating the folder if absent, and
	 * then starts the server. The cache root is set before startServer is called.
	 */
	private void setVideoSetting(){
		mProxyService = App.getKSYProxy(this);
		mSettings = getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
		String cache_value = mSettings.getString("choose_cache", "undefind");
		if(cache_value.equals("usenum")){
			mProxyService.setMaxCacheSize(500 * 1024 * 1024);
		}else{
			mProxyService.setMaxCacheSize(500 * 1024 * 1024);
		}

		String path = Environment.getExternalStorageDirectory().toString() + File.separator + "zontesVideoCache" ;
		File path_file=new File(path);
		if(!path_file.exists()){
			path_file.mkdirs();
		}
		mProxyService.setCacheRoot(path_file);

		mProxyService.startServer();
	}

	/**
	 * 权限管理
	 */
	public void checkPermission() {
		// Runtime permission requests exist only from Android 6.0 (API 23); on older systems the
		// manifest grants apply and nothing is asked.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			List<String> permissions = new ArrayList<String>();
			if (ContextCompat.checkSelfPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
			}
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
				permissions.add(Manifest.permission.CAMERA);
			}
			// Only WRITE_EXTERNAL_STORAGE and CAMERA are checked; if either is missing, the full
			// PERMISSIONS_STORAGE list is requested under code 100.
			if (permissions.size() > 0) {
				requestPermissions(PERMISSIONS_STORAGE, REQUEST_CODE_ASK_PERMISSIONS);
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions,
										   @NonNull final int[] grantResults) {
		// Only the first grant result is looked at, and neither outcome changes any state here.
		if (requestCode == REQUEST_CODE_ASK_PERMISSIONS) {
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			} else {
			}
		}
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	/*
	 * Function:显示小红点
	 */
	public void showRedPoint() {
		//判断是不是正处于此界面
		if(!isInMakeFriends){
			mBottomMenuView.showRedPoint();
		}
	}

	/*
	 * Function:隐藏小红点
	 */
	public void hideRedPoint() {
		// The badge state is read before hideRedPoint clears it. When called from tab 1,
		// mCurrentFragment is already the friends page, so the showNum call runs there with the
		// count SqliteOpen.selectNum returns for the current user code. When the page was just
		// created, updateShowNum is true and the JavaScript call is skipped.
		if(mBottomMenuView.getRedPoint()){//判断有消息
			if(makeFriendsFragment!=null){
				if(!IServerAddress.updateShowNum){
					mCurrentFragment.getWebView().loadUrl(
							"javascript:showNum("+SqliteOpen.selectNum(getApplicationContext(), UserBean.getUser(getApplicationContext()).getUserCode())+")"
					);//立即更新信息数
				}
			}
		}
		mBottomMenuView.hideRedPoint();
	}
	
	/*
	 * Function:初始化广播
	 */
	private void initBroadcast() {
		// Listens on the local broadcast manager only, so only broadcasts sent inside this app
		// reach MessageReceiver.
		mIntentFilter = new IntentFilter();
		mIntentFilter.addAction("com.bravetor.action.message.loaded");//接收消息
		mMessageReceiver = new MessageReceiver();
		LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
				mIntentFilter);
	}

	/*
	 * Function:广播接收
	 */
	private class MessageReceiver extends BroadcastReceiver {
		/**
		 * Runs on the main thread for local broadcasts; a message-loaded action lights the badge
		 * unless the friends tab is showing.
		 */
		@SuppressWarnings("unchecked")
		@Override
		public void onReceive(Context context, Intent intent) {
			// 获取action
			String action = intent.getAction();
			switch (action) {
				case "com.bravetor.action.message.loaded"://收息广播接收
					// 设置红点
					showRedPoint();
					break;
			}
		}
	}

	/*
	 * Function:初始化组件
	 */
	private void initView() {
		 // 若需要设置当前选定的TAB
		// 此处Index取决于底部TAB的顺序
		 int currentTabIndex = getIntent().getIntExtra("TabIndex", 0);

		// Assigned before the tab listener is registered and a tab is set, so the manager is ready
		// if onTabChange runs.
		mFragmentManager = getSupportFragmentManager();
		// 底部菜单
		mBottomMenuView = (BottomMenuView) findViewById(R.id.bmv_main);
		mBottomMenuView.setOnTabChangeListener(this);
		mBottomMenuView.setCurrentTab(currentTabIndex);

		// When external storage sits at /storage/emulated/0, media goes under
		// /mnt/sdcard/android/data/com.bravetor.zontes/Message. Otherwise it goes under a zontes
		// folder at the storage root. Only AUDIOPATH ends with a separator.
		if("/storage/emulated/0".equals(Environment.getExternalStorageDirectory().getAbsolutePath()))
		{
			Utils.AUDIOPATH = "/mnt/sdcard/android/data/com.bravetor.zontes/Message/audio/";
			Utils.VIDEOTHUMBPATH = "/mnt/sdcard/android/data/com.bravetor.zontes/Message/Image";
			Utils.VIDEOPATH = "/mnt/sdcard/android/data/com.bravetor.zontes/Message/video";
			Utils.EXPRESSION = "/mnt/sdcard/android/data/com.bravetor.zontes/Message/expression";
		}
		else
		{
			Utils.AUDIOPATH = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "zontes/audio/";
			Utils.VIDEOTHUMBPATH = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "zontes/Image";
			Utils.VIDEOPATH = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "zontes/video";
			Utils.EXPRESSION = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "zontes/expression";
		}

		//音频录制目录
		File file = new File(Utils.AUDIOPATH);
		if(!file.exists()){
			file.mkdirs();
		}

		// The three other paths lack a trailing separator, so one is added before building the
		// File.
		File videoThumbPath = new File(Utils.VIDEOTHUMBPATH + "/");
		if(!videoThumbPath.exists()){
			videoThumbPath.mkdirs();
		}
		File path = new File(Utils.VIDEOPATH + "/");
		if(!path.exists()){
			path.mkdirs();
		}
		File eFile = new File(Utils.EXPRESSION + "/");
		if(!eFile.exists()){
			eFile.mkdirs();
		}
	}

	private WebViewFragment renterCarFragment, makeFriendsFragment, buyCarFragment, myselfFragment, secondhandCarFragment;
	private FragmentManager mFragmentManager;
	private FragmentTransaction transaction;

	/*
	 * Function:底部菜单选项监听
	 */
	@Override
	public void onTabChange(int tabIndex) {
		//当前页面停止广播
		if(mCurrentFragment!=null){
			// The page being left stops receiving broadcasts; the page being shown registers again
			// below, so only the visible page listens.
			mCurrentFragment.unregisterBroadcastReceiver();
		}
		ub.setChatting(false);

		// The transaction field is reused; every change below is queued on it and applied in a
		// single commit at the end.
		transaction = mFragmentManager.beginTransaction();
		transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		hideAllFragment(transaction, tabIndex);
		// isInMakeFriends is cleared for every tab and set again only for tab 1. showRedPoint uses
		// it to leave the badge off while the friends tab is visible.
		isInMakeFriends=false;
		switch (tabIndex) {
			case 0:
				// A new fragment is added, which also shows it; an existing one is only shown, so
				// its web view keeps its loaded page and history.
				if (renterCarFragment == null) {
					renterCarFragment = new WebViewFragment(IServerAddress.MAIN_RENTER_CAR);
					transaction.add(R.id.frm_main, renterCarFragment);
				} else {
					transaction.show(renterCarFragment);
					renterCarFragment.registerBroadcastReceiver();
				}
				mCurrentFragment = renterCarFragment;
				isInPerson=true;
				break;
			case 1:
				if (makeFriendsFragment == null) {
					makeFriendsFragment = new WebViewFragment(IServerAddress.MAKE_FRIEND_LIFE);
					transaction.add(R.id.frm_main, makeFriendsFragment);
					IServerAddress.updateShowNum = true;//立即更新信息数
				} else {
					transaction.show(makeFriendsFragment);
					makeFriendsFragment.registerBroadcastReceiver();
					// Switching back to the friends tab reloads the dynamic list only when that
					// page is the one open.
					if(makeFriendsFragment.getUrl().contains("/Friends/dynamic.html")){
						makeFriendsFragment.updateDynamic();
					}
				}
				isInMakeFriends=true;
				mCurrentFragment = makeFriendsFragment;
				hideRedPoint();
				isInPerson=true;
				break;
			case 2:
				if (buyCarFragment == null) {
					buyCarFragment = new WebViewFragment(IServerAddress.MAIN_BUY_CAR);
					transaction.add(R.id.frm_main, buyCarFragment);
				} else {
					transaction.show(buyCarFragment);
					buyCarFragment.registerBroadcastReceiver();
				}
				mCurrentFragment = buyCarFragment;
				isInPerson=true;
				break;
			case 3:
				if (secondhandCarFragment == null) {
					secondhandCarFragment = new WebViewFragment(IServerAddress.MAIN_SECONDHAND_CAR);
					transaction.add(R.id.frm_main, secondhandCarFragment);
				} else {
					transaction.show(secondhandCarFragment);
					secondhandCarFragment.registerBroadcastReceiver();
				}
				mCurrentFragment = secondhandCarFragment;
				isInPerson=true;
				break;
			case 4:
				// Example: first visit to tab 4 creates the page and sets isInPerson false; going
				// to tab 2 sets it true; returning to tab 4 calls updateMyUI and clears it, so a
				// second tap on tab 4 does not refresh again.
				if (myselfFragment == null) {
					isInPerson=false;
					myselfFragment = new WebViewFragment(IServerAddress.MAIN_MYSELF);
					transaction.add(R.id.frm_main, myselfFragment);
					IServerAddress.updateShowNum = true;//立即更新信息数
				} else {
					transaction.show(myselfFragment);
					myselfFragment.registerBroadcastReceiver();
					if(isInPerson){
						myselfFragment.updateMyUI();
						isInPerson=false;
					}
				}
				mCurrentFragment = myselfFragment;
				break;
			default:
				break;
		}

		// commitAllowingStateLoss lets the switch go through even after the activity state has
		// been saved, at the cost of that change possibly not being restored.
		transaction.commitAllowingStateLoss();
	}

	//移除所有Tab页面
	public void clear(){
		// Removes all five tab pages in one commit and clears their fields, so the next
		// onTabChange for any tab builds a fresh fragment with its start URL.
		transaction = mFragmentManager.beginTransaction();
		if (renterCarFragment != null) transaction.remove(renterCarFragment);
		if (makeFriendsFragment != null) transaction.remove(makeFriendsFragment);
		if (myselfFragment != null) transaction.remove(myselfFragment);
		if (buyCarFragment != null) transaction.remove(buyCarFragment);
		if (secondhandCarFragment != null) transaction.remove(secondhandCarFragment);
		transaction.commitAllowingStateLoss();
		renterCarFragment = null;
		makeFriendsFragment = null;
		myselfFragment = null;
		buyCarFragment = null;
		secondhandCarFragment = null;
	}

	/*
	 * Function:判断通知权限是否开启
	 */
	private boolean isNotificationEnabled(Context context) {

		// Looks up checkOpNoThrow and the OP_POST_NOTIFICATION op code on AppOpsManager by
		// reflection, then asks for the mode of that op for this app's uid and package.
		Class appOpsClass = null;
		try {
			AppOpsManager mAppOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
			ApplicationInfo appInfo = context.getApplicationInfo();
			String pkg = context.getApplicationContext().getPackageName();
			int uid = appInfo.uid;

			appOpsClass = Class.forName(AppOpsManager.class.getName());
			Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow", Integer.TYPE, Integer.TYPE,
					String.class);
			Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");

			// The field is static, so the object passed to get is ignored and the value is read
			// from the class.
			int value = (int)opPostNotificationValue.get(Integer.class);
			// The op code and checkOpNoThrow are looked up by reflection. Where that fails, such as
			// a missing method or field, the system's own answer is used. Only MODE_ALLOWED counts
			// as enabled.
			return ((int)checkOpNoThrowMethod.invoke(mAppOps, value, uid, pkg) == AppOpsManager.MODE_ALLOWED);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return NotificationManagerCompat.from(context).areNotificationsEnabled();
	}

	/*
	 * 跳转消息栏设置
	 */
	private void chargeNotifiPermission() {
		// The settings screen opened depends on the API level: app notification settings from
		// Lollipop (21), app details on KitKat (19), and below that the app details screen from
		// Gingerbread (9) or the installed-app screen up to Froyo (8).
		if (!isNotificationEnabled(this)) {
			Intent intent = new Intent();

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
				// The package name and uid are passed as extras so the settings screen can open
				// the page for this app.
				intent.putExtra("app_package", this.getPackageName());
				intent.putExtra("app_uid", this.getApplicationInfo().uid);
				this.startActivity(intent);
			} else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
				intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.setData(Uri.parse("package:" + this.getPackageName()));
				this.startActivity(intent);
			} else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
				// On systems before KitKat the intent is started with FLAG_ACTIVITY_NEW_TASK, so
				// the settings screen opens in its own task.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
					intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
					intent.setData(Uri.fromParts("package", this.getPackageName(), null));
				} else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
					intent.setAction(Intent.ACTION_VIEW);
					intent.setClassName("com.android.settings", "com.android.setting.InstalledAppDetails");
					intent.putExtra("com.android.settings.ApplicationPkgName", this.getPackageName());
				}
				this.startActivity(intent);
			}
		}
	}

	/**
	 * Hides every created page except the one at tabIndex, then sets the status bar colour for
	 * tabs 0 to 4; another index hides all pages and leaves the colour as it was.
	 */
	private void hideAllFragment(FragmentTransaction transaction, int tabIndex) {
		if (renterCarFragment != null && tabIndex != 0) {
			transaction.hide(renterCarFragment);
		}
		if (makeFriendsFragment != null && tabIndex != 1) {
			transaction.hide(makeFriendsFragment);
		}
		if (buyCarFragment != null && tabIndex != 2) {
			transaction.hide(buyCarFragment);
		}
		if (secondhandCarFragment != null && tabIndex != 3) {
			transaction.hide(secondhandCarFragment);
		}
		if (myselfFragment != null && tabIndex != 4) {
			transaction.hide(myselfFragment);
		}

		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				Window window = getWindow();
				// setStatusBarColor takes effect only with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set
				// and FLAG_TRANSLUCENT_STATUS cleared, so both flags are changed first.
				window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
				switch (tabIndex) {
					case 0:
						window.setStatusBarColor(Color.BLACK);
						break;
					case 1:
						window.setStatusBarColor(Color.BLACK);
						break;
					case 2:
						window.setStatusBarColor(Color.BLACK);
						break;
					case 3:
						window.setStatusBarColor(Color.BLACK);
						break;
					case 4:
						window.setStatusBarColor(Color.BLACK);
						break;
				}

			}
		} catch (Exception e) {
			Log.e("exception", "MainActivity.hideAllFragment" + e.toString());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Single-Uri path: a cancelled result or a missing intent delivers null, which tells the
		// page no file was chosen.
		if (requestCode == FILECHOOSER_RESULTCODE) {
			if (null == mUploadMessage)
				return;
			Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();

			mUploadMessage.onReceiveValue(result);
			mUploadMessage = null;

		} else if (requestCode == REQUEST_SELECT_FILE) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				if (uploadMessage == null)
					return;
				// parseResult turns the result code and intent into the Uri array; the callback is
				// cleared afterwards so it is not answered twice.
				uploadMessage.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
				uploadMessage = null;
			}

		}
	}

	/**
	 * Depends on a tab having been selected; before onTabChange has set mCurrentFragment there is
	 * no page to return.
	 */
	private WebView getCurrentWebView() {
		return mCurrentFragment.getWebView();
	}

	@Override
	public void onBackPressed() {
		WebView mWebView = getCurrentWebView();
		Log.e("MainActivity", "onBackPressed: "+mWebView.canGoBack() );
		// The branches are checked in order and at most one runs. An open card page refreshes the
		// personal page's service area, a running video is closed, an order detail page is sent to
		// its index by script, other non-index pages step back in history, and only when none
		// applies does the double-press exit logic run.
		if(mWebView != null && mWebView.canGoBack() && mWebView.getUrl().contains("/usercenter/shmall/AccountUserCard.html")){
			myselfFragment.updateServiceUI();
		}else if (mWebView != null && IServerAddress.isVideoRunning) {
			mWebView.loadUrl("javascript:closeX5VideoPlayer()");
			IServerAddress.isVideoRunning = false;
		}else if(mWebView != null && mWebView.canGoBack() && isNotIndex(mWebView.getUrl()) && mWebView.getUrl().contains("orderDetail.html")){
			mWebView.loadUrl("javascript:goShareMotoIndex()");
		}else if(mWebView != null && mWebView.canGoBack() && isNotIndex(mWebView.getUrl()) && !mWebView.getUrl().contains("/usercenter/shmall/AccountUserCard.html")){
			// After stepping back, an empty history means the page is at its start, so the bottom
			// menu is shown again.
			mWebView.goBack();
			if(!mWebView.canGoBack()){
				showBottom();
			}
		}else {

			// The first press arms canExit and shows a toast. A second press within 2000 ms
			// finishes the activity. The TimerTask clears the flag on the timer's own thread, so the
			// flag is volatile.
			if(!canExit){
				canExit = true;
				LogUtils.toast(MainActivity.this, "再按一次退出程序");
				new Timer().schedule(new TimerTask() {
					@Override
					public void run() {
						canExit = false;
					}
				}, 2000);
			}else{
				finish();
			}

		}
	}

	/*
	 * 判断不是首页
	 */
	private boolean isNotIndex(String url){
		// Lower-casing makes the match case-insensitive. Example: a URL ending in
		// /Friends/dynamic.html becomes /friends/dynamic.html, matches, and counts as an index
		// page, so back press leads to the exit prompt instead of goBack.
		url = url.toLowerCase();
		return !(url.contains("/shopmall/index.html") ||
				url.contains("/index.html") ||
				url.contains("shcar/shcar-index.html") ||
				url.contains("/shcar/index.html") ||
				url.contains("/usercenter/personalcenter.html") ||
				url.contains("/friends/friendslist.html") ||
				url.contains("/friends/dynamic.html"));
	}

	/*
	 * 地图定位
	 */
	private void initLocation() {
		// 初始化地位
		mLocationClient = new LocationClient(getApplicationContext());
		// The listener receives this activity and is registered before the options are set and
		// start is called.
		mLocationListener = new MyLocationListener(this);

		mLocationClient.registerLocationListener(mLocationListener);

		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 可选，默认高精度，设置定位模式，高精度，低功耗，仅设备
		option.setCoorType("bd09ll");// 可选，默认gcj02，设置返回的定位结果坐标系
		// Requests a fix every 10000 ms, that is every 10 seconds, until stop is called in
		// onDestroy.
		option.setScanSpan(10000);// 可选，默认0，即仅定位一次，设置发起定位请求的间隔需要大于等于1000ms才是有效的
		option.setIsNeedAddress(true);// 必须勾选才有后续的定位信息
		option.setOpenGps(true);// 可选，默认false，设置是否使用gps
		option.setLocationNotify(true);// 可选，默认false，设置是否当gps有效时按照1S1次频率输出GPS结果
		option.setIsNeedLocationDescribe(true);// 可选，默认false，设置是否需要位置语义化结果，可以在BDLocation.getLocationDescribe里得到，结果类似于“在北京天安门附近”
		option.setIsNeedLocationPoiList(true);// 可选，默认false，设置是否需要POI结果，可以在BDLocation.getPoiList里得到
		option.setIgnoreKillProcess(false);// 可选，默认true，定位SDK内部是一个service，并放到了独立进程。设置是否在stop的时候杀死这个进程，默认杀死
		option.setEnableSimulateGps(false);// 可选，默认false，设置是否需要过滤gps仿真结果，默认需要
		mLocationClient.setLocOption(option);
		mLocationClient.start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each flag is consumed once: the refresh runs and the flag is cleared, so returning again
		// does not repeat the refresh.
		if (IServerAddress.remindBack) {
			if(mCurrentFragment!=null){
				mCurrentFragment.updateUI();
			}
			IServerAddress.remindBack = false;
		}
		// This flag is cleared only when the friends page exists, so the request stays pending
		// until a resume after that tab has been created.
		if (IServerAddress.updateDynamic) {
			if(makeFriendsFragment!=null){
				makeFriendsFragment.updateDynamic();
				IServerAddress.updateDynamic =false;
			}
		}
		if (IServerAddress.refreshdataBack) {
			if(mCurrentFragment!=null){
				mCurrentFragment.updateMyUI();
			}
			IServerAddress.refreshdataBack = false;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This stops the client started in initLocation, and the broadcasts of initBroadcast and
		// of the page shown.
		mLocationClient.stop();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
		if(mCurrentFragment!=null){
			mCurrentFragment.unregisterBroadcastReceiver();
		}
	}

	/**
	 * Opens the picker in single-selection video mode with the camera option, one item at most,
	 * under request code 11.
	 */
	public void toSelectVideo() {
		try {
			PhotoPickerIntent intent = new PhotoPickerIntent(getApplicationContext());
			intent.setSelectModel(SelectModel.SINGLE);
			intent.setSelectVideo(true);
			intent.setShowCarema(true);
			intent.setMaxTotal(1); // 最多选择数量
			startActivityForResult(intent, 11);
		} catch (Exception e) {
			Log.e("exception", "MainActivity.toSelectVideo"+e.toString());
			Toast.makeText(getApplicationContext(), "选择视频出错，请稍后再试", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Hides the divider line together with the menu so no stray line stays above the page.
	 */
	public void hideBottom() {
		findViewById(R.id.bmv_main_topline).setVisibility(View.GONE);
		mBottomMenuView.setVisibility(View.GONE);
	}

	public void showBottom() {
		findViewById(R.id.bmv_main_topline).setVisibility(View.VISIBLE);
		mBottomMenuView.setVisibility(View.VISIBLE);
	}

	/**
	 * Sets the selected tab on the menu view, which triggers onTabChange only if BottomMenuView
	 * calls its listener when the current tab is set.
	 */
	public void toNewtab(int index) {
		mBottomMenuView.setCurrentTab(index);
	}
}
