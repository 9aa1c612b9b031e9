/*
 * Paths of the image and long-term cache folders under external storage, with helpers to create
 * them and list the images.
 */
package net.talvoria.wengu.tools.util;

import android.os.Environment;

import java.io.File;

import net.talvoria.framework.GlobalParams;

/**
 * The app's cache folders on external storage.
 */
public class CacheUtil {

	/** Downloaded pictures, relative to the external storage directory. */
	public static String cacheImage = GlobalParams.CACHEDIR + "/image/";

	/** Files kept until the user replaces them (the avatar), absolute and ending in '/'. */
	public static String cacheLongtermPath = new File(Environment.getExternalStorageDirectory(), GlobalParams.CACHEDIR + "/longterm").getPath() + "/";

	/** The downloaded pictures: what the settings dialog counts and clears. */
	public static File[] imageFiles() {
		File[] files = new File(Environment.getExternalStorageDirectory(), cacheImage).listFiles();
		// listFiles returns null when the folder is missing or cannot be read, so callers get an
		// empty array and can count or loop without a null check.
		return files == null ? new File[0] : files;
	}

	public static void createCacheDir() {
		// mkdirs also creates the missing parent folders and does nothing when the folder exists.
		new File(Environment.getExternalStorageDirectory(), cacheImage).mkdirs();
		new File(cacheLongtermPath).mkdirs();
	}
}
