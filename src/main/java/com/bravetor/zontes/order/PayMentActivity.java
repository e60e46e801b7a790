/*
 * Hosts a single payment page in a WebView and picks the page from the launching intent. A known
 * payment type selects either a bundled local page or the caller's "url" extra; with no type, the
 * "url" extra is loaded. Links tapped in the page are intercepted: WeChat pay links go to an
 * outside app, and other links load in the same view with a fixed Referer header. Before each
 * load, setBridge attaches or removes the JavaScript bridge for that URL. The bridge can post
 * message 100 to _handle, which opens another instance of this activity; when that child returns
 * RESULT_OK, this page reloads.
 */
package com.bravetor.zontes.order;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.bravetor.zontes.MainWebAppInterface;
import com.bravetor.zontes.ProductActivity;
import com.bravetor.zontes.R;
import com.bravetor.zontes.config.NetUrlConfig;
import com.bravetor.zontes.utils.SystemStatusManager;
import com.bravetor.zontes.widget.CustomProgressDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * 支付
 */
public class PayMentActivity extends Activity{

	//左上角退回按钮
	private ImageButton btnreturn;
	//标题按钮
	private TextView mTitleTextView;

	private Button editbtn;
	//站点页面过程显示进度条
	private CustomProgressDialog progressDialog = null;

	private WebView webcontrol1;
	private String payType="";
	private String urladdress = "";
	private View titleview;
	private MainWebAppInterface bridge;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		overridePendingTransition(R.anim.activity_in_from_right,R.anim.activity_out_to_left);
		super.onCreate(savedInstanceState);
		setTranslucentStatus();
		setContentView(R.layout.activity_single);

		//获取传递参数
		payType =  this.getIntent().getStringExtra("paytype");
		// 消息100重新打开本页面时没有支付类型，打开传来的url
		if (payType == null) {
			// Switching on a null String throws NullPointerException, so a missing type becomes ""
			// and takes the default branch, which keeps the url extra read here.
			payType = "";
			urladdress = this.getIntent().getStringExtra("url");
		}

		switch(payType)
		{
			// "alipay" and "payment" load bundled pages under LocalHtmlDIR, and the other three
			// named types load the caller's url; an unknown non-null type leaves urladdress as "".
			case "alipay":
				urladdress = NetUrlConfig.LocalHtmlDIR + "pay/alipay.html";
				break;
			case "wetchat":
				urladdress = this.getIntent().getStringExtra("url");
				break;
			case "icbcpay":
				urladdress = this.getIntent().getStringExtra("url");
				break;
			case "payment":
				urladdress = NetUrlConfig.LocalHtmlDIR + "pay/pay.html";
				break;
			case "cbcpay":
				urladdress = this.getIntent().getStringExtra("url");
				break;
			default:
				break;
		}

		// 主页左上角返回按钮
		mTitleTextView = (TextView) this.findViewById(R.id.text_title);

		titleview = this.findViewById(R.id.layout_title);
		btnreturn = (ImageButton)titleview.findViewById(R.id.btn_return);
		btnreturn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
					PayMentActivity.this.setResult(RESULT_OK, null);
					PayMentActivity.this.finish();
			}
		});
		
		webcontrol1 = (WebView) this.findViewById(R.id.webView1);
		final WebSettings wSet=webcontrol1.getSettings();
		wSet.setJavaScriptEnabled(true);
		wSet.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webcontrol1.loadUrl("");
		// The bridge is built once and reused by every setBridge call, so it must exist before the
		// first call below.
		bridge = new MainWebAppInterface(PayMentActivity.this,_handle,getIntent());
		setBridge(urladdress);
		webcontrol1.setWebViewClient(new WebViewClient()
		{
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Links with this scheme are handed to whichever app handles them, through
				// ACTION_VIEW, instead of being loaded in the WebView.
				if (url.startsWith("weixin://wap/pay?")) {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(url));
					startActivity(intent);
				} else {
					Map<String, String> extraHeaders = new HashMap<String, String>();
					extraHeaders.put("Referer", "http://m.shop.example");
					// The bridge decision runs before loadUrl, so it matches the page about to be
					// loaded rather than the one being left.
					setBridge(url);
					view.loadUrl(url, extraHeaders);
				}
				// Returning true means the WebView never loads the URL by itself; both branches
				// above have already dealt with it.
				return true;
			}

			@Override
			public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
				// Cancelling aborts the load on any certificate error, so such a page never shows.
				handler.cancel();
			}
		});
		webcontrol1.setWebChromeClient(new WebChromeClient()
		{
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// StartProgressDialog reuses an existing dialog, so repeated progress values below
				// 100 only show it again.
				if (newProgress < 100) {
					StartProgressDialog("");
				} else {
					StopProgressDialog();
				}
			}
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				mTitleTextView.setText(title);
			}
		});

		webcontrol1.loadUrl(urladdress);
	}

	// 只有商城服务器的页面可以调用app接口
	private void setBridge(String url) {
		// Whether a URL counts as a server page is decided by ProductActivity.isServerPage; the
		// interface name must match the one the pages call.
		if (ProductActivity.isServerPage(url)) {
			webcontrol1.addJavascriptInterface(bridge, "tyzt201701");
		} else {
			webcontrol1.removeJavascriptInterface("tyzt201701");
		}
	}
	
	@Override 
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
		// Checking for a repeat count of 0 makes a held key finish the activity only once.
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
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) 
		{
			case RESULT_OK:
				// Only RESULT_OK from a child reloads the page; any other result is ignored.
				webcontrol1.reload(); 
				break;
			default:
				break;
		}
	}
	
	//开启进度条对话框等待
	private void StartProgressDialog(String msg)
	{
		if (progressDialog == null) {
			progressDialog = CustomProgressDialog.createDialog(PayMentActivity.this);
			progressDialog.setMessage(msg);
		}
		progressDialog.show();
	}
	
	//结束进度条对话框
	private void StopProgressDialog()
	{
		if (progressDialog != null) {
			progressDialog.dismiss();
			// Clearing the field makes the next StartProgressDialog create a new dialog instead of
			// showing the dismissed one.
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
					// The message object must be the non-null URL string that the child instance
					// will load through its "url" extra.
					intent.putExtra("url",msg.obj.toString());
					intent.setClass(PayMentActivity.this,PayMentActivity.class);
					startActivityForResult(intent,0);
					break;
		       default:
					break;
          }
        }
    };


	@SuppressLint("NewApi")
	private void setTranslucentStatus() {

		// The translucent status bar and tint are applied only on KitKat and later.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

			SystemStatusManager tintManager = new SystemStatusManager(this);

			tintManager.setStatusBarTintEnabled(true);

			tintManager.setStatusBarTintResource(R.color.tab_main_colortop);//通知栏所需颜色

			this.getWindow().getDecorView().setFitsSystemWindows(true);//自定义状态栏颜色
		}
	}

}
