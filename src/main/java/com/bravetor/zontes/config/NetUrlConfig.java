package com.bravetor.zontes.config;

/**
 * <p>服务器地址与广播定义</p>
 */
public class NetUrlConfig {

	// 商城服务器 (this machine)
	public static String ServerUrl = "http://localhost:8080";
	// 支付页面目录 (pay/pay.html, pay/alipay.html)
	public static String LocalHtmlDIR = ServerUrl + "/";
	// 上传图片的访问地址
	public static String httpimgsrc = ServerUrl + "/imgstore/";

	// 图片上传完成广播
	public static final String BroadCastPicUploadFinish = "com.bravetor.action.pic.uploadfinish";
	// 二维码扫描完成广播
	public static final String BroadCastQRCodeScanFinish = "com.bravetor.action.qrcode.scanfinish";
}
