/*
 * Uploads one or more files, given as a semicolon-separated path list, to the FTP server at
 * IServerAddress.SOCKET_IP and reports the result to a Handler. doInBackground walks the paths in
 * order, compressing large .mp4 files first. It calls uploadfile for each path until it yields a
 * remote name or "error", and joins the names into one string. The type flag chooses the remote
 * directory and naming: /GX/Friend/ with the local file name or an MD5Utils-based .mp3 name, or
 * /GX/QualityFeed/ with an MD5Utils-based .MP4 name. onPostExecute turns the joined names into
 * message 777 or 501, and a failure into 996.
 */
package com.bravetor.zontes.dynamic;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.iceteck.silicompressorr.SiliCompressor;
import com.bravetor.zontes.utils.IServerAddress;
import com.bravetor.zontes.utils.Utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.URISyntaxException;

import org.apache.commons.net.ftp.FTPClient;

import ty.utils.Constants;

/**
 * Class Description: 上传Feed的图片的AsyncTask
 * 
 */
public class UploaderWBPictureTask extends AsyncTask<Void, Void, String> {

	private Handler _handler;
	private String imgPath;
	private String picName;

	private String fileName;
	private String fileLocalName = "";
	private boolean type;
	
	// FTP存放图片的目录
	private static String FTP_PICTURE_FILEDIR = "/GX/Friend/";
	private Context context;
	/**
	 * Raw input: a single path, or several separated by ';'.
	 */
	private String imgPathList;

	public UploaderWBPictureTask(Context context,Handler _handler, String fileLocalPath, boolean type) {
		this._handler = _handler;
		this.imgPathList = fileLocalPath;
		this.type = type;
		this.context = context;
	}

	@Override
	protected String doInBackground(Void... arg0) {
		String data = "";
		String temp = "";
		String[] imgPathArr = imgPathList.split(";");//批量上传时 用分号 分隔图片路径
		for(int i = 0;i<imgPathArr.length;i++){
				temp = "";
				// 每个文件最多重试三次
				loopTime = 0;
				while (temp != "error" && temp.length() == 0) {
					imgPath = imgPathArr[i];
					//上传时 做安卓视频的压缩处理 3M以上的视频进行压缩处理
					if(imgPath.contains(".mp4")){
						
						File file = new File(imgPath);
						long video_size = file.length();
						// 3 * 1024 * 1024 bytes is 3 MiB. Larger videos are compressed into
						// Utils.VIDEOPATH and the output path is uploaded; on URISyntaxException
						// the original path is kept. The compression runs again on each retry of
						// the same file.
						if(video_size>3 * 1024 * 1024){
							try {
								String outPutPath = SiliCompressor.with(context).compressVideo(imgPath, Utils.VIDEOPATH);
								imgPath = outPutPath;
							} catch (URISyntaxException e) {
								e.printStackTrace();
							}
						}
					}
					temp = uploadfile();
				}
				if(temp != "error"){
					// Each stored name is followed by ';'. For example, "/a/p1.jpg;/a/p2.jpg" with
					// type true yields "p1.jpg;p2.jpg;".
					data += temp+";";
				}else{
					// 有文件三次都没上传成功，整批按失败处理
					return temp;
				}
		}
		return data;
	}

	@Override
	protected void onPostExecute(String result) {
		// Any non-empty, non-error result counts as success. Results containing .mp3 go out as
		// 777, and the file at imgPathList, taken as a single whole path, is deleted.
		if(result != null && result != "" && result != "error"){
			if(result.contains(".mp3")){
				Message msg = new Message();
				msg.what = 777;
				msg.obj = result;
				_handler.sendMessage(msg);
				File f = new File(imgPathList);
				if(f.exists()){
					f.delete();
				}
			}else{
				Message msg = new Message();
				msg.what = 501;
				msg.obj = result;
				_handler.sendMessage(msg);
			}
		}else{
			// Failure sends 996 with no payload.
			Message msg = new Message();
			msg.what = 996;
			_handler.sendMessage(msg);
		}
	}

	/**
	 * 文件上传
	 */
	@SuppressLint("SdCardPath")
	public String uploadfile() {

		FTPClient ftpClient = new FTPClient();
		FileInputStream in = null;
		BufferedInputStream buffIn = null;
		try {
			// Both branches connect and log in the same way and differ only in directory and
			// remote name. For /sdcard/x/p1.jpg, fileLocalName becomes p1.jpg.
			if (type) {
				String FTPIp = IServerAddress.SOCKET_IP;
				FTP_PICTURE_FILEDIR = "/GX/Friend/";
				ftpClient.connect(InetAddress.getByName(FTPIp));
				ftpClient.login(Constants.FTP_user, Constants.FTP_pwd);
				fileName = imgPath;
				fileLocalName = imgPath.substring(imgPath.lastIndexOf("/") + 1);
				if(imgPath.contains(".mp3")){
					picName = MD5Utils.md5File(imgPath)+".mp3";
				}else{
					picName = fileLocalName;
				}
			} else {
				String FTPIp = IServerAddress.SOCKET_IP;
				FTP_PICTURE_FILEDIR = "/GX/QualityFeed/";
				ftpClient.connect(InetAddress.getByName(FTPIp));
				ftpClient.login(Constants.FTP_user, Constants.FTP_pwd);
				fileName = imgPath;
				fileLocalName = imgPath.substring(imgPath.lastIndexOf("/") + 1);
				picName = MD5Utils.md5File(imgPath)+".MP4";
			}
			// 目录切换
			boolean dire = ftpClient.changeWorkingDirectory(FTP_PICTURE_FILEDIR);
			ftpClient.enterLocalPassiveMode();
			ftpClient.setControlEncoding("UTF-8");
			// 如果目录切换失败,就不做上传了，按上传失败处理
			if (dire) {
				Log.d("上传图片名称：", picName);
				ftpClient.setFileType(FTPClient.BINARY_FILE_TYPE);
				ftpClient.setBufferSize(1024*1024);
				in = new FileInputStream(fileName);
				buffIn = new BufferedInputStream(in);
				// 存储文件至FTP，服务器拒绝时按上传失败处理
				if (!ftpClient.storeFile(new String(picName.getBytes("UTF-8"), "iso-8859-1"), buffIn)) {
					throw new IOException(ftpClient.getReplyString());
				}
				buffIn.close();
			}else{
				Log.e("目录切换出错", dire+"");
				throw new IOException(ftpClient.getReplyString());
			}
			
			// Returns the remote name rather than the local path, so the joined result lists names
			// as stored on the server.
			return picName;
			
		} catch (Exception e) {
			Log.e("exception", "UploaderWBPictureTask.uploadfile"+e.toString());
			// Failures 1 and 2 return an empty string for another attempt; failure 3 returns
			// "error", which aborts the whole batch.
			loopTime++;
			if (loopTime == 3) {
				return "error";
			}
			return "";
		} finally {
			// Streams are closed before logout and disconnect; an IOException from any of them is
			// only logged.
			try {
				if (in != null) {
					in.close();
				}
				if (buffIn != null) {
					buffIn.close();
				}
				if (ftpClient != null) {
					try {
						ftpClient.logout();
					} finally {
						ftpClient.disconnect();
					}
				}
			} catch (IOException ie) {
				Log.e("exception", "UploaderWBPictureTask.uploadfile"+ie.toString());
			}
		}
	}

	/**
	 * Counts failed attempts for the current path; doInBackground resets it before each path.
	 */
	private int loopTime = 0;
}
