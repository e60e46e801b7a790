/*
 * Image helpers for a photo-picking flow: finding pictures, shrinking and copying them,
 * compressing and hashing them, and moving files over FTP. Static lists carry state between
 * screens: findFile fills bitList with image paths and clickList with a matching flag per image,
 * initClickList resets the flags, and saveAllBmpToSD copies whatever paths bmppath holds. Instance
 * methods share one FTPClient and the ip captured at construction; each transfer connects, logs
 * in, works, then logs out and disconnects, so an instance handles one transfer at a time.
 * spliteFilename builds the keyed list that filepathIsEmpty reads.
 */
package ty.mob.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.bither.util.NativeUtil;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;

import ty.utils.Constants;

public class BitmapUtils {

	/**
	 * One flag per bitList entry at the same index: findFile adds "1", and initClickList turns
	 * each into "0".
	 */
	public static List<String> clickList = new ArrayList<String>();// 选中传到后台
	/**
	 * Maps with the image path under key "fname"; entries accumulate across findFile calls, as
	 * nothing in this class clears them.
	 */
	public static List<Map<String, Object>> bitList = new ArrayList<Map<String, Object>>();
	public static List<String> drr = new ArrayList<String>();// 从gridview传到activity
	public static List<String> bmppath=new ArrayList<String>();// gridview传到activity
	// -------------图片尺寸--------------
	public static int imgwidth;// 图片的宽
	/**
	 * Written together with imgwidth by getImageViewWidth; holds the last measured size.
	 */
	public static int imgheight;// 图片的高
	// -------------16进制字符---------------
	private static final char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5',
			'6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };
	// -----------------上传ip---------------------
	public String ip = UrlConstants.FTPSERVER_ADDRESS;
	// -----------------上传------------------------
	public FTPClient client = new FTPClient();

	/**
	 * 重新定义图片大小
	 * 
	 * @param pathName
	 * 
	 * @return
	 * @throws IOException
	 */
	public static Bitmap revitionImageSize(String pathName) throws IOException {

		// Header-only pass to get outWidth and outHeight; the stream is then reopened because that
		// pass has consumed it.
		BufferedInputStream in = new BufferedInputStream(new FileInputStream(
				new File(pathName)));
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(in, null, options);
		in.close();

		// Finds the smallest power-of-two shrink that brings both sides to at most 1000: for
		// 3000x2000, i=2 gives 750x500, so inSampleSize becomes 4.
		int i = 0;
		Bitmap bitmap = null;
		while (true) {
			if ((options.outWidth >> i <= 1000)
					&& (options.outHeight >> i <= 1000)) {
				in = new BufferedInputStream(new FileInputStream(new File(
						pathName)));

				options.inSampleSize = (int) Math.pow(2.0D, i);
				options.inJustDecodeBounds = false;
				// Null if the file can't be decoded; saveAllBmpToSD only logs that case.
				bitmap = BitmapFactory.decodeStream(in, null, options);// 生成的bitmap
				in.close();

				break;
			}
			i += 1;
		}
		return bitmap;
	}

	/**
	 * 从本地获取读取图片
	 * 
	 * @param pathname
	 * @param reqWidth
	 * @param reqHeight
	 * @return
	 */
	public static Bitmap decodeSampledBitmapFromResource(String pathname,
			int reqWidth, int reqHeight) {
		// First decode with inJustDecodeBounds=true to check dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(pathname, options);

		// Calculate inSampleSize
		options.inSampleSize = calculateInSampleSize(options, reqWidth,
				reqHeight);

		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(pathname, options);
	}

	public static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int width = options.outWidth;
		final int height = options.outHeight;
		int inSampleSize = 1;
		// Shrinks only when both sides exceed the request, using the larger rounded ratio:
		// 4000x3000 against 800x600 gives 5, and 2000x1000 against 500x800 gives max(4, 1) = 4.
		// Otherwise the result stays 1.
		if (width > reqWidth && height > reqHeight) {

			inSampleSize = Math.max(Math.round(((float) width) / reqWidth),
					Math.round(((float) height) / reqHeight));

		}
		return inSampleSize;
	}

	/**
	 * 获取图片尺寸
	 * 
	 * @param imageView
	 */
	public static void getImageViewWidth(ImageView imageView) {
		DisplayMetrics dm = imageView.getContext().getResources()
				.getDisplayMetrics();
		ViewGroup.LayoutParams lp = imageView.getLayoutParams();
		// Each side falls back in order: current size unless WRAP_CONTENT, then the layout param,
		// then the reflected max field, then the screen size; negative layout constants fall
		// through as well.
		int imgwidth = lp.width == ViewGroup.LayoutParams.WRAP_CONTENT ? 0
				: imageView.getWidth(); // Get image view's current width
		if (imgwidth <= 0) { // Layout Width
			imgwidth = lp.width;
		}
		if (imgwidth <= 0) { // Check maxWidth parameter
			imgwidth = getImageViewFieldValue(imageView, "mMaxWidth");
		}
		if (imgwidth <= 0) { // Get device's screen width
			imgwidth = dm.widthPixels;
		}
		int imgheight = lp.height == ViewGroup.LayoutParams.WRAP_CONTENT ? 0
				: imageView.getHeight(); // Get image view's current height
		if (imgheight <= 0) {
			imgheight = lp.height; // Layout height
		}
		if (imgheight <= 0) {
			imgheight = getImageViewFieldValue(imageView, "mMaxHeight");// Check maxHeight parameter
		}

		if (imgheight <= 0) {
			imgheight = dm.heightPixels;
		}
		// The locals shadow these statics, so the results reach callers only through these two
		// assignments.
		BitmapUtils.imgwidth = imgwidth;
		BitmapUtils.imgheight = imgheight;
	}

	/**
	 * 通过反射读取ImageView的字段值
	 * 
	 * @param object
	 * @param fieldName
	 * @return
	 */
	private static int getImageViewFieldValue(Object object, String fieldName) {
		int value = 0;
		try {
			Field field = ImageView.class.getDeclaredField(fieldName);
			field.setAccessible(true);
			int fieldValue = (Integer) field.get(object);
			// Only values strictly between 0 and Integer.MAX_VALUE count; any other value or any
			// reflection failure gives 0, so the caller moves on to the screen size.
			if ((fieldValue > 0) && (fieldValue < Integer.MAX_VALUE)) {
				value = fieldValue;

				Log.e("TAG", value + "");
			}
		} catch (Exception e) {
		}
		return value;
	}

	/**
	 * 找到所有系统图片
	 * 
	 * @param filePath
	 */
	public static void findFile(String filePath) {
		// 获取系统图片目录
		String picturesDir = Environment.getExternalStoragePublicDirectory(
				Environment.DIRECTORY_PICTURES).toString();
		// 递归时保留子目录路径，其余情况从系统图片目录开始
		if (filePath == null
				|| !filePath.startsWith(picturesDir + File.separator)) {
			// Null, or any path outside the public Pictures folder, restarts the scan at that
			// folder; recursive calls pass its subfolders, which are kept as given.
			filePath = picturesDir;
		}

		File sdcard = new File(filePath);
		// listFiles gives null for a missing or unreadable folder, which then adds nothing.
		File[] filelist = sdcard.listFiles();
		if (filelist != null) {
			for (int i = 0; i < filelist.length; i++) {
				if (filelist[i].isDirectory()) {
					findFile(filelist[i].getAbsolutePath());
				} else {
					Map<String, Object> bitmap = new HashMap<String, Object>();
					String fpath = filelist[i].getAbsolutePath();
					Log.v("fpath-->", fpath);

					// 没有扩展名的文件不是图片
					String dec1 = fpath.lastIndexOf(".") < 0 ? "" : fpath.substring(fpath.lastIndexOf("."),
							fpath.length());
					Log.v("", dec1);

					// The match ignores case, so a.JPG counts; a name with no dot gets an empty
					// extension and is skipped.
					if (dec1.equalsIgnoreCase(".jpg")
							|| dec1.equalsIgnoreCase(".png")
							|| dec1.equalsIgnoreCase(".icon")) {
						Log.v("", "===");
						bitmap.put("fname", fpath);

						// bitList and clickList grow together, so their indexes stay paired.
						bitList.add(bitmap);
						clickList.add("1");
					}
				}
			}
		}

		Log.e("", bitList.size() + "");

	}

	/**
	 * 获取当前时间并重命名文件名称
	 * 
	 * @return
	 */
	public static String ReFileName(String name) {
		Calendar nowcalendar = Calendar.getInstance();
		nowcalendar.setTime(new Date());
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");
		// The name is the 17-digit millisecond timestamp, a literal 1, then the extension:
		// photo.jpg becomes <timestamp>1.jpg. Two calls in one millisecond with the same extension
		// give the same name.
		String dateTime = simpleDateFormat.format(nowcalendar.getTime());
		// name must contain a dot, or substring(-1) throws.
		String dec = name.substring(name.lastIndexOf("."), name.length());
		Log.e("", dec + "");
		String picturename = dateTime
				+ 1
				+ dec;
		Log.e("", picturename+ "\ufffd\ufffd\ufffd\ufffd");
		return picturename;
	}

	/**
	 * 得到所有的路径
	 * 
	 * @param dirPath
	 * @return imgList
	 * @throws IOException
	 */
	public static List<Map<String, Object>> saveAllBmpToSD(String dirPath)
			throws IOException {
		
		List<Map<String, Object>> imgList = new ArrayList<Map<String, Object>>();
		// One map is reused for every file: each list element is this same map, holding keys
		// filepath0, filepath1 and so on.
		Map<String, Object> imgMap = new HashMap<String, Object>();

		FileInputStream inStream=null;
		FileOutputStream fos = null;
		for (int i = 0; i < bmppath.size(); i++) {
			
			
			String filename = bmppath.get(i).toString();
			// The bitmap serves only as a decodability check; the raw bytes below are copied
			// regardless.
			Bitmap b = revitionImageSize(filename);
			if (b == null) {
				Log.e("Warring", "trying to save null bitmap!");
			}
			inStream = new FileInputStream(filename);
			String pname = ReFileName(filename);

			File fdir = new File(dirPath);
			String picFile = dirPath + "/"
					+ pname;
			if (!fdir.exists()) {
				fdir.mkdirs();// create dir if not existed
			}
			fos = new FileOutputStream(picFile);
			// Byte copy in 1 KB chunks, so the new file keeps the source's format and size.
			byte[] buffer = new byte[1024];    
			int len ;    
			while((len = inStream.read(buffer)) != -1){    
			    fos.write(buffer,0,len);    
			}    
			
			imgMap.put("filepath" + i, picFile);
			Log.e("\ufffd\ufffd\ufffd\ufffd\u037c\u01ac\u00b7\ufffd\ufffd:", picFile);
			imgList.add(imgMap);

			if (inStream != null) {
				inStream.close();
			}
			if (fos != null) {
				fos.close();
			}
		}
				
		return imgList;

	}

	/**
	 * 初始化图片选中状态
	 */
	public static void initClickList() {

		// Removing then reinserting at the same index keeps the size, turning ["1","1"] into
		// ["0","0"].
		for (int i = 0; i < clickList.size(); i++) {
			clickList.remove(i);

			clickList.add(i, "0");

		}

	}

	/**
	 * @param filenames
	 *            要上传的文件名
	 * @param ftpPath
	 *            上传到服务器的路径
	 * @param fileSource
	 *            要上传文件的本地路径
	 * @return 返回已上传的文件名
	 */
	public List<Map<String, Object>> uploadfile(String[] filenames,
			String ftpPath, String fileSource) {// 上传img
		System.out.println("" + filenames);

		List<Map<String, Object>> loadfile = new ArrayList<Map<String, Object>>();
		Map<String, Object> imgMap = new HashMap<String, Object>();

		try {
			// Any exception ends the whole batch; the list then holds only the names handled
			// before it.
			client.connect(InetAddress.getByName(ip));

			client.login(Constants.FTP_user, Constants.FTP_pwd);
			client.changeWorkingDirectory(ftpPath);
			client.enterLocalPassiveMode();

			for (int i = 0; i < filenames.length; i++) {
				String fname = filenames[i];
				client.setFileType(FTPClient.BINARY_FILE_TYPE);
				// fileSource and fname are joined with no separator, so fileSource must end with
				// one.
				BufferedInputStream buffIn = new BufferedInputStream(
						new FileInputStream(fileSource + fname));
				// Re-reading the UTF-8 bytes as ISO-8859-1 makes each byte one char, so the
				// control connection, ISO-8859-1 by default in commons-net, sends the UTF-8 bytes
				// of non-ASCII names.
				client.storeFile(new String(fname.getBytes("UTF-8"),
						"iso-8859-1"), buffIn);
				buffIn.close();

				System.out.println("" + fname);
				// Recorded whatever storeFile returned, so the list names attempts, not confirmed
				// uploads.
				imgMap.put("loadfilepath" + i, fname);
				loadfile.add(imgMap);

			}

		} catch (Exception e) {

			e.printStackTrace();
		} finally {
			try {
				// The nested finally runs disconnect even when logout throws, as it does when the
				// connection never opened.
				try {
					client.logout();
				} finally {
					client.disconnect();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return loadfile;

	}

	/**
	 * 从ftp服务器上获取文件
	 * 
	 * @param getfileName
	 *            要下载的文件名
	 * @param serverPath
	 *            服务器上的文件路径
	 * @param filepath
	 *            要存放到本地的文件路径
	 * @return boolean
	 */
	public boolean downloadFile(String getfileName, String serverPath,
			String filepath) throws IOException {

		boolean flag = false;

		try {
			client.connect(InetAddress.getByName(ip));

			client.login(Constants.FTP_user, Constants.FTP_pwd);
			client.changeWorkingDirectory(serverPath);
			client.setFileType(FTPClient.BINARY_FILE_TYPE);
			client.enterLocalPassiveMode();

			String fileName = getfileName;
			String newPath = filepath + fileName;

			// An empty listing means there is no such remote file; the local file is then never
			// created.
			FTPFile[] ftpFiles = client.listFiles(getfileName);
			System.out.println("" + ftpFiles.length);

			if (ftpFiles.length > 0) {
				// 如果文件存在

				File fileAll = new File(newPath);
				FileOutputStream fos = new FileOutputStream(fileAll);
				try {
					// flag is the only success signal: it stays false when the file is missing or
					// when any step throws, since exceptions are caught here.
					flag = client.retrieveFile(getfileName, fos);
					if (flag) {
						Log.e("", "");
					}

					fos.flush();
				} finally {
					fos.close();
				}

			}

		} catch (Exception e) {

			e.printStackTrace();

		} finally {
			try {
				try {
					client.logout();
				} finally {
					client.disconnect();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return flag;
	}

	/**
	 * 判断本地文件是否存在，不存在则从服务器下载
	 * 
	 */
	public boolean filepathIsEmpty(List<HashMap<String, Object>> fname,
			String serverPath, String filepath) {
		boolean res = false;

		for (int i = 0; i < fname.size(); i++) {

			// Reads key "filename" + i from entry i, the shape that spliteFilename builds.
			String _filename = fname.get(i).get("filename" + i).toString();
			String fileName = filepath + _filename;

			File file = new File(fileName);
			if (!file.exists()) {

				try {
					res=downloadFile(_filename, serverPath, filepath);
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
		}

		// Reflects only the last download attempted: false if every file already existed, and an
		// earlier failure is masked by a later success.
		return res;
	}

	/**
	 * 分离字符串
	 * 
	 * @param str
	 * @return
	 */
	public List<HashMap<String, Object>> spliteFilename(String str) {

		List<HashMap<String, Object>> fileList = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> timgMap = new HashMap<String, Object>();
		String picurl = str.toString();
		// Splits on ':', so "a.jpg:b.png" yields one map {filename0=a.jpg, filename1=b.png} added
		// to the list twice; split drops trailing empty parts.
		String[] p = picurl.split(":");

		for (int i = 0; i < p.length; i++) {
			timgMap.put("filename" + i, p[i]);
			fileList.add(timgMap);

		}
		return fileList;

	}

	/**
	 * 压缩图片
	 * 
	 * @param filename
	 * @param destPath
	 * @return 图片地址
	 */
	public static String PictureCompress(String filename, String destPath) {
		// filename 原图片的路径，destPath 压缩后保存图片的路径
		String fname="";
		Bitmap image;
		String dec1 = filename.substring(filename.lastIndexOf("."),
				filename.length());
		try {
			FileInputStream fis = new FileInputStream(filename);
			image = BitmapFactory.decodeStream(fis);
			fis.close();
			// The name is the MD5 of the file contents plus the extension, so identical pictures
			// share a name; if hashing fails, md5sum's null turns into the text "null".
			fname=md5sum(filename)+dec1;
			System.out.println(""+fname);
			// Output goes to new File(destPath, fname), but the return value joins destPath and
			// fname directly; the two match only when destPath ends with a separator.
			NativeUtil.compressBitmap(image, 50,
					new File(destPath, fname).getAbsolutePath(), true);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return destPath+fname;

	}

	/*
	 * 现在时间
	 */
	public String getCurrentSysTime() {
		// yyyy-MM-dd为指定的日期格式，可根据实际需求更改
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sdf.format(new Date());
	}

	/**
	 * Returns the uppercase hex string representation of the given bytes.
	 * Useful for message digest output, for example
	 * 
	 * @param bytes
	 *            bytes to encode.
	 * @return the hex string for the passed bytes.
	 */
	public static String toHexString(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (int i = 0; i < bytes.length; i++) {
			// High nibble first, then low, masked so negative bytes index correctly: 0x3C gives
			// "3C" and -1 gives "FF".
			sb.append(HEX_DIGITS[(bytes[i] & 0xf0) >>> 4]);
			sb.append(HEX_DIGITS[bytes[i] & 0x0f]);
		}
		return sb.toString();
	}

	/**
	 * md5检验文件
	 * 
	 * @param filePath
	 * @return
	 */
	public static String md5sum(String filePath) {
		byte[] buffer = new byte[1024];
		int numRead = 0;
		try {
			InputStream fis = new FileInputStream(filePath);
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			// Reads in 1 KB chunks; the result is 32 uppercase hex characters, or null on any
			// failure such as a missing file.
			while ((numRead = fis.read(buffer)) > 0) {
				md5.update(buffer, 0, numRead);
			}
			fis.close();
			return toHexString(md5.digest());

		} catch (Exception e) {
			System.out.println("error");
			return null;
		}
	}

}
