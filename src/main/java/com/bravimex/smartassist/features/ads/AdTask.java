/*
 * Base for one request to one ad unit. Subclasses implement loading, cancelling, destroying,
 * readiness and type, and they report through the AdTaskCallback passed to load. This class keeps
 * the ids, the width set before loading, the caller's listener handed over on success and a loaded
 * flag that only subclasses can set.
 */
package com.bravimex.smartassist.features.ads;

import android.content.Context;
import android.content.SharedPreferences;

public abstract class AdTask {

    protected Context context;
    protected String taskId;
    protected String adUnitId;
    protected int width;
    protected AdLoadCallback listener;

    private boolean loaded = false;

    protected AdTask(Context context, String taskId, String adUnitId) {
        this.taskId = taskId;
        this.adUnitId = adUnitId;
        this.context = context;
    }

    public abstract void load(AdTaskCallback callback);
    public abstract void cancel();
    public abstract void destroy();
    public abstract boolean isReady();
    public abstract AdType getAdType();

    public String getTaskId() {
        return taskId;
    }

    public boolean isLoaded() {
        return loaded;
    }

    protected void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public void setListener(AdLoadCallback listener) {
        this.listener = listener;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    /**
     * The switch is stored in the "ads_config" preferences under the concrete class's simple name,
     * so every task of that subclass shares it, and it defaults to true when unset.
     */
    public boolean isEnabled() {
        SharedPreferences prefs = context.getSharedPreferences("ads_config", Context.MODE_PRIVATE);
        return prefs.getBoolean(getClass().getSimpleName(), true);
    }

    public void setEnabled(boolean enable) {
        SharedPreferences prefs = context.getSharedPreferences("ads_config", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(getClass().getSimpleName(), enable);
        editor.apply();
    }
}
