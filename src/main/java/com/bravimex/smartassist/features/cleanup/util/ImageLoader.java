/*
 * Loads apk file icons off the main thread into ImageViews and keeps decoded bitmaps in a small
 * LRU cache. display tags the view with the path and calls loadBitmapAsync. That posts either the
 * cached bitmap, or a default icon followed by a LoadTask queued on the pool. Every result goes
 * through the Handler, so callbacks run on its thread. clearCache drops the shared instance, and
 * the next getInstance builds a new one.
 */
package com.bravimex.smartassist.features.cleanup.util;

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
 * 图片异步加载器
 */
public class ImageLoader {

    /**
     * Bounded to maxCacheSize bytes, since sizeOf counts each bitmap as row bytes times height.
     */
    private LruCache<String,Bitmap> cache;
    private ExecutorService executor;
    /**
     * The no-argument Handler binds to the Looper of the thread that first calls getInstance, so
     * that thread needs a Looper, normally the main one.
     */
    private Handler handler;
    private final int maxCacheSize = 1024 * 1024 * 4;
    private static final int MSG_LOADED = 0xe001;
    private static ImageLoader instance;

    private ImageLoader() {
        initialize(10);
    }

    public static ImageLoader getInstance() {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    public interface LoadCallback{
        void onLoaded(LoadResult result);
    }

    /**
     * Runs on the executor as a plain Runnable; nothing here starts it as its own thread.
     */
    private class LoadTask extends Thread{

        private String path;
        private LoadCallback callback;
        private Context context;

        public LoadTask(String path,LoadCallback callback,Context context){
            this.path = path;
            this.callback = callback;
            this.context = context;
        }

        @Override
        public void run() {
            Bitmap bitmap = decodeIcon(path, context);
            // Reads the cache once into a local, so a load that finishes after clearCache is
            // dropped. A null bitmap from an unreadable file posts nothing, and the default icon
            // stays.
            LruCache<String,Bitmap> c = cache;
            if(c != null && bitmap != null){
                c.put(path, bitmap);
                LoadResult result = new LoadResult(callback,bitmap,path);
                sendResult(result);
            }
        }
    }

    private class LoadResult{

        LoadCallback callback;
        Bitmap bitmap;
        String path;

        LoadResult(LoadCallback callback,Bitmap bitmap,String path){
            this.callback = callback;
            this.bitmap = bitmap;
            this.path = path;
        }

        public LoadCallback getCallback() {
            return callback;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        public String getPath() {
            return path;
        }
    }

    private void initialize(int num){
        this.cache = new LruCache<String, Bitmap>(maxCacheSize){
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return bitmapSize(key, value);
            }

            protected int bitmapSize(String key,Bitmap bitmap){
                return bitmap.getRowBytes() * bitmap.getHeight();
            }
        };
        this.executor = Executors.newFixedThreadPool(num);
        this.handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what){
                    case MSG_LOADED:
                        LoadResult obj = (LoadResult) msg.obj;
                        obj.getCallback().onLoaded(obj);
                        break;
                }
            }
        };
    }

    public void display(final String path, final ImageView imageView, Context context){
        // The tag records the path the view wants now, so a view retagged for another path ignores
        // late results for the old one.
        imageView.setTag(path);
        LoadCallback callback = new LoadCallback() {
            @Override
            public void onLoaded(LoadResult result) {
                if(imageView.getTag().equals(result.getPath())){
                    imageView.setImageBitmap(result.getBitmap());
                }
            }
        };
        loadBitmapAsync(path, callback,context);
    }

    public void clearCache(){
        if(cache != null){
            // After this the object must not load again. Queued tasks still run after shutdown,
            // but their results are dropped by the null cache check.
            if(cache.size() > 0){
                cache.evictAll();
            }
            cache = null;
            executor.shutdown();
            instance = null;
        }
    }

    private void loadBitmapAsync(final String path,final LoadCallback callback,Context context){
        Bitmap bitmap;
        // A cache hit also goes through the Handler, so the view updates later, not inside
        // display.
        if((bitmap = cache.get(path)) != null){
            LoadResult result = new LoadResult(callback,bitmap,path);
            sendResult(result);
        }else{
            // Posting the default icon first keeps the view from being blank. The real icon
            // replaces it later if the tag still matches.
            bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.cleanup_uninstall_default_icon);
            LoadResult result = new LoadResult(callback,bitmap,path);
            sendResult(result);
            LoadTask loadTask = new LoadTask(path, callback,context);
            executor.execute(loadTask);
        }

    }

    private void sendResult(LoadResult result ){
        Message msg = this.handler.obtainMessage();
        msg.what = MSG_LOADED;
        msg.obj = result;
        this.handler.sendMessage(msg);
    }

    private static Bitmap decodeIcon(String filePath,Context context){
        return drawableToBitmap(CleanupUtils.loadApkIcon(filePath, context));
    }

    private static Bitmap drawableToBitmap(Drawable drawable){
        if(drawable == null){
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(
                drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(),
                Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(bitmap);
        // Bounds must match the bitmap, or the drawable draws with whatever bounds it had before.
        drawable.setBounds(0,0,drawable.getIntrinsicWidth(),drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        return bitmap;
    }

}
