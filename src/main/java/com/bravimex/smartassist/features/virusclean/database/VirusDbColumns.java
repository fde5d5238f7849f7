/*
 * Names the columns of the virus record table as string constants. VirusDbHelper builds its table
 * from these names, and VirusRecordStore queries with the columns array.
 */
package com.bravimex.smartassist.features.virusclean.database;

public class VirusDbColumns {
    /**软件包名*/
    public static final java.lang.String C_PACKAGE_NAME = "packageName";
    /**软件名*/
    public static final java.lang.String C_SOFT_NAME = "softName";
    /**扫描类型 0：应用 1：apk*/
    public static final java.lang.String C_CATEGORY = "category";
    /**扫描结果*/
    public static final java.lang.String C_SCAN_RESULT = "scanResult";
    /** 到apk或者应用包的路径*/
    public static final java.lang.String C_PATH = "path";
    /**病毒名称*/
    public static final java.lang.String C_VIRUS_NAME = "virusName";
    /** 病毒详情*/
    public static final java.lang.String C_VIRUS_DISCRIPTION  = "virusDiscription";
    /**病毒链接地址*/
    public static final java.lang.String C_VIRUS_URL  = "virusUrl";
    /**主键*/
    public static final java.lang.String C_KEY_ID = "id";

    /**
     * Projection order for both queries in VirusRecordStore. cursorToRecord reads columns by index
     * 0 to 8 in exactly this order, so reordering or inserting entries shifts every field it
     * reads.
     */
    public static String[] columns = new String[] {
            C_KEY_ID,
            C_PACKAGE_NAME,
            C_SOFT_NAME,
            C_CATEGORY,
            C_SCAN_RESULT,
            C_PATH,
            C_VIRUS_NAME,
            C_VIRUS_DISCRIPTION,
            C_VIRUS_URL};

}
