/*
 * Stand-in for the LazyList image loader, which no package registry serves: shows the placeholder,
 * fetches the image off the main thread, keeps it in a file under the cache folder that the caller
 * names (on external storage when mounted, else in the app's cache) and sets it on the main
 * thread. A later display of the same URL is read from that file. Only what the app calls is here.
 */
package com.fedorvlasov.lazylist;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader {
	private final File cacheDir;
	private final int placeholderRes;
	private final Map<ImageView, String> imageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	/** Shared by all loaders, one of which each list adapter makes. */
	private static final ExecutorService executor = Executors.newFixedThreadPool(3);
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public ImageLoader(Context context, String cacheDir, int placeholderRes) {
		File root = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
				? Environment.getExternalStorageDirectory() : context.getCacheDir();
		this.cacheDir = new File(root, cacheDir);
		this.cacheDir.mkdirs();
		this.placeholderRes = placeholderRes;
	}

	/** The callers' fourth argument; what it chose in the original library isn't known, so it is not used. */
	public ImageLoader(Context context, String cacheDir, int placeholderRes, boolean unused) {
		this(context, cacheDir, placeholderRes);
	}

	/** Every caller passes null as the third argument, which is not used. */
	public void DisplayImage(final String url, final ImageView imageView, Object unused) {
		imageViews.put(imageView, url);
		imageView.setImageResource(placeholderRes);
		executor.submit(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = getBitmap(url);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						// The row may have been bound to another URL meanwhile.
						if (bitmap != null && url.equals(imageViews.get(imageView))) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	private Bitmap getBitmap(String url) {
		File file = new File(cacheDir, String.valueOf(url.hashCode()));
		try {
			if (!file.exists()) {
				// Written beside it and renamed, so that no reader sees half a file.
				File download = File.createTempFile("download", null, cacheDir);
				InputStream in = new URL(url).openStream();
				OutputStream out = new FileOutputStream(download);
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) > 0;) {
					out.write(buffer, 0, n);
				}
				out.close();
				in.close();
				download.renameTo(file);
			}
			return BitmapFactory.decodeFile(file.getPath());
		} catch (Exception e) {
			return null;
		}
	}
}
