/*
 * Reports device memory in bytes. The total is read once from /proc/meminfo at construction, and
 * the available amount is asked of ActivityManager on each call.
 */
package com.bravimex.smartassist.features.main.accelerate;

import android.app.ActivityManager;
import android.content.Context;

import com.bravimex.smartassist.base.log.LogUtil;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class MemoryMonitor {
  private static final String TAG = MemoryMonitor.class.getSimpleName();
  private long totalMemory = 0L;
  private Context context = null;

  public MemoryMonitor(Context context) {
    this.context = context;
    this.totalMemory = this.readTotalMemory();
  }

  public long getAvailableMemory() {
    ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
    ((ActivityManager) this.context.getSystemService(Context.ACTIVITY_SERVICE))
        .getMemoryInfo(memoryInfo);
    LogUtil.logWarn(TAG, "getAvailMemroy-value(b):" + memoryInfo.availMem + " ,value(kb):"
        + memoryInfo.availMem / 1024L + " ,value(Mb):" + memoryInfo.availMem / 1024L
        / 1024L);
    return memoryInfo.availMem;
  }

  /**
   * Takes the second whitespace token of the first line, in kB, and multiplies by 1024L so the
   * product is a long: "MemTotal: 2048000 kB" gives 2097152000. An IOException leaves 0.
   */
  private long readTotalMemory() {
    long totalSize = 0L;
    try {
      FileReader fileReader = new FileReader("/proc/meminfo");
      BufferedReader bufferedReader = new BufferedReader(fileReader, 8192);
      String str = bufferedReader.readLine();
      if (str != null) {
        str = str.split("\\s+")[1];
        totalSize = Integer.valueOf(str).intValue() * 1024L;
      }
      bufferedReader.close();
      fileReader.close();
    } catch (IOException ioException) {
    }
    return totalSize;
  }
}
