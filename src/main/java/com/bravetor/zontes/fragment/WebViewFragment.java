package com.bravetor.zontes.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bravetor.zontes.MainActivity;
import com.bravetor.zontes.MainWebAppInterface;
import com.bravetor.zontes.ProductActivity;
import com.bravetor.zontes.bean.UserBean;
import com.bravetor.zontes.config.NetUrlConfig;
import com.bravetor.zontes.order.ShopCartActivity;
import com.bravetor.zontes.utils.IServerAddress;
import com.bravetor.zontes.utils.SqliteOpen;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import org.json.JSONObject;

/**
 * <p>底部菜单的一个页面</p>
 */
public class WebViewFragment extends Fragment {

	private String url;
	private WebView mWebView;

	private LocalBroadcastManager localbroadcast;
	private PICBroadCastReceiver mBroadcastReciver;

	@SuppressLint("HandlerLeak")
	private Handler _handle = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 51: {
					//打开购物车
					Intent intent = new Intent();
					intent.putExtra("url", NetUrlConfig.ServerUrl + "/order/ShopCart.html");
					intent.setClass(getActivity(), ShopCartActivity.class);
					startActivityForResult(intent, 1);
				}
				break;
				default:
					break;
			}
		}
	};

	public WebViewFragment(String url) {
		this.url = url;
	}

	@Override
	@SuppressLint("SetJavaScriptEnabled")
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mWebView = new WebView(getActivity());
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.addJavascriptInterface(
				new MainWebAppInterface(getActivity(), _handle, getActivity().getIntent()), "tyzt201701");
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (!ProductActivity.isServerPage(url)) {
					// 外部网站的页面不在带app接口的WebView里打开
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} else {
					view.loadUrl(url);
				}
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// 新建的页面加载完成后立即更新信息数
				if (IServerAddress.updateShowNum) {
					IServerAddress.updateShowNum = false;
					view.loadUrl("javascript:showNum(" + SqliteOpen.selectNum(getActivity(),
							UserBean.getUser(getActivity()).getUserCode()) + ")");
				}
			}
		});
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
											 FileChooserParams fileChooserParams) {
				// 结果由MainActivity.onActivityResult交给页面
				MainActivity activity = (MainActivity) getActivity();
				activity.uploadMessage = filePathCallback;
				activity.startActivityForResult(fileChooserParams.createIntent(), MainActivity.REQUEST_SELECT_FILE);
				return true;
			}
		});
		mWebView.loadUrl(url);
		registerBroadcastReceiver();
		return mWebView;
	}

	public WebView getWebView() {
		return mWebView;
	}

	public String getUrl() {
		return mWebView.getUrl();
	}

	public void updateUI() {
		mWebView.loadUrl("javascript:updateUI()");
	}

	public void updateMyUI() {
		mWebView.loadUrl("javascript:updateMyUI()");
	}

	public void updateDynamic() {
		mWebView.loadUrl("javascript:updateDynamic()");
	}

	public void updateServiceUI() {
		mWebView.loadUrl("javascript:updateServiceUI()");
	}

	/**
	 * 图片上传完成、二维码扫描完成的广播，交给页面
	 */
	private class PICBroadCastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String msg = intent.getStringExtra("data");
			if (intent.getAction().equals(NetUrlConfig.BroadCastPicUploadFinish)) {
				mWebView.loadUrl("javascript:loadpic(" + JSONObject.quote(NetUrlConfig.httpimgsrc + msg) + ")");
			} else if (intent.getAction().equals(NetUrlConfig.BroadCastQRCodeScanFinish)) {
				mWebView.loadUrl("javascript:loadqrcode(" + JSONObject.quote(msg) + ")");
			}
		}
	}

	public void registerBroadcastReceiver() {
		if (mBroadcastReciver == null) {
			mBroadcastReciver = new PICBroadCastReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction(NetUrlConfig.BroadCastPicUploadFinish);
			filter.addAction(NetUrlConfig.BroadCastQRCodeScanFinish);
			localbroadcast = LocalBroadcastManager.getInstance(getActivity());
			localbroadcast.registerReceiver(mBroadcastReciver, filter);
		}
	}

	public void unregisterBroadcastReceiver() {
		if (mBroadcastReciver != null) {
			localbroadcast.unregisterReceiver(mBroadcastReciver);
			mBroadcastReciver = null;
		}
	}
}
