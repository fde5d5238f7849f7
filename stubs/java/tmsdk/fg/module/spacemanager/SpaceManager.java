/*
 * Stand-in for the tmsdk security SDK (not served by any registry): storage scans. bigFileScan and
 * photoScan walk the external storage and the added roots on a worker thread (white paths are
 * skipped, absolute or relative to a root); photoSimilarCategorise groups photos that look alike by
 * a 64-bit difference hash. A photo is a screenshot when its folder or file name says so. Every
 * listener call arrives on the main thread.
 */
package tmsdk.fg.module.spacemanager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class SpaceManager {
    /** Files of other kinds from this size on are big files. */
    private static final long BIG_FILE_SIZE = 10L * 1024 * 1024;
    /** Photos whose hashes differ in at most this many of the 64 bits look alike. */
    private static final int SIMILAR_DISTANCE = 10;
    private static final List<String> AUDIO = Arrays.asList("mp3", "m4a", "aac", "wav", "flac", "ogg", "amr", "opus", "wma");
    private static final List<String> VIDEO = Arrays.asList("mp4", "3gp", "mkv", "avi", "mov", "webm", "m4v", "ts", "flv", "wmv");
    private static final List<String> PHOTO = Arrays.asList("jpg", "jpeg", "png", "webp", "bmp", "gif", "heic");

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<String> whitePaths = new ArrayList<String>();
    private final List<String> customRoots = new ArrayList<String>();

    public void appendWhitePath(String path) {
        whitePaths.add(path);
    }

    public void appendCustomSdcardRoots(String root) {
        customRoots.add(root);
    }

    public int bigFileScan(final ISpaceScanListener listener) {
        start(listener, new Runnable() {
            @Override
            public void run() {
                FileScanResult result = new FileScanResult();
                for (File file : listFiles()) {
                    String ext = extension(file);
                    if (AUDIO.contains(ext)) {
                        result.mRadioFiles.add(fill(new FileMedia(), file));
                    } else if (VIDEO.contains(ext)) {
                        result.mVideoFiles.add(fill(new FileMedia(), file));
                    } else if (file.length() >= BIG_FILE_SIZE) {
                        result.mBigFiles.add(fill(new FileInfo(), file));
                    }
                }
                finish(listener, result);
            }
        });
        return 0;
    }

    public int photoScan(final ISpaceScanListener listener) {
        start(listener, new Runnable() {
            @Override
            public void run() {
                PhotoScanResult result = new PhotoScanResult();
                String primary = canonical(Environment.getExternalStorageDirectory()) + "/";
                int shots = 0;
                long photoBytes = 0;
                long shotBytes = 0;
                for (File file : listFiles()) {
                    if (!PHOTO.contains(extension(file))) {
                        continue;
                    }
                    PhotoScanResult.PhotoItem item = new PhotoScanResult.PhotoItem();
                    item.mPath = file.getPath();
                    item.mSize = file.length();
                    item.mIsScreenShot = (file.getParentFile().getName() + "/" + file.getName())
                            .toLowerCase(Locale.US).contains("screenshot");
                    result.mResultList.add(item);
                    photoBytes += item.mSize;
                    if (item.mIsScreenShot) {
                        shots++;
                        shotBytes += item.mSize;
                    }
                    if (item.mPath.startsWith(primary)) {
                        result.mInnerPicSize += item.mSize;
                    } else {
                        result.mOutPicSize += item.mSize;
                    }
                }
                result.mPhotoCountAndSize = new Pair<Integer, Long>(result.mResultList.size(), photoBytes);
                result.mScreenShotCountAndSize = new Pair<Integer, Long>(shots, shotBytes);
                finish(listener, result);
            }
        });
        return 0;
    }

    /** Works on the calling thread (the app calls it from a worker); screenshots are left out. */
    public int photoSimilarCategorise(final ISpaceScanListener listener, ArrayList<PhotoScanResult.PhotoItem> photos) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onStart();
            }
        });
        List<File> files = new ArrayList<File>();
        for (PhotoScanResult.PhotoItem item : photos) {
            if (!item.mIsScreenShot) {
                files.add(new File(item.mPath));
            }
        }
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        ArrayList<PhotoSimilarResult> groups = new ArrayList<PhotoSimilarResult>();
        List<Long> firstHashes = new ArrayList<Long>();
        for (File file : files) {
            Long hash = dHash(file.getPath());
            if (hash == null) {
                continue;
            }
            int g = 0;
            while (g < firstHashes.size() && Long.bitCount(firstHashes.get(g) ^ hash) > SIMILAR_DISTANCE) {
                g++;
            }
            if (g == groups.size()) {
                PhotoSimilarResult group = new PhotoSimilarResult();
                group.mTime = file.lastModified();
                groups.add(group);
                firstHashes.add(hash);
            }
            PhotoSimilarResult.PhotoSimilarBucketItem item = new PhotoSimilarResult.PhotoSimilarBucketItem();
            item.mPath = file.getPath();
            item.mFileSize = file.length();
            groups.get(g).mItemList.add(item);
        }
        for (Iterator<PhotoSimilarResult> it = groups.iterator(); it.hasNext(); ) {
            if (it.next().mItemList.size() < 2) {
                it.remove();
            }
        }
        finish(listener, groups);
        return 0;
    }

    private void start(final ISpaceScanListener listener, Runnable work) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onStart();
            }
        });
        new Thread(work).start();
    }

    private void finish(final ISpaceScanListener listener, final Object result) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onFinish(0, result);
            }
        });
    }

    /** Every file under the roots once, white paths and symlinked folders left out. */
    private Set<File> listFiles() {
        List<String> rootPaths = new ArrayList<String>();
        rootPaths.add(Environment.getExternalStorageDirectory().getPath());
        rootPaths.addAll(customRoots);
        Set<String> roots = new LinkedHashSet<String>();
        for (String path : rootPaths) {
            if (new File(path).isDirectory()) {
                roots.add(canonical(new File(path)));
            }
        }
        Set<String> skipped = new HashSet<String>();
        for (String white : whitePaths) {
            skipped.add(canonical(new File(white)));
            for (String root : roots) {
                skipped.add(canonical(new File(root, white)));
            }
        }
        Set<File> files = new LinkedHashSet<File>();
        for (String root : roots) {
            walk(new File(root), skipped, files);
        }
        return files;
    }

    private static void walk(File dir, Set<String> skipped, Set<File> out) {
        if (skipped.contains(dir.getPath()) || !dir.getPath().equals(canonical(dir))) {
            return;
        }
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                walk(child, skipped, out);
            } else if (child.isFile()) {
                out.add(child);
            }
        }
    }

    private static <T extends FileInfo> T fill(T info, File file) {
        info.mPath = file.getPath();
        info.mSize = file.length();
        return info;
    }

    private static String extension(File file) {
        String name = file.getName();
        return name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.US);
    }

    private static String canonical(File file) {
        try {
            return file.getCanonicalPath();
        } catch (IOException e) {
            return file.getAbsolutePath();
        }
    }

    /** Difference hash of the picture shrunk to 9x8 grey pixels; null when it cannot be decoded. */
    private static Long dHash(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decode(path, options);
        options.inSampleSize = Math.max(1, Math.min(options.outWidth, options.outHeight) / 64);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = decode(path, options);
        if (bitmap == null) {
            return null;
        }
        Bitmap small = Bitmap.createScaledBitmap(bitmap, 9, 8, true);
        long hash = 0;
        for (int y = 0; y < 8; y++) {
            for (int x = 0; x < 8; x++) {
                hash = hash << 1 | (grey(small.getPixel(x, y)) > grey(small.getPixel(x + 1, y)) ? 1 : 0);
            }
        }
        return hash;
    }

    private static Bitmap decode(String path, BitmapFactory.Options options) {
        try {
            InputStream in = new FileInputStream(path);
            try {
                return BitmapFactory.decodeStream(in, null, options);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return null;
        }
    }

    private static int grey(int color) {
        return (Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114) / 1000;
    }
}
