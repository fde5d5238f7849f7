/*
 * Sends messages to the app's shared LogUtil. When fileLogging is on, it also appends them to
 * "UpgradeLog.txt" in a "Log" directory on external storage. Info messages go through
 * writeLogMessage, and errors with their stack trace go through writeLog. Each file entry starts
 * with a dividing line and carries a time stamp from TimeUtils.formatTime. Before an info entry is
 * written, rotateLogFile empties the file if it was last changed on an earlier day. The directory
 * and file paths are static fields, rebuilt on every write while storage is mounted. With
 * fileLogging false, as set here, only LogUtil is called.
 */
package com.bravimex.smartassist.features.upgrade.util;

import android.os.Environment;

import com.bravimex.smartassist.base.log.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Calendar;
import java.util.Date;

/**
 * 日志类
 */
public class LogUtils {
    private static String logDirPath = "";
    private static String logDirName = "Log";
    private static String logFilePath = "";

    /**
     * When false, every message is dropped, including the LogUtil call.
     */
    private static boolean enabled = true;
    private static boolean fileLogging = false;

    public static void logInfo(String tag, String message) {
        if (!enabled) {
            return;
        }
        if (fileLogging) {
            LogUtil.logError(tag, message);
            writeDebugLog(tag, message);
        } else {
            LogUtil.logError(tag, message);
        }
    }

    public static void logError(String tag, String message, Throwable throwable) {
        if (!enabled) {
            return;
        }
        if (fileLogging) {
            LogUtil.logInfo(tag, message, throwable);
            writeErrorLog(tag, message, throwable);
        } else {
            LogUtil.logInfo(tag, message, throwable);
        }

    }

    private static String stackTraceToString(Throwable throwable) {
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        throwable.printStackTrace(printWriter);
        return stringWriter.toString();
    }

    private static void writeDebugLog(String tag, String message) {
        LogUtils.writeLogMessage(tag, "debug", message, true);
    }

    private static void writeErrorLog(String tag, String message, Throwable throwable) {
        LogUtils.writeLog(tag, "error", message, throwable, true);
    }

    /**
     * The tag fills the bracketed field and the level word fills the parenthesised one, so
     * writeDebugLog produces lines like "[UpdateJobService]14:05(debug);[OnSuccess]".
     */
    private static void writeLogMessage(String typeString, String packageString, String logMessage, boolean appendDividingLine) {
        File dirFile = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            logDirName = LogUtils.getStoragePath() + "/" + "Log";
            dirFile = new File(logDirName);
            logFilePath = logDirName + "/" + "UpgradeLog.txt";
        } else {
            // When storage is not mounted, the directory is logDirPath and logFilePath keeps
            // whatever value it had before.
            dirFile = new File(logDirPath);
        }

        if (!dirFile.exists()) {
            boolean result = dirFile.mkdirs();
            // If the directory cannot be created, the entry is dropped without notice.
            if (!result) {
                return;
            }
        }

        // rotate log file
        LogUtils.rotateLogFile();

        OutputStreamWriter osw = null;
        try {
            // Opens in append mode and encodes as UTF-8; the file is created if it does not exist.
            osw = new OutputStreamWriter(new FileOutputStream(logFilePath, true), "UTF-8");
            if (appendDividingLine) {
                osw.write("\n\r=========================================\r\n");
            }
            osw.write(
                    "[" + typeString + "]" + TimeUtils.formatTime(new Date().getTime()) + "(" + packageString + ");" + logMessage + "\r\n");
            osw.flush();
        } catch (IOException e) {
            // logError sends file output to writeLog, not to this method, so a write failure here
            // does not call back into writeLogMessage.
            LogUtils.logError("LogUtils", "write error", e);
        } finally {
            if (osw != null) {
                try {
                    osw.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Same as writeLogMessage, but it adds an "(ErrorMessage:)" marker and the stack trace, and it
     * does not rotate the file.
     */
    private static void writeLog(String typeString, String packageString, String logMessage, Throwable throwable, boolean appendDividingLine) {
        File dirFile = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            logDirName = LogUtils.getStoragePath() + "/" + "Log";
            dirFile = new File(logDirName);
            logFilePath = logDirName + "/" + "UpgradeLog.txt";
        } else {
            dirFile = new File(logDirPath);
        }

        if (!dirFile.exists()) {
            boolean result = dirFile.mkdirs();
            if (!result) {
                return;
            }
        }

        OutputStreamWriter osw = null;
        try {
            osw = new OutputStreamWriter(new FileOutputStream(logFilePath, true), "UTF-8");
            if (appendDividingLine) {
                osw.write("\n\r=========================================\r\n");
            }
            osw.write(
                    "[" + typeString + "]" + TimeUtils.formatTime(new Date().getTime()) + "(" + packageString + ");(ErrorMessage:)" + logMessage + "\r\n" + LogUtils
                            .stackTraceToString(throwable) + "\r\n");
            osw.flush();
        } catch (IOException e) {
            // Failures are only printed to standard error, so logging an error can never trigger
            // another log call.
            e.printStackTrace();
        } finally {
            if (osw != null) {
                try {
                    osw.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Clears the file when it was last modified on an earlier day than today. A
     * missing file has lastModified 0, which is a 1970 date.
     */
    private static void rotateLogFile() {
        File logFile = new File(logFilePath);
        Calendar fileDate = Calendar.getInstance();
        fileDate.setTimeInMillis(logFile.lastModified());
        Calendar now = Calendar.getInstance();
        // Example: last change on day 40 of this year, today day 41, so the file is cleared; a
        // change on any day of an earlier year also clears it.
        boolean needCreateNewFile = fileDate.get(Calendar.YEAR) < now.get(Calendar.YEAR) || fileDate.get(Calendar.YEAR) == now.get(Calendar.YEAR)
                && fileDate.get(Calendar.DAY_OF_YEAR) < now.get(Calendar.DAY_OF_YEAR);
        // if the last modified time of the log file is out of date, clear it
        if (needCreateNewFile) {
            // The timestamp is updated first; if that fails, for example because the file does not
            // exist yet, nothing is cleared, and the append that follows creates the file.
            boolean renameSuccess = logFile.setLastModified(System.currentTimeMillis());
            if (renameSuccess) {
                OutputStreamWriter osw = null;
                try {
                    // Opening without append cuts the file to zero length; writing "" adds
                    // nothing.
                    osw = new OutputStreamWriter(new FileOutputStream(logFilePath), "UTF-8");
                    osw.write("");
                    osw.flush();
                    renameSuccess = logFile.setLastModified(System.currentTimeMillis());
                    if (!renameSuccess) {
                        // This return sits inside the try, so the finally block still closes the
                        // stream.
                        return;
                    }
                } catch (IOException e) {
                    LogUtils.logError("LogUtils", "initLog error", e);
                } finally {
                    if (osw != null) {
                        try {
                            osw.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    /**
     * 获取存储卡路径
     */
    private static final String getStoragePath() {
        // Callers use this only while storage is mounted, so they get the external storage root
        // directory.
        File sdcardDir = null;
        String sdStatus = Environment.getExternalStorageState();
        if (sdStatus.equals(Environment.MEDIA_MOUNTED)) {
            // 判断sdcard是否存在
            sdcardDir = Environment.getExternalStorageDirectory();//获取根目录
        }
        if (sdcardDir != null) {
            return sdcardDir.toString();
        } else {
            return "";
        }

    }
}
