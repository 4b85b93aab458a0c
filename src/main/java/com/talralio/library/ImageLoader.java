/*
 * Loads a bitmap for an ImageView from a URL and hands it to an ImageCallBack through a Handler on
 * the calling thread. Each URL maps to a hashed .png name, which serves both as the memory-cache
 * key and as the file name in the app's external pictures directory. A call first tries the
 * soft-reference memory cache and, failing that, a saved file. It then always starts a download
 * thread, so one call can reach the callback twice.
 */
package com.talralio.library;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;

import com.example.publiclibrary.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ConcurrentHashMap;

public class ImageLoader {
	//用ConcurrentHashMap来存放图片的软引用缓存(下载线程也写入)
		private ConcurrentHashMap<String, SoftReference<Bitmap>> imageCache = null;
		
private static final String TAG = "imageloader";

	private Context mContext;
	public ImageLoader(Context context) {
		mContext = context;
		imageCache = new ConcurrentHashMap<String, SoftReference<Bitmap>>();
	}

	public void loadBitmap(final ImageView imageView, final String imageURL, final ImageCallBack imageCallBack) {
		// Built with no Looper argument, so it binds to the calling thread's Looper. loadBitmap
		// must therefore run on a thread that has one, such as the main thread, and results posted
		// here reach the callback on that thread.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				
				imageCallBack.imageLoad(imageView, (Bitmap) msg.obj);

			}
		};
		
		Log.i(TAG, "bitmapUrl:  " + imageURL);
		// Because the hashed name keys both the memory cache and the saved file, the same URL
		// finds the same entry in each.
		final String bitmapFileName = StringToHash.hashKeyForString(imageURL) + ".png";
		Log.i(TAG, "bitmapFileName:  " + bitmapFileName);
		
		if (imageCache.containsKey(bitmapFileName)) {
			
			SoftReference<Bitmap> sfBitMap = imageCache.get(bitmapFileName);
			Bitmap tempBitmap = sfBitMap.get();
			// A cleared soft reference leaves its key in the map, which skips the file branch, so
			// only the download delivers an image.
			if(tempBitmap != null){
				Log.i(TAG, "load bitmap  from cache");
				imageCallBack.imageLoad(imageView, tempBitmap);
			}
		}else{
			// A matching file is decoded synchronously on the calling thread but posted through
			// the handler, so the callback runs after loadBitmap returns. A file hit does not fill
			// the memory cache.
			File saveDir = mContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
			Log.i(TAG, "dir:  " + saveDir.getAbsolutePath());
			File[] files = saveDir.listFiles();
			if(files != null){
				for (int i = 0; i < files.length; i++) {
					if (bitmapFileName.equals(files[i].getName())) {
						Bitmap bitmap = null;
						Log.i(TAG, "load  bitmap  from file   " + i);
						bitmap = BitmapFactory.decodeFile(saveDir.getAbsolutePath() + File.separator + bitmapFileName);
						Message msg = handler.obtainMessage(0, bitmap);
						handler.sendMessage(msg);
					}
				}
			}

		}
		
		// Runs on every call, even after a cache or file hit, so the callback later also receives
		// the downloaded image or the launcher icon.
		new Thread() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				byte[] data = null;
				try {
					data = getImage(imageURL);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				if (data != null) {
					bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
				}
				// When the download yields no image (nothing, or bytes that do not decode), the
				// launcher icon is delivered; it is neither put in the memory cache nor saved, so a
				// file saved earlier under this name stays.
				boolean downloaded = bitmap != null;
				if (!downloaded){
					bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_launcher);
				} else {
					imageCache.put(bitmapFileName, new SoftReference<Bitmap>(bitmap));
				}
				// Posting before saving lets the callback run while this thread is still writing
				// the PNG.
				Message msg = handler.obtainMessage(0, bitmap);
				handler.sendMessage(msg);
				if (downloaded) {
					saveBitmap(bitmap, bitmapFileName);
				}

			}
		}.start();

	}

	public interface ImageCallBack {
		public void imageLoad(ImageView imageView, Bitmap bitmap);

	}
	public void saveBitmap(Bitmap bitmap, String fileName) {
		File dic = mContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		File saveBitmapFile = new File(dic.getAbsoluteFile() + File.separator + fileName);
		Log.i(TAG, "begin save bitmap:  " + saveBitmapFile.getAbsolutePath());
		// A failed createNewFile is only logged, and opening the stream below creates or truncates
		// the file anyway.
		if (!saveBitmapFile.exists()) {
			try {
				saveBitmapFile.createNewFile();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(saveBitmapFile);
			// PNG is lossless, so the quality value of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			Log.i(TAG, "end save bitmap:  " + saveBitmapFile.getAbsolutePath());
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			if(fos != null){
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}	
			}
		}

	}
	/**
	 * Uses a connect timeout of 5000 ms. Error statuses make getInputStream throw before the
	 * check; the download thread catches and logs that. Other codes that are not 200, such as 204,
	 * return null. Both cases end with the launcher icon.
	 */
	public byte[] getImage(String path) throws Exception {
		URL url = new URL(path);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(5000);
		conn.setRequestMethod("GET");
		InputStream inStream = conn.getInputStream();
		if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
			return readStream(inStream);
		}
		return null;
	}

	/**
	 * Copies the stream in 1024-byte chunks until read returns -1, then closes both streams and
	 * returns the collected bytes.
	 */
	public byte[] readStream(InputStream inStream) throws Exception {
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = -1;
		while ((len = inStream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		outStream.close();
		inStream.close();
		return outStream.toByteArray();
	}
}
