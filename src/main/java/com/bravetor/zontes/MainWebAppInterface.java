/*
 * A bridge object whose @JavascriptInterface methods let page scripts in a WebView read and write
 * the private "userstorage" SharedPreferences, ask the hosting activity to open the shopping cart,
 * open a URL in a new ProductActivity, and log out. Several methods treat a preference value as a
 * list of ids joined by '@': getCookieCount counts it, addCookie appends to it without duplicates,
 * and ChangeCookie replaces it whole. The "user" and "pwd" keys written by adduser are the ones
 * ProductActivity reads for its automatic login. The cart request goes through the Handler that
 * the activity supplies rather than being handled here.
 */
package com.bravetor.zontes;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.bravetor.zontes.config.NetUrlConfig;

import java.util.Arrays;

/**
 * mContext must be an Activity, because the logout confirmation casts it to Activity in order to
 * finish it.
 */
public class MainWebAppInterface {
    private Context mContext;
    private Handler _handler;
    private Intent intent;

    // Instantiate the interface and set the context
    public MainWebAppInterface(Context c, Handler _handler, Intent intent) {
        mContext = c;
        this._handler = _handler;
        this.intent=intent;

    }

    //固定返回1，表示由app调用
    @JavascriptInterface
    public int getapp() {
        return 1;
    }

    //获取缓存在app的当前用户
    @JavascriptInterface
    public String getcurrentuser() {
        SharedPreferences preferences = mContext.getSharedPreferences("userstorage", Context.MODE_PRIVATE);
        // 使用getString方法获得value，注意第2个参数是value的默认值
        return preferences.getString("user", "");
    }

    @JavascriptInterface
    public void openshopcart() {
        Message message = new Message();
        // Code 51 is the value ProductActivity's handler treats as "open the shopping cart". Going
        // through the handler runs that work on the handler's thread instead of the thread that
        // called the bridge.
        message.what = 51;
        _handler.sendMessage(message);
    }

    //返回server的url地址(服务器地址)
    @JavascriptInterface
    public String getserverurl() {
        return NetUrlConfig.ServerUrl;
    }

    //**************************获取Cookie**********************************
    @JavascriptInterface
    public String getCookie(String cookiename) {
        SharedPreferences preferences = mContext.getSharedPreferences("userstorage", Context.MODE_PRIVATE);
        // Returns an empty string when the key has never been stored.
        return preferences.getString(cookiename, "");
    }

    //获取Cookie里缓存的个数
    @JavascriptInterface
    public String getCookieCount(String cookiename) {
        String result = "0";
        SharedPreferences preferences = mContext.getSharedPreferences("userstorage", Context.MODE_PRIVATE);
        String value = preferences.getString(cookiename, "");

        // Empty or missing gives "0", a value with no '@' gives "1", and otherwise the count of
        // '@'-separated parts. Example: "3@7@9" gives "3". String.split drops trailing empty
        // parts, so "3@7@" gives "2".
        if (value.length() > 0) {
            if (!value.contains("@")) {
                result = "1";
            } else {
                result = String.valueOf(value.split("\\@").length);
            }
        }

        return result;
    }

    //******************************增加Cookie**********************
    @JavascriptInterface
    @SuppressLint("CommitPrefEdits")
    public String addCookie(String cookiename, String id) {
        SharedPreferences preferences = mContext.getSharedPreferences("userstorage", Context.MODE_PRIVATE);
        String value = preferences.getString(cookiename, "");
        if (value.length() > 0) {
            // Ids are compared as whole list elements, so adding "7" to "17@3" still appends.
            // Example: stored "3@7" plus id "7" leaves "3@7", while plus id "9" stores "3@7@9".
            // The first id for an empty key is stored as it is.
            if (Arrays.asList(value.split("\\@")).contains(id)) {
                id = value;
            } else {
                id = value + "@" + id;
            }
        }
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(cookiename, id);
        editor.commit();
        return "success";
    }

    //******************************修改Cookie************************
    @JavascriptInterface
    @SuppressLint("CommitPrefEdits")
    public String ChangeCookie(String cookiename, String ids) {
        // Replaces the whole stored value with ids, using one commit to remove it and a second to
        // write it. Any exception is shown as a toast, and "success" is returned either way.
        try {
            SharedPreferences preferences = mContext.getSharedPreferences("userstorage", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.remove(cookiename);
            editor.commit();

            SharedPreferences.Editor editor1 = preferences.edit();
            editor1.putString(cookiename, ids);
            editor1.commit();

        } catch (Exception ex) {
            Toast.makeText(mContext, ex.toString(), Toast.LENGTH_LONG).show();
        }
        return "success";
    }

    @JavascriptInterface
    @SuppressLint("CommitPrefEdits")
    public String adduser(String username, String password) {
        SharedPreferences preferences = mContext.getSharedPreferences("userstorage", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        // getcurrentuser and ProductActivity's automatic login read these two keys.
        editor.putString("user", username);
        editor.putString("pwd", password);
        editor.commit();
        return "success";
    }

    //退出
    @JavascriptInterface
    public void exit(String msg){
        new AlertDialog.Builder(mContext,AlertDialog.THEME_HOLO_DARK).setTitle("系统提示")
                //设置对话框标题

                .setMessage("确定注销并退出当前系统吗？")//设置显示的内容

                .setPositiveButton("确定",new DialogInterface.OnClickListener() {//添加确定按钮

                    @Override
                    public void onClick(DialogInterface dialog, int which) {//确定按钮的响应事件

                        SharedPreferences sharedPreferences= mContext.getSharedPreferences("userstorage", Context.MODE_PRIVATE);
                        // Clears every key in "userstorage", including user, pwd, shopcartcount
                        // and all id lists, and then finishes the hosting activity. The cancel
                        // button only closes the dialog.
                        sharedPreferences.edit().clear().commit();
                        ((Activity) mContext).finish();

                    }

                }).setNegativeButton("取消",new DialogInterface.OnClickListener() {//添加返回按钮

            @Override
            public void onClick(DialogInterface dialog, int which) {//响应事件

            }

        }).show();
    }

    //加载连接
    @JavascriptInterface
    public void loadurl(String url){
        // ProductActivity reads the "url" extra in onCreate and loads it.
        Intent intent = new Intent();
        intent.putExtra("url",url);
        intent.setClass(mContext, ProductActivity.class);
        mContext.startActivity(intent);
    }

    @JavascriptInterface
    public void removeuser() {
        // Clears the whole preferences file, not only the "user" key.
        SharedPreferences preferences = mContext.getSharedPreferences("userstorage", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.clear();
        editor.commit();
    }
}
