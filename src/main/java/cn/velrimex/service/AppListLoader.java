/*
 * Fetches a JSON app catalogue over HTTP and turns each entry of its "data" array into an AppBean
 * with an icon bitmap attached. loadAppList calls loadBitmap once per entry. loadBitmap downloads
 * each icon once into a "velrimex" folder on external storage, then decodes it from that file, so
 * later calls reuse the stored copy. One instance is shared through getInstance and holds the
 * Context that the web request needs.
 */
package cn.velrimex.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import cn.velrimex.model.AppBean;
import cn.velrimex.util.AppLog;
import cn.velrimex.util.WebRequest;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppListLoader {

	/**
	 * Passed to WebRequest.readText. It is fixed by whichever caller reaches getInstance first.
	 */
	private Context appContext;

	private static AppListLoader instance;
	
	private AppListLoader(Context appContext) {
		this.appContext = appContext;
	}

	/**
	 * Returns null when the download or decode fails, and logs the exception instead of throwing
	 * it, so the list entry is still built, just without an icon.
	 */
	private Bitmap loadBitmap(String imageUrl) {
		Bitmap bm = null;
		File appDir = new File(Environment.getExternalStorageDirectory(),
		"/velrimex");
		if (!appDir.exists() && !appDir.isDirectory()) {
			appDir.mkdir();
		}
		
		// The cached name is the URL's last path segment with its leading slash; for example,
		// ".../img/a.png" gives "/a.png". Two icons ending in the same segment therefore share one
		// file.
		String fName = imageUrl.substring(imageUrl.lastIndexOf("/"));
		
		File iFile = new File(Environment.getExternalStorageDirectory(),
		"/velrimex/" + fName);
		try {
			// Any existing file counts as a complete cached copy, and its age is never checked.
			if(!iFile.exists()){//下载文件
				URL aURL = new URL(imageUrl);
				
				URLConnection conn = aURL.openConnection();

				InputStream is = conn.getInputStream();

				BufferedInputStream bis = new BufferedInputStream(is);
				
				FileOutputStream fos  = new FileOutputStream(iFile);
				// 为磁盘文件创建输出流
				BufferedOutputStream bos = new BufferedOutputStream(fos);

				byte[] buf = new byte[1024];

				int len;

				try {
					while ((len = bis.read(buf)) != -1) {
						bos.write(buf, 0, len);
					}
				} catch (IOException e) {
					// 下载失败时删掉不完整的文件，下次重新下载
					iFile.delete();
					throw e;
				} finally {
					// Closing the buffered output stream writes out the last partly filled buffer;
					// without it the saved image would be cut short.
					bos.close();

					bis.close();
				}
			}			
			FileInputStream fis = new FileInputStream(iFile);
			// decodeStream returns null when the file's bytes are not a decodable image.
			bm = BitmapFactory.decodeStream(new BufferedInputStream(fis));
			fis.close();
		} catch (Exception e) {
			AppLog.logErrorWithThrowable("AppService", "", e);
		}
		return bm;
	}
	
	/**
	 * Not synchronized, and later calls ignore their context argument.
	 */
	public static AppListLoader getInstance(Context context){
		if(instance==null){
			instance = new AppListLoader(context);
		}
		return instance;
	}
	
	/**
	 * Returns a raw List of AppBean and never null. A JSON error, such as a missing key, is logged
	 * and ends parsing, so the entries built before it are returned.
	 */
	public List loadAppList(){

		String response = WebRequest.readText(
				"http://api.example/api/app.php?method=list", null,
				appContext, false, "api.example", null, null);

		List appList = new ArrayList();

		try {
			JSONObject json = new JSONObject(response);

			JSONArray dataArray = json.getJSONArray("data");
			for (int i = 0; i < dataArray.length(); i++) {

				// Every field is read with getString, which throws on a missing key and stops the
				// loop at that entry.
				JSONObject appObj = (JSONObject) dataArray.get(i);
				String name = appObj.getString("name");
				String iconUrl = appObj.getString("icon");
				String downloadCount = appObj.getString("downloadCount");
				String size = appObj.getString("size");
				String downloadUrl = appObj.getString("downloadUrl");
				String description = appObj.getString("description");

				AppBean appBean = new AppBean();
				appBean.setName(name);
				appBean.setIcon(iconUrl);
				// Each icon's network and disk work runs inline here, so the call blocks until
				// every icon has been handled.
				appBean.setIconBitmap(loadBitmap(iconUrl));
				appBean.setSize(size);
				// The "downloadCount" value is stored through setDownloadSize.
				appBean.setDownloadSize(downloadCount);
				appBean.setDownloadUrl(downloadUrl);
				appBean.setDescription(description);

				appList.add(appBean);
				
				AppLog.logDebug("AppService",appBean.toString());
			}

		} catch (JSONException e) {
			AppLog.logErrorWithThrowable("AppService", "", e);
		}

		return appList;
	}
}
