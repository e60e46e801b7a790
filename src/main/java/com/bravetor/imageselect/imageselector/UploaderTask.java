/*
 * Uploads one local file to an FTP server off the UI thread and reports the outcome to a Handler.
 * doInBackground keeps calling uploadfile until it gets a non-empty string back. That string is
 * the stored file name on success, an empty string after a failed attempt, or the exception text
 * once loopTime reaches three. onPostExecute posts that string as message 1002. On the third
 * failure, setLogcat also sends an error report on its own thread, built with getCurTime and
 * getVersionName.
 */
package com.bravetor.imageselect.imageselector;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * Class Description: 上传图片的AsyncTask
 * 
 */
public class UploaderTask extends AsyncTask<Void, Void, String> {
	private Handler _handler;
	// FTP存放图片的目录
	private static String FTP_FILEDIR = "/GX/";
	/**
	 * Path of the local file that is read, unless bytes holds data.
	 */
	private String fileLocalPath;
	/**
	 * Name under which the file is stored in the remote directory; also the value returned on
	 * success.
	 */
	private String fileLocalName = "";

	// mp4视频上传成功的标识
	private boolean canUploaderFlag = false;
	private int i = 0;

	private Context mContext;
	
    /**
     * Remote directory for the upload; when null, uploadfile uses /GX/Example/ instead.
     */
    private String upLoadpath;
    
    /**
     * When non-null, these bytes are uploaded in place of the contents of fileLocalPath.
     */
    private byte[] bytes = null;
	
	public UploaderTask(Context context, Handler _handler, String fileLocalPath, String fileLocalName,String upLoadPath) {
		this._handler = _handler;
		this.fileLocalPath = fileLocalPath;
		this.fileLocalName = fileLocalName;
		this.mContext = context;
		this.upLoadpath = upLoadPath;
	}

	@Override
	protected String doInBackground(Void... params) {
		String data = "";
		// An empty string marks a failed attempt with retries left. By the third failure
		// uploadfile returns non-empty exception text, which ends the loop.
		while (data == "" && data.length() == 0) {
			data = uploadfile();
		}
		return data;
	}

	@Override
	protected void onPostExecute(String result) {
		// The same code 1002 carries either the remote file name or, after three failures, the
		// exception text.
		Message msg = new Message();
		msg.what = 1002;
		msg.obj = result;
		_handler.sendMessage(msg);
	}

	/**
	 * 文件上传
	 */
	@SuppressLint("SdCardPath")
	public String uploadfile() {
		FTPClient ftpClient = new FTPClient();
		try {
			// 编码在连接前设置才用于命令连接
			ftpClient.setControlEncoding("UTF-8");
			ftpClient.connect(InetAddress.getByName("203.0.113.10"));
			ftpClient.login("<ftp-user>", "<ftp-password>");
			// The directory is reset on every call because FTP_FILEDIR is static and shared by all
			// instances; a given upLoadpath overrides the default.
			FTP_FILEDIR = "/GX/Example/";
			if (null != upLoadpath) {
				FTP_FILEDIR = upLoadpath;
			}
			// 目录切换
			boolean dire = ftpClient.changeWorkingDirectory(FTP_FILEDIR);
			ftpClient.enterLocalPassiveMode();
			// 如果目录切换失败,就不做上传了，按上传失败处理
			if (dire) {
				ftpClient.setFileType(FTPClient.BINARY_FILE_TYPE);
				// 1024 * 1024 gives a 1 MiB transfer buffer.
				ftpClient.setBufferSize(1024 * 1024);
				ftpClient.enterLocalPassiveMode();
				BufferedInputStream buffIn = null;
				buffIn = new BufferedInputStream(new FileInputStream(fileLocalPath));
				// A non-null bytes array replaces the file stream, so the server receives those
				// bytes under fileLocalName.
				if (bytes != null) {
					InputStream inputStream = new ByteArrayInputStream(bytes);
					buffIn = new BufferedInputStream(inputStream);
				}
				try {
					// 存储文件至FTP，服务器拒绝时按上传失败处理
					if (!ftpClient.storeFile(fileLocalName, buffIn)) {
						throw new IOException(ftpClient.getReplyString());
					}
				} finally {
					buffIn.close();
				}
			} else {
				throw new IOException(ftpClient.getReplyString());
			}
			// 某个mp4视频已经上传到服务器
			if (fileLocalName.endsWith(".mp4")) {
				canUploaderFlag = true;
			}
			return fileLocalName;
		} catch (Exception e) {
			// Counts failures for this task: failures 1 and 2 return an empty string and trigger
			// another attempt, while failure 3 sends a report and returns the message.
			loopTime++;
			// 三次没有上传成功后，直接返回
			if (loopTime == 3) {
				setLogcat(e.toString(), getCurTime(), e);
				return e.toString();
			}
			return ""; // 返回空串，由doInBackground重新上传
		} finally {
			// logout is tried first, and disconnect runs even if logout throws. An IOException
			// from either is only logged, so cleanup does not alter the value already chosen by
			// the try or catch block.
			if (ftpClient != null) {
				try {
					try {
						ftpClient.logout();
					} finally {
						ftpClient.disconnect();
					}
				} catch (IOException ie) {
					ie.printStackTrace();
					Log.e("上传出错", "上传出错，错误原因为:" + ie.toString());

				}
			}
		}

	}

	/**
	 * Failure counter shared by all uploadfile calls of this task; it starts at zero and is never
	 * reset here.
	 */
	private int loopTime = 0;

	// 异常日志
	private void setLogcat(final String type, final String timeNow,final Exception e) {
		// The report is posted from a new thread so the HTTP call stays off the caller's thread.
		// Quotes are stripped from the exception text, which fills the content, type and method
		// fields alike. exClass takes the class name and line number from the top stack frame.
		new Thread(new Runnable() {
			public void run() {
				String userName = "上传图片异常日志";

				List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
				list.add(new BasicNameValuePair("method", "getExAppLog"));
				list.add(new BasicNameValuePair("mobile", android.os.Build.MODEL));
				list.add(new BasicNameValuePair("systemVersion",android.os.Build.VERSION.RELEASE));
				list.add(new BasicNameValuePair("exContent", type.replace("'", "").replace("\"", "")));
				list.add(new BasicNameValuePair("exType", type.replace("'", "").replace("\"", "")));
				list.add(new BasicNameValuePair("exMethod",type.replace("'", "").replace("\"", "")));
				list.add(new BasicNameValuePair("exClass", "UploaderTask" + "方法名:"+ e.getStackTrace()[0].getClassName() + "行号:"+ e.getStackTrace()[0].getLineNumber()));
				list.add(new BasicNameValuePair("userName", userName));
				list.add(new BasicNameValuePair("timeNow", timeNow));
				list.add(new BasicNameValuePair("system", "androidExample"+ getVersionName()));
				HttpConnectHelper.postQuest("https://logs.example/ashx/makefriends/userinfo.ashx",list);
			}
		}).start();
	}
	
	@SuppressLint("SimpleDateFormat")
	private String getCurTime() {
		// Timestamp for the report in yyyy/MM/dd HH:mm:ss form, using the default time zone.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		String timeNow = sdf.format(new Date()).toString();
		return timeNow;
	}
	
	/**
	 * Returns the app's versionName, or null when the package lookup fails; the value is appended
	 * to the system field of the report.
	 */
	private String getVersionName() {
		// Get the packagemanager of this application
		PackageManager packageManager = mContext.getPackageManager();
		PackageInfo packInfo;
		String version = null;
		try {
			packInfo = packageManager.getPackageInfo(mContext.getPackageName(),0);
			version = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("exception", "UploaderTask.getVersionName" + e.toString());
		}
		return version;
	}
	
}
