/*
 * Runs file downloads on plain background threads and reports to the user through a per-download
 * notification and an optional TextView. The downloading thread only reads and writes bytes; every
 * UI change is posted to the main-thread handler, so progress and the final state arrive in the
 * order they were posted. The static running set keeps a second download with the same id from
 * starting and also decides when the service may stop. finish is the only place that frees an id,
 * and it also stops an idle service.
 */
package net.talvoria.wengu.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

import net.talvoria.framework.util.IoUtils;
import net.talvoria.wengu.app.WenguApp;

/**
 * Downloads files (app updates, recommended apps) into the cache folder, one thread per download.
 * Progress goes to a notification under the download id and, when given, to the row's button.
 * The state is static because downNewFile is called without a service instance; a started
 * service stops itself once no download is left.
 */
public class DownloadService extends Service {

	/**
	 * Ids of downloads in progress. Every access is locked on the set itself, because the download
	 * threads and the main thread both reach it.
	 */
	private static final Set<Integer> running = new HashSet<Integer>();
	/**
	 * The live service while created, else null. stopIfIdle only acts when it is set.
	 */
	private static DownloadService instance;
	/**
	 * Main-looper handler. Progress and finish both post to it, so the final notice is queued
	 * after every progress notice and a late percentage never replaces "下载完成" or "下载失败".
	 */
	private static final Handler handler = new Handler(Looper.getMainLooper());

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A start request while nothing is downloading stops the service at once, because the
		// running set is empty.
		stopIfIdle();
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		instance = null;
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Starts downloading url unless the download with this id is still running. button may be
	 * null; otherwise it shows the percentage, then "已下载", or "下载" again (clickable) on failure.
	 */
	public static void downNewFile(final String url, final int id, final String title, final TextView button) {
		synchronized (running) {
			// add returns false for an id already present, so a second tap during a download does
			// nothing.
			if (!running.add(id))
				return;
		}
		final Context context = WenguApp.getAppContext();
		showNotice(context, id, title, "0%", 0);
		new Thread() {
			@Override
			public void run() {
				// The file is named by the download id, so a new download with the same id
				// overwrites the previous file.
				File file = new File(IoUtils.getCacheDir(), id + ".apk");
				boolean ok = false;
				InputStream in = null;
				FileOutputStream out = null;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					// -1 when the server sends no length; the percentage then stays 0 and no
					// progress is posted until the end.
					int total = conn.getContentLength();
					in = conn.getInputStream();
					out = new FileOutputStream(file);
					byte[] buf = new byte[8192];
					int len, done = 0, shown = 0;
					while ((len = in.read(buf)) != -1) {
						out.write(buf, 0, len);
						done += len;
						// The multiply is done in long so large files do not overflow int.
						// Example: total 2,000,000 and done 30,000 gives 1.
						int percent = total > 0 ? (int) (done * 100L / total) : 0;
						// Posts only when the whole percentage rises, so there are at most 100
						// posts per download, however small the read chunks are.
						if (percent > shown) {
							shown = percent;
							progress(context, id, title, button, percent);
						}
					}
					ok = true;
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					IoUtils.closeStream(out, in);
				}
				// A failed download leaves no partial file behind under the id's name.
				if (!ok)
					file.delete();
				finish(context, id, title, button, ok, file);
			}
		}.start();
	}

	private static void progress(final Context context, final int id, final String title, final TextView button, final int percent) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// The same notification id is reused, so each call replaces the previous notice
				// instead of adding one.
				showNotice(context, id, title, percent + "%", percent);
				if (button != null)
					button.setText(percent + "%");
			}
		});
	}

	private static void finish(final Context context, final int id, final String title, final TextView button, final boolean ok, final File file) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				synchronized (running) {
					// The id is freed on the main thread, after every progress post, so the same
					// id can be downloaded again from here on.
					running.remove(id);
				}
				showNotice(context, id, title, ok ? "下载完成：" + file.getAbsolutePath() : "下载失败", -1);
				if (button != null) {
					button.setText(ok ? "已下载" : "下载");
					// Only a failed row can be tapped again to retry.
					button.setClickable(!ok);
				}
				stopIfIdle();
			}
		});
	}

	private static void stopIfIdle() {
		synchronized (running) {
			if (instance != null && running.isEmpty())
				instance.stopSelf();
		}
	}

	/**
	 * progress -1 marks the final notice, which can be swiped away.
	 */
	private static void showNotice(Context context, int id, String title, String text, int progress) {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Channel "download" is created at low importance on Android 8 and later, where a
			// builder needs a channel id.
			nm.createNotificationChannel(new NotificationChannel("download", "下载", NotificationManager.IMPORTANCE_LOW));
			builder = new Notification.Builder(context, "download");
		} else {
			builder = new Notification.Builder(context);
		}
		builder.setSmallIcon(android.R.drawable.stat_sys_download).setContentTitle(title).setContentText(text);
		// Ongoing notices with a bar cannot be swiped away while the download runs.
		if (progress >= 0)
			builder.setProgress(100, progress, false).setOngoing(true);
		nm.notify(id, builder.build());
	}
}
