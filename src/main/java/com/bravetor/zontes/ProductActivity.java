/*
 * Shows one server page in a WebView under a title bar with a back button, a shopping-cart button
 * with a count badge, and an edit action that calls the page's clickedit(). The page calls back
 * through a MainWebAppInterface bridge. Its requests and the local broadcasts for finished picture
 * uploads and QR scans all arrive as numbered messages on _handle. _handle then starts activities
 * or calls page functions such as loadpic and loadqrcode. The titles list records each received
 * page title so the back button can show the previous page's title. Each finished page load passes
 * the stored credentials to the page's automaticLogin.
 */
package com.bravetor.zontes;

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
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.bravetor.zontes.config.NetUrlConfig;
import com.bravetor.zontes.order.ShopCartActivity;
import com.bravetor.zontes.utils.SystemStatusManager;
import com.bravetor.zontes.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductActivity extends Activity {

    private String TAG = "ProductActivity";
    //利用WebView作为一个控件方便在界面中使用，不用启用浏览器
    private WebView webcontrol1;

    //显示页面标题控件
    private TextView mTitleTextView;
    private TextView mNumTextView;
    private ImageButton btnreturn;

    //页面加载进度对话框
    private CustomProgressDialog progressDialog = null;
    private Uri imageUri;
    private View titleview;
    //页面历史访问标题列表，用于点击返回时对应历史页面标题
    List<String> titles = new ArrayList<String>();
    private ImageButton btnshopcart;

    private PICBroadCastReceiver mBroadcastReciver;
    private LocalBroadcastManager localbroadcast;
    private TextView editShopCartTextView;

    /**
     * The handler is created while the activity is being constructed, so handleMessage runs on the
     * UI thread. Codes: 100 opens a URL in a new ProductActivity, 101 and 102 pass data to the
     * page, 50 refreshes the cart badge, 51 opens the cart, and 103 opens the full-screen image
     * viewer.
     */
    @SuppressLint("HandlerLeak")
    public Handler _handle = new Handler() {
        @SuppressWarnings("deprecation")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100: {
                    //打开接收到的url
                    Intent intent = new Intent();
                    intent.putExtra("url", msg.obj.toString());
                    intent.setClass(ProductActivity.this, ProductActivity.class);
                    // Request code 0. onActivityResult looks only at the result code.
                    startActivityForResult(intent, 0);
                }
                break;
                case 102: {
                    Log.d(TAG, msg.obj.toString());
                    //把扫描结果传给页面
                    webcontrol1.loadUrl("javascript:loadqrcode(" + JSONObject.quote(msg.obj.toString()) + ")");
                }
                break;
                // JSONObject.quote escapes the text into a valid JavaScript string literal, so
                // quotes or backslashes in the value cannot break the javascript: call.
                case 101:
                    //短连接图片上传成功，跳用WEB服务器图片上传事件，将图片上传到服务器
                    webcontrol1.loadUrl("javascript:loadpic(" + JSONObject.quote(msg.obj.toString()) + ")");
                    break;
                // A missing or empty "shopcartcount" hides the badge instead of showing an empty
                // one.
                case 50: {
                    //购物车数量显示更新
                    SharedPreferences preferences = getSharedPreferences("userstorage", Context.MODE_PRIVATE);
                    String count = preferences.getString("shopcartcount", "");
                    if (count != null && count.length() > 0) {
                        mNumTextView.setVisibility(View.VISIBLE);
                        mNumTextView.setText(count);
                    } else {
                        mNumTextView.setVisibility(View.GONE);
                    }
                }
                break;
                case 51: {
                    //打开购物车
                    Intent intent1 = new Intent();
                    intent1.putExtra("url", NetUrlConfig.ServerUrl + "/order/ShopCart.html");
                    intent1.setClass(ProductActivity.this, ShopCartActivity.class);
                    startActivityForResult(intent1, 1);
                }
                break;
                // msg.obj must be a JSON array whose first object holds "ReusltPict" (spelled this
                // way) and "ResultIndex". Example: ReusltPict "a.jpg;b.jpg" with ResultIndex "1"
                // opens the viewer on [a.jpg, b.jpg] at index 1. A JSONException is only printed.
                case 103: {
                    //浏览全屏显示图片
                    String imagecontent = (String) msg.obj;
                    Intent intentpic = new Intent(ProductActivity.this,
                            ImageDetailActivity.class);
                    List<String> mImages = new ArrayList<>();
                    try {
                        JSONArray array = new JSONArray(imagecontent);
                        JSONObject jsonobject = array.getJSONObject(0);
                        String picts = jsonobject.getString("ReusltPict");
                        int index = Integer.parseInt(jsonobject.getString("ResultIndex"));
                        if (picts.contains(";")) {
                            String[] picarry = picts.split(";");
                            for (int i = 0; i < picarry.length; i++) {
                                mImages.add(picarry[i]);
                            }
                        } else {
                            mImages.add(picts);
                        }

                        // The cast selects the Serializable putExtra overload. It holds because
                        // mImages was built as an ArrayList.
                        intentpic.putExtra("pictures", (ArrayList<String>) mImages);
                        intentpic.putExtra("index", index);
                        startActivity(intentpic);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
                default:
                    break;
            }
        }
    };

    /**
     * The starting intent must carry a non-null "url" extra, because urladdress is dereferenced
     * below. The views and WebView are set up first, then the URL is loaded and the broadcast
     * receiver registered.
     */
    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void onCreate(Bundle savedInstanceState) {
        // 定义进入动画效果
        overridePendingTransition(R.anim.activity_in_from_right,
                R.anim.activity_out_to_left);
        super.onCreate(savedInstanceState);

        setTranslucentStatus();
        setContentView(R.layout.activity_single);
        String urladdress = getIntent().getStringExtra("url");
        mTitleTextView = (TextView) findViewById(R.id.text_title);
        titleview = findViewById(R.id.layout_title);

        //显示购物车数量控件
        mNumTextView = (TextView) findViewById(R.id.textNum);
        editShopCartTextView=(TextView)findViewById(R.id.editShopCart);
        editShopCartTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands the edit action to the page's own clickedit() function.
                webcontrol1.loadUrl("javascript:clickedit();");
            }
        });
        //后退操作
        btnreturn = (ImageButton) titleview.findViewById(R.id.btn_return);

        btnreturn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                WebBackForwardList mWebBackForwardList = webcontrol1
                        .copyBackForwardList();
                
                // Goes back inside the WebView only when it has history and more than one title is
                // recorded. Example: titles [A, B] goes back and leaves [A], showing A. With a
                // single title, the activity finishes with RESULT_OK instead.
                if (webcontrol1.canGoBack() && titles.size() > 1
                        && mWebBackForwardList.getCurrentIndex() > 0) {
                    webcontrol1.goBack();
                    titles.remove(titles.size() - 1);
                    mTitleTextView.setText(titles.get(titles.size() - 1));

                } else {
                    setResult(RESULT_OK, null);
                    finish();
                }
            }
        });


        //打开购物车操作
        btnshopcart = (ImageButton) titleview.findViewById(R.id.btn_shopcart);
        // Starts the same cart activity as handler code 51, with request code 1.
        btnshopcart.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //打开购物车
                Intent intent = new Intent();
                intent.putExtra("url", NetUrlConfig.ServerUrl + "/order/ShopCart.html");
                intent.setClass(ProductActivity.this, ShopCartActivity.class);
                startActivityForResult(intent, 1);
            }
        });

        webcontrol1 = (WebView) findViewById(R.id.webView1);
        webcontrol1.setDownloadListener(new WebViewDownLoadListener());
        WebSettings wSet = webcontrol1.getSettings();
        // JavaScript is needed both for the bridge and for the javascript: calls this activity
        // makes into the page.
        wSet.setJavaScriptEnabled(true);
        wSet.setAllowFileAccess(true);

        wSet.setCacheMode(WebSettings.LOAD_NO_CACHE);

        // Page scripts reach the bridge under this name. The bridge gets _handle so that a cart
        // request lands in case 51.
        webcontrol1.addJavascriptInterface(
                new MainWebAppInterface(
                        ProductActivity.this, _handle, this.getIntent()), "tyzt201701");

        webcontrol1.setWebViewClient(new WebViewClient() {

            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //判断现在网址如果是商品列表或是商品详情界面，就显示购物车按钮

                if (url.indexOf("products") != -1 && !url.endsWith("Appointment.html") && !url.endsWith("search.html")) {
                    btnshopcart.setVisibility(View.VISIBLE);
                } else {
                    btnshopcart.setVisibility(View.GONE);
                    mNumTextView.setVisibility(View.GONE);
                }

                // personalcenter.html and index.html close this activity so the screen beneath
                // shows again. Pages outside the server go to another app through ACTION_VIEW, and
                // server pages load here. Returning true tells the WebView this method has handled
                // the navigation.
                if (url.endsWith("personalcenter.html")) {
                    //首页切换到个人中心，返回个人中心。
                    setResult(RESULT_OK, null);
                    finish();
                } else if (url.endsWith("index.html")) {
                    //个人中心切换到首页，返回首页
                    setResult(RESULT_OK, null);
                    finish();
                } else if (!isServerPage(url)) {
                    //外部网站的页面不在带app接口的WebView里打开
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } else {
                    view.loadUrl(url);
                }
                return true;
            }

        });

        webcontrol1.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int newProgress) {

                super.onProgressChanged(view, newProgress);

                // Auto-login runs only when the stored user is non-empty, is not the literal
                // "undefined", and the loaded page belongs to the server.
                if (newProgress == 100) {
                    //获取用户名和密码，重新动态登陆，这样是为了提供在web端访问后，对接口提供登陆状态验证
                    SharedPreferences preferences = getSharedPreferences("userstorage", Context.MODE_PRIVATE);
                    String username = preferences.getString("user", "");
                    String password = preferences.getString("pwd", "");

                    if (username != null && !username.equals("undefined") && !username.equals("")
                            && isServerPage(view.getUrl())) {
                        webcontrol1.loadUrl("javascript:automaticLogin(" + JSONObject.quote(username) + "," + JSONObject.quote(password) + ")");
                    }
                }

                // Keeps the loading dialog up while progress is below 100 and dismisses it at 100.
                if (newProgress < 100) {
                    StartProgressDialog("");
                } else {
                    StopProgressDialog();
                }
            }

            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Every received title is appended. The back button pops the last entry to find
                // the title to show.
                titles.add(title);
                mTitleTextView.setText(title);
                Log.e(TAG, title + titles.size());
            }
        });

        // Applies the same cart-button rule as shouldOverrideUrlLoading to the first URL. onCreate
        // already runs on the UI thread, so runOnUiThread runs the badge update at once.
        if (urladdress.indexOf("products") != -1 && !urladdress.endsWith("Appointment.html") && !urladdress.endsWith("search.html")) {
            btnshopcart.setVisibility(View.VISIBLE);
            //加载购物车数量
            runOnUiThread(new Runnable() {
                public void run() {
                    SharedPreferences preferences = getSharedPreferences("userstorage", Context.MODE_PRIVATE);
                    String count = preferences.getString("shopcartcount", "");
                    if (count != null && count.length() > 0) {
                        mNumTextView.setVisibility(View.VISIBLE);
                        mNumTextView.setText(count);
                    } else {
                        mNumTextView.setVisibility(View.GONE);
                    }
                }
            });

        } else {
            btnshopcart.setVisibility(View.GONE);
        }

        // Loading after the clients are set lets the first page's progress and title reach the
        // chrome client.
        webcontrol1.loadUrl(urladdress);
        registerBroadcastReceiver();
    }

    public static boolean isServerPage(String url) {
        if (url == null) {
            return false;
        }
        Uri page = Uri.parse(url);
        Uri server = Uri.parse(NetUrlConfig.ServerUrl);
        return page.getScheme() != null && page.getScheme().equalsIgnoreCase(server.getScheme())
                && page.getHost() != null && page.getHost().equalsIgnoreCase(server.getHost())
                && page.getPort() == server.getPort();
    }

    /**
     * Downloads are not saved here. Their URL is handed to whichever app handles ACTION_VIEW.
     */
    private class WebViewDownLoadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }

    /**
     * A first back-key press finishes the activity with RESULT_OK without stepping through web
     * history. Repeat events from a held key go to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 按下 BACK，同时没有重复
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            setResult(RESULT_OK, null);
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Plays the reverse of the entry animation when the activity leaves the foreground.
     */
    @Override
    protected void onPause() {
        overridePendingTransition(R.anim.activity_in_from_left, R.anim.activity_out_to_right);
        super.onPause();
    }

    /**
     * Unregisters the local receiver so it does not outlive the activity.
     */
    @Override
    protected void onDestroy() {
        unregisterBroadcastReceiver();
        super.onDestroy();
    }

    /**
     * One dialog is created and reused while it exists, so msg is applied only when it is created.
     * StopProgressDialog nulls the field, so the next call builds a new dialog.
     */
    private void StartProgressDialog(String msg) {
        if (progressDialog == null) {
            progressDialog = CustomProgressDialog.createDialog(this);
            progressDialog.setMessage(msg);
        }
        progressDialog.show();
    }

    private void StopProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * On KitKat and later, the status bar is made translucent and tinted with the title bar color,
     * and the content fits around it.
     */
    @SuppressLint("NewApi")
    private void setTranslucentStatus() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            // Translucent status bar
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            SystemStatusManager tintManager = new SystemStatusManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.tab_main_colortop);//通知栏所需颜色
            window.getDecorView().setFitsSystemWindows(true);
        }
    }

    /**
     * A child returning result code 2 refreshes the cart badge from preferences. Other result
     * codes are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case 2:
                //更新标题上的购物车数量
                SharedPreferences preferences = getSharedPreferences("userstorage", Context.MODE_PRIVATE);
                String count = preferences.getString("shopcartcount", "");
                if (count != null && count.length() > 0) {
                    mNumTextView.setVisibility(View.VISIBLE);
                    mNumTextView.setText(count);
                } else {
                    mNumTextView.setVisibility(View.GONE);
                }
                break;
        }
    }

    /**
     * 广播接收器
     *
     */
    private class PICBroadCastReceiver extends BroadcastReceiver {
        /**
         * An upload-finished broadcast sends NetUrlConfig.httpimgsrc plus the "data" extra as
         * message 101, which ends in loadpic. A scan-finished broadcast sends "data" as message
         * 102, which ends in loadqrcode. Both go through _handle so the page is called on the UI
         * thread.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e(TAG, "测试是否注册");
            if (intent.getAction().equals(NetUrlConfig.BroadCastPicUploadFinish)) {
                Log.e(TAG, "获取到广播信息");
                String msg = intent.getStringExtra("data");
                //把短链接图片地址发送过去
                Message msg1 = _handle.obtainMessage();
                msg1.what = 101;
                msg1.obj = NetUrlConfig.httpimgsrc + msg;
                _handle.sendMessage(msg1);

            } else if (intent.getAction().equals(NetUrlConfig.BroadCastQRCodeScanFinish)) {
                String msg = intent.getStringExtra("data");
                Message msg1 = _handle.obtainMessage();
                msg1.what = 102;
                msg1.obj = msg;
                _handle.sendMessage(msg1);
            }
        }
    }

    /**
     * The null check keeps repeated calls from registering a second receiver.
     * LocalBroadcastManager delivers only broadcasts sent within this app's process.
     */
    void registerBroadcastReceiver() {
        if (mBroadcastReciver == null) {
            mBroadcastReciver = new PICBroadCastReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(NetUrlConfig.BroadCastPicUploadFinish);
            filter.addAction(NetUrlConfig.BroadCastQRCodeScanFinish);
            localbroadcast = LocalBroadcastManager.getInstance(this);
            localbroadcast.registerReceiver(mBroadcastReciver, filter);
        }
    }

    /**
     * Does nothing when registration never happened.
     */
    void unregisterBroadcastReceiver() {
        if (localbroadcast != null && mBroadcastReciver != null) {
            localbroadcast.unregisterReceiver(mBroadcastReciver);
        }
    }

}
