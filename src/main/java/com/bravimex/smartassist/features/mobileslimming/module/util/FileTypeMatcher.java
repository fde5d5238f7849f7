/*
 * Static helpers that classify a path by its suffix. Each public check passes its extensions to
 * endsWithAny, which returns true at the first suffix the path ends with. String.endsWith is
 * case-sensitive, so "A.PDF" is not a document. A null path never matches.
 */
package com.bravimex.smartassist.features.mobileslimming.module.util;

/**
 * 判断文件类型的工具类
 */

public class FileTypeMatcher {

    /**
     * 是否是apk文件
     */
    public static boolean isApk(String path) {
        return endsWithAny(path, ".apk");
    }

    /**
     * 是否是文档文件
     */
    public static boolean isDocument(String path) {
        return endsWithAny(path, ".pdf", ".doc", ".ppt", ".docx", ".pptx");
    }

    /**
     * 是否是压缩包文件
     */
    public static boolean isArchive(String path) {
        return endsWithAny(path, ".zip", ".rar", ".iso", ".7z", ".tar", ".gz");
    }

    /**
     * Suffixes are tried in order and the loop stops at the first match; "x.tar.gz" matches
     * through ".gz".
     */
    private static boolean endsWithAny(String path, String... params) {
        if (null != path){
            for (String param : params) {
                if (path.endsWith(param)) {
                    return true;
                }
            }
        }
        return false;
    }
}
