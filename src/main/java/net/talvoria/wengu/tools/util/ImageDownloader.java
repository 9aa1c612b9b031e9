/*
 * Fetches images off the UI thread into a file cache and sets them on ImageViews. download records
 * the URL each view wants, loads on the AsyncTask thread pool, and sets the bitmap only if that
 * view still wants the same URL. load reuses a cached file when one exists; otherwise it fetches
 * the URL, writes a temp file and renames it into place, so the cache never holds half-written
 * pictures.
 */
package net.talvoria.wengu.tools.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import net.talvoria.framework.util.IoUtils;
import net.talvoria.framework.util.SystemUtils;

/**
 * Loads pictures into ImageViews in the background, keeping each downloaded file in cacheDir
 * under the MD5 of its URL. When a view is asked for several URLs (recycled list rows), only the
 * last one is shown.
 */
public class ImageDownloader {

	private final File cacheDir;
	/**
	 * Weak keys let views that are gone be garbage-collected along with their entry.
	 */
	private final Map<ImageView, String> wanted = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

	public ImageDownloader(Context context, File cacheDir) {
		this.cacheDir = cacheDir;
	}

	public void download(final String url, final ImageView view) {
		// Recorded before the task starts, so a later request for the same view wins over this
		// one.
		wanted.put(view, url);
		new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... params) {
				return load(url);
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				// A recycled row asked for a newer URL keeps its own picture. A null bitmap
				// (failure) leaves whatever the view already shows.
				if (bitmap != null && url.equals(wanted.get(view))) {
					view.setImageBitmap(bitmap);
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/** The picture from the cache file, fetched first when missing; null when it cannot be had. */
	private Bitmap load(String url) {
		// The MD5 of the URL gives a fixed-length file name with no path characters.
		File file = new File(cacheDir, SystemUtils.md5(url));
		if (!file.exists()) {
			HttpURLConnection conn = null;
			try {
				conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(20000);
				// Anything but 200 returns null and caches nothing, so the next request tries the
				// network again.
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) return null;
				byte[] data = IoUtils.inputStreamToByteArray(conn.getInputStream());
				if (data == null) return null;
				cacheDir.mkdirs();
				// The temp file lives in the same folder, so the rename stays on one file system.
				// An interrupted write leaves only a .tmp file behind.
				File tmp = File.createTempFile(file.getName(), ".tmp", cacheDir);
				FileOutputStream out = new FileOutputStream(tmp);
				try {
					out.write(data);
				} finally {
					out.close();
				}
				// The rename result is unchecked; a failed rename just leaves the file missing, so
				// decodeFile returns null.
				tmp.renameTo(file);
			} catch (Exception e) {
				SystemUtils.error("image download failed: " + url, e);
				return null;
			} finally {
				if (conn != null) conn.disconnect();
			}
		}
		// decodeFile returns null for a file that is not a decodable image.
		return BitmapFactory.decodeFile(file.getPath());
	}
}
