/*
 * Caches bitmaps in two tiers: an in-memory LRU keyed by the name or URL as given, and image files
 * in a cache folder, each named by the MD5 hex of that key. get checks memory and then disk.
 * getFromDisk also downloads an http or https URL whose file is missing, writing to a temporary
 * file that is then renamed into place. Every successful disk decode is also put into memory, so
 * later lookups of the same key are served from memory until evicted.
 */
package com.bravimex.smartassist.features.upgrade.core.data.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import com.bravimex.smartassist.features.upgrade.core.codec.Md5Util;
import com.bravimex.smartassist.features.upgrade.util.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Icons and screenshots: a memory LRU in front of PNG/image files in <cache>/upgrade_images,
 * each stored under the MD5 of its name or URL. getFromDisk fetches an http(s) URL it does not
 * have yet.
 */
public class BitmapCache {
    private static BitmapCache instance;

    private final LruCache<String, Bitmap> memory;
    private final File dir;

    private BitmapCache(Context context) {
        dir = new File(context.getApplicationContext().getCacheDir(), "upgrade_images");
        // The LRU budget is a sixteenth of the heap limit, counted in bytes by sizeOf. For
        // example, a 256 MB heap allows 16 MB of bitmaps, about four 1024x1024 ARGB images.
        memory = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 16)) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
    }

    public static synchronized BitmapCache getInstance(Context context) {
        if (instance == null) {
            instance = new BitmapCache(context);
        }
        return instance;
    }

    private File fileOf(String name) {
        // Hashing the key gives a fixed-length hex file name with no path separators, whatever
        // characters the URL contains.
        return new File(dir, Md5Util.toMd5Hex(name.getBytes()));
    }

    public void put(Bitmap bitmap, String name) {
        // Memory is filled before the file write, so the bitmap is served from memory even when
        // writing the PNG fails.
        memory.put(name, bitmap);
        dir.mkdirs();
        try (OutputStream out = new FileOutputStream(fileOf(name))) {
            // PNG is lossless, so the quality value 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            LogUtils.logInfo("BitmapCache", "put failed " + e);
        }
    }

    public Bitmap get(String name) {
        Bitmap bitmap = getFromMemory(name);
        if (bitmap == null) {
            // A memory miss falls back to the stored file only, never to the network.
            bitmap = decode(name);
        }
        return bitmap;
    }

    public Bitmap getFromMemory(String path) {
        return memory.get(path);
    }

    /**
     * Looks only at memory, like getFromMemory, and never reads the disk.
     */
    public Bitmap getBitmap(String url) {
        return getFromMemory(url);
    }

    /**
     * Reads the stored file, fetching the URL first when it is not stored yet. Runs off the main
     * thread.
     */
    public Bitmap getFromDisk(String path) {
        File file = fileOf(path);
        // A stored file is reused without any network request; a non-http key with no file goes
        // straight to decode and yields null.
        if (!file.exists() && (path.startsWith("http://") || path.startsWith("https://"))) {
            dir.mkdirs();
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
                conn.setConnectTimeout(20000);
                conn.setReadTimeout(20000);
                // The transfer goes to a .part file first, so a cut-off download never sits under
                // the final name that the exists check and decode use.
                File part = new File(dir, file.getName() + ".part");
                try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                    byte[] buf = new byte[8192];
                    for (int n; (n = in.read(buf)) != -1; ) {
                        out.write(buf, 0, n);
                    }
                } finally {
                    conn.disconnect();
                }
                // If the rename fails, decode below finds no file and returns null.
                part.renameTo(file);
            } catch (IOException e) {
                LogUtils.logInfo("BitmapCache", "fetch failed " + path + " " + e);
            }
        }
        // Network errors are only logged, and the method then returns whatever decode finds.
        return decode(path);
    }

    private Bitmap decode(String name) {
        File file = fileOf(name);
        // decodeFile gives null for a file that is not a readable image, and nothing is cached in
        // that case.
        Bitmap bitmap = file.exists() ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
        if (bitmap != null) {
            memory.put(name, bitmap);
        }
        return bitmap;
    }
}
