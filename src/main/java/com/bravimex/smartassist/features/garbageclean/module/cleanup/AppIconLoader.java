package com.bravimex.smartassist.features.garbageclean.module.cleanup;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import com.bravimex.smartassist.R;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * App icon loader
 *
 */
public class AppIconLoader {

	/**
	 * Loaded message
	 */
	private static final int LOADED = 0xe001;

	/**
	 * Singleton
	 */
	private static AppIconLoader instance;

	/**
	 * Handler to switch in the UI thread
	 */
	private Handler handler;

	/**
	 * Cache space
	 */
	private final int cacheSize = 4 * 1024 * 1024;

	/**
	 * LRU Cache
	 */
	private LruCache<String, Bitmap> bitmapCache;

	/**
	 * ExecutorService
	 */
	private ExecutorService executor;

	/**
	 * Construction method
	 */
	private AppIconLoader() {
		init(10);
	}

	/**
	 * Initialize
	 *
	 * @param threads
	 *            Number of threads
	 */
	private void init(int threads) {
		// The cache is bounded by bytes, not entries: sizeOf reports each bitmap's byte count
		// against the 4 MB cap. For example, a 48x48 ARGB_4444 icon uses 96 row bytes * 48 = 4,608
		// bytes, so about 910 such icons fit before the least recently used ones are evicted.
		this.bitmapCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return bitmapSize(key, value);
			}

			protected int bitmapSize(String key, Bitmap bitmap) {
				return bitmap.getRowBytes() * bitmap.getHeight();
			}
		};

		// At most `threads` icon decodes run at once, and further tasks wait in the pool's queue.
		// LoadTask is a Thread, but the pool only calls its run().
		this.executor = Executors.newFixedThreadPool(threads);
		// Main thread Handler
		this.handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case LOADED:
					IconResult r = (IconResult) msg.obj;
					IconCallback callback = r.getCallback();
					callback.onIconLoaded(r);
					break;
				}
			}
		};
	}

	/**
	 * Call back function
	 *
	 *
	 */
	public interface IconCallback {
		/**
		 * Load success
		 */
		void onIconLoaded(IconResult res);
	}

	/**
	 * Result
	 *
	 *
	 */
	private class IconResult {
		// Parameter
		IconCallback callback;

		Bitmap bitmap;

		String key;

		IconResult(IconCallback callback, Bitmap bitmap, String key) {
			this.callback = callback;
			this.bitmap = bitmap;
			this.key = key;
		}

		public IconCallback getCallback() {
			return callback;
		}

		public Bitmap getBitmap() {
			return bitmap;
		}

		public String getKey() {
			return key;
		}
	}

	/**
	 * Acquire application icon in new thread
	 *
	 *
	 */
	private class LoadTask extends Thread {

		private String packageName;

		private IconCallback callback;

		private Context context;

		public LoadTask(String packageName, IconCallback callback,
						Context context) {
			this.packageName = packageName;
			this.callback = callback;
			this.context = context;

		}

		@Override
		public void run() {
			Bitmap bitmap = decodeIcon(packageName, context);
			// clearCache may have dropped the cache while this task was decoding. In that case the
			// result is discarded and the default icon stays.
			LruCache<String, Bitmap> cache = bitmapCache;
			if (cache == null) {
				return;
			}
			// A null bitmap means the archive gave no icon, so no second callback is sent.
			if (bitmap != null) {
				cache.put(packageName, bitmap);
				IconResult r = new IconResult(callback, bitmap, packageName);
				postResult(r);
			}

		}
	}

	/**
	 * Get application icon
	 *
	 * @param packageName
	 *            Path of the APK file
	 * @param context
	 *            Context environment
	 * @return Application icon
	 */
	private static Bitmap decodeIcon(String packageName, Context context) {
		// packageName is used as an APK file path here, and that path is also the cache key.
		return drawableToBitmap(CleanupUtils.getApkIcon(packageName, context));
	}

	/**
	 * Clear Cache
	 */
	public void clearCache() {
		if (this.bitmapCache != null) {
			if (this.bitmapCache.size() > 0) {
				this.bitmapCache.evictAll();
			}
			// Dropping the singleton makes the next getInstance build a new loader with a fresh
			// cache and thread pool.
			this.bitmapCache = null;
			this.executor.shutdown();
			instance = null;
		}
	}

	/**
	 * Drawable转换成Bitmap
	 */
	private static Bitmap drawableToBitmap(Drawable drawable) {
		Bitmap bitmap;
		if (drawable == null) {
			return null;
		}
		// The bitmap is sized from the drawable's intrinsic dimensions. ARGB_4444 stores 2 bytes
		// per pixel, half of ARGB_8888.
		bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
				drawable.getIntrinsicHeight(),
				Bitmap.Config.ARGB_4444);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
				drawable.getIntrinsicHeight());
		drawable.draw(canvas);
		return bitmap;
	}

	/**
	 * Display application icon
	 *
	 * @param packageName
	 *            Package name
	 * @param imageView
	 *            ApkIcon whose icon img
	 * @param context
	 *            Context environment
	 */
	public void displayIcon(String packageName, final ImageView imageView,
							Context context) {
		// The tag records the latest package requested for this view. A recycled view then ignores
		// callbacks that belong to an earlier request.
		imageView.setTag(packageName);
		requestIcon(packageName, new IconCallback() {

			@Override
			public void onIconLoaded(IconResult res) {
				if (imageView.getTag().equals(res.getKey())) {
					imageView.setImageBitmap(res.getBitmap());
				}
			}
		}, context);
	}

	/**
	 * Request to get application icon
	 *
	 * @param packageName
	 *            Package name
	 * @param callback
	 *            When each program installation package will be successfully
	 *            loaded operation
	 * @param context
	 *            Context environment
	 */
	private void requestIcon(String packageName, IconCallback callback,
							 Context context) {
		Bitmap b = bitmapCache.get(packageName);
		if (b != null) {
            /*
             * If it is cached, wrap into "IconResult" and send a message to the main thread,
             * The main thread will receive this message and take pictures for it
             */
			postResult(new IconResult(callback, b, packageName));
		} else {
			// The default icon is posted at once. The decoded icon may follow as a second callback
			// with the same key.
			Bitmap defaultBmp = BitmapFactory.decodeResource(context.getResources(), com.bravimex.smartassist.R.drawable.cleanup_uninstall_default_icon);
            /*
             * If there is no cache, post a default picture to the main thread
             */
			postResult(new IconResult(callback, defaultBmp, packageName));
            /*
             * Request new thread fetch icons, if they exist,
             * They will be put into the cache
             */
			LoadTask task = new LoadTask(packageName, callback, context);
			executor.execute(task);
		}

	}

	/**
	 * Post a result to the handler thread
	 *
	 * @param obj
	 *            Result to deliver
	 */
	private void postResult(IconResult obj) {
		Message msg = handler.obtainMessage();
		msg.what = LOADED;
		msg.obj = obj;
		handler.sendMessage(msg);
	}

	/**
	 * Single Instance
	 *
	 * @return AppIconLoader instance
	 */
	public static AppIconLoader getInstance() {
		// Created lazily without locking, so the first call should come from a single thread.
		if (instance == null) {
			instance = new AppIconLoader();
		}
		return instance;
	}

}
