/*
 * Shows shopping-cart pages in a WebView, with a title-bar edit button and a back button that
 * walks the WebView history while keeping a stack of page titles. Tapped links are routed by their
 * ending: the personal-center and index pages close the activity, pay.html opens PayMentActivity
 * with type "payment", off-server links go to outside apps, and server links load in place. When a
 * server page finishes loading, the user name and password stored in "userstorage" are passed to
 * the page's automaticLogin function. Local broadcasts for a finished picture upload or QR scan
 * become handler messages 101 and 102, which call page functions; message 100 opens another
 * instance of this activity. The receiver is registered at the end of onCreate and unregistered in
 * onDestroy.
 */
package com.bravetor.zontes.order;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.bravetor.zontes.MainWebAppInterface;
import com.bravetor.zontes.R;
import com.bravetor.zontes.config.NetUrlConfig;
import com.bravetor.zontes.utils.SystemStatusManager;
import com.bravetor.zontes.widget.CustomProgressDialog;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class ShopCartActivity extends Activity{

	//左上角退回按钮
	private ImageButton btnreturn;
	//状态栏文本指示维
	private TextView mTitleTextView;
	//编辑按钮
	private TextView editShopCartTextView;

	//PIC列表广播接收
	private LocalBroadcastManager localbroadcast;
	private PICBroadCastReceiver mBroadcastReciver;

	private Button editbtn;
	//站点页面过程显示进度条
	private CustomProgressDialog progressDialog = null;

	private WebView webcontrol1;

	private View titleview;

	/**
	 * This result code is set only when the title-bar back button closes the activity; the
	 * hardware back key sets RESULT_OK instead.
	 */
	private int resultok=2;

	/**
	 * Each title the WebView reports is added here, and the back button pops one entry per goBack
	 * so the title bar shows the previous page.
	 */
	List<String> titles = new ArrayList<String>();
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		overridePendingTransition(R.anim.activity_in_from_right,R.anim.activity_out_to_left);
		super.onCreate(savedInstanceState);
		setTranslucentStatus();
		setContentView(R.layout.activity_single);

		//启动某URL
		String strUrl = this.getIntent().getStringExtra("url");
		
		// 主页左上角返回按钮
		mTitleTextView = (TextView) this.findViewById(R.id.text_title);
		editShopCartTextView = (TextView) this.findViewById(R.id.editShopCart);
		//显示编辑按钮
		editShopCartTextView.setVisibility(View.VISIBLE);
		editShopCartTextView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The edit button runs the page's clickedit() function through a javascript: URL.
				webcontrol1.loadUrl("javascript:clickedit();");
			}
		});

		titleview = this.findViewById(R.id.layout_title);
		btnreturn = (ImageButton)titleview.findViewById(R.id.btn_return);
		btnreturn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				WebBackForwardList mWebBackForwardList = webcontrol1.copyBackForwardList();
				// All three conditions must hold to go back; for example, at history index 1 the
				// button finishes the activity, and at index 2 it goes back and shows the
				// second-to-last title.
				if(webcontrol1.canGoBack() && titles.size() > 1 && mWebBackForwardList.getCurrentIndex() > 1)
				{
					webcontrol1.goBack();//返回上一页面
					titles.remove(titles.size()-1);
					mTitleTextView.setText(titles.get(titles.size()-1));
				}
				else {
					ShopCartActivity.this.setResult(resultok, null);
					ShopCartActivity.this.finish();
				}
			}
		});
		
		webcontrol1 = (WebView) this.findViewById(R.id.webView1);
		final WebSettings wSet=webcontrol1.getSettings();
		wSet.setJavaScriptEnabled(true);
		wSet.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webcontrol1.loadUrl("");
		// Here the bridge is attached once, for every page this view loads, under the name the
		// pages call.
		webcontrol1.addJavascriptInterface(new MainWebAppInterface(ShopCartActivity.this,_handle,getIntent()), "tyzt201701");
		webcontrol1.setWebViewClient(new WebViewClient()
		{
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if(!url.endsWith("ShopCart.html"))
				{
					// The edit button is hidden on any navigation away from ShopCart.html, and
					// nothing in this file shows it again.
					editShopCartTextView.setVisibility(View.GONE);
				}

				if(url.endsWith("personalcenter.html"))
				{
					ShopCartActivity.this.setResult(RESULT_OK, null);
					ShopCartActivity.this.finish();
				}
				else if(url.endsWith("index.html"))
				{
					ShopCartActivity.this.setResult(RESULT_OK, null);
					ShopCartActivity.this.finish();
				}
				else if(url.endsWith("pay.html"))
				{
					Intent intent = new Intent();
					intent.putExtra("paytype","payment");
					intent.putExtra("url",url);
					intent.setClass(ShopCartActivity.this,PayMentActivity.class);
					// PayMentActivity returns RESULT_OK from both of its exit paths, and
					// onActivityResult then reloads this cart page.
					startActivityForResult(intent,0);
				}
				else if(!isServerPage(url))
				{
					//外部网站的页面不在带app接口的WebView里打开
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				}
				else {
					view.loadUrl(url);
				}
				return true;
			}
		});
		webcontrol1.setWebChromeClient(new WebChromeClient()
		{
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// The stored values default to "" when absent; JSONObject.quote wraps each value
				// in quotes and escapes quotes and backslashes, so it forms a valid JS string
				// literal.
				if(100 == newProgress && isServerPage(view.getUrl()))
				{
					SharedPreferences preferences = getSharedPreferences("userstorage", Context.MODE_PRIVATE);
					String username = preferences.getString("user","");
					String password = preferences.getString("pwd","");
					// 作为JS字符串字面量转义后传入
					webcontrol1.loadUrl("javascript:automaticLogin(" + JSONObject.quote(username) + "," + JSONObject.quote(password) + ")");
				}

				if (newProgress < 100) {
					StartProgressDialog("");
				} else {
					StopProgressDialog();
				}
			}
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				// Titles are appended, never replaced, so the stack grows with each title
				// received.
				titles.add(title);
				mTitleTextView.setText(title);
			}
		});

		webcontrol1.loadUrl(strUrl);
		// The receiver is registered only after the WebView and _handle exist, since its messages
		// act on both.
		registerBroadcastReceiver();
	}
	
	@Override 
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			setResult(RESULT_OK, null);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		overridePendingTransition(R.anim.activity_in_from_left, R.anim.activity_out_to_right);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Unregistering here pairs with the registration at the end of onCreate.
		unregisterBroadcastReceiver();
		super.onDestroy();
	}

	//开启进度条对话框等待
	private void StartProgressDialog(String msg)
	{
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(ShopCartActivity.this);
			progressDialog.setMessage(msg);
		}
		progressDialog.show();
	}
	
	//结束进度条对话框
	private void StopProgressDialog()
	{
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 *  Message为特定信息UI更新Handler定义
	*/
    @SuppressLint("HandlerLeak")
	public Handler _handle = new Handler() {

        public void handleMessage(Message msg) {
        	switch (msg.what) {
				case 100:
					Intent intent = new Intent();
					intent.putExtra("url",msg.obj.toString());
					intent.setClass(ShopCartActivity.this,ShopCartActivity.class);
					startActivityForResult(intent,0);
					break;
				case 101:
					// The image URL is quoted into a JS string argument for the page's loadpic
					// function.
					webcontrol1.loadUrl("javascript:loadpic(" + JSONObject.quote(msg.obj.toString()) + ")");
					break;
				case 102:
					webcontrol1.loadUrl("javascript:loadqrcode(" + JSONObject.quote(msg.obj.toString()) + ")");
					break;
		       default:
					break;
          }
        }
    };

	/**
	 * A null URL is not a server page; otherwise scheme and host must match case-insensitively and
	 * the port must match exactly.
	 */
	private boolean isServerPage(String url) {
		if (url == null) {
			return false;
		}
		Uri page = Uri.parse(url);
		Uri server = Uri.parse(NetUrlConfig.ServerUrl);
		return page.getScheme() != null && page.getScheme().equalsIgnoreCase(server.getScheme())
				&& page.getHost() != null && page.getHost().equalsIgnoreCase(server.getHost())
				&& page.getPort() == server.getPort();
	}

	@SuppressLint("NewApi")
	private void setTranslucentStatus() {

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

			SystemStatusManager tintManager = new SystemStatusManager(this);

			tintManager.setStatusBarTintEnabled(true);

			tintManager.setStatusBarTintResource(R.color.tab_main_colortop);//通知栏所需颜色

			this.getWindow().getDecorView().setFitsSystemWindows(true);//自定义状态栏颜色
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) 
		{
			case RESULT_OK:
				webcontrol1.reload(); 
				break;
			default:
				break;
		}
	}

	void registerBroadcastReceiver() {
		// The null check stops a second call from registering the same receiver twice.
		if (mBroadcastReciver == null) {
			mBroadcastReciver = new PICBroadCastReceiver();
			IntentFilter filter = new IntentFilter();
			//处理图片上传完成
			filter.addAction(NetUrlConfig.BroadCastPicUploadFinish);
			//处理二维码识别完成
			filter.addAction(NetUrlConfig.BroadCastQRCodeScanFinish);
			localbroadcast = LocalBroadcastManager.getInstance(this);
			localbroadcast.registerReceiver(mBroadcastReciver, filter);
		}
	}

	void unregisterBroadcastReceiver() {
		// Both fields are set only by a registration, so the call is skipped when none happened.
		if (localbroadcast != null && mBroadcastReciver != null) {
			localbroadcast.unregisterReceiver(mBroadcastReciver);
		}
	}

	private class PICBroadCastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(NetUrlConfig.BroadCastPicUploadFinish)) {
				// 上传的服务器图片地址文件名
				String msg = intent.getStringExtra("data");
				Message msg1 = _handle.obtainMessage();
				msg1.what = 101;
				// The broadcast carries only the uploaded file name; it is prefixed with
				// httpimgsrc to form the image URL sent as message 101.
				msg1.obj = NetUrlConfig.httpimgsrc + msg;
				_handle.sendMessage(msg1);
			} else if (intent.getAction().equals(NetUrlConfig.BroadCastQRCodeScanFinish)) {
				// 二维码扫描返回的结果
				String msg = intent.getStringExtra("data");
				Message msg1 = _handle.obtainMessage();
				msg1.what = 102;
				// The scanned text is passed on unchanged as message 102.
				msg1.obj = msg;
				_handle.sendMessage(msg1);
			}
		}
	}

}
