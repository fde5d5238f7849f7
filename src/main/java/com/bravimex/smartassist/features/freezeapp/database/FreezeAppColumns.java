/*
 * Column names for the freeze table; the DEFAULT_*_INDEX values give each column's position in a
 * cursor queried with COLUMNS.
 */
package com.bravimex.smartassist.features.freezeapp.database;

public class FreezeAppColumns {
    public static String COLUMN_ID = "id";
    public static String COLUMN_PACKAGE_NAME = "packageName";
    public static String COLUMN_LABEL = "appName";
    public static String COLUMN_FREEZE_TIME = "startTime";
    public static String COLUMN_STATE = "state";

    public static String[] COLUMNS = new String[]{
            COLUMN_ID,
            COLUMN_PACKAGE_NAME,
            COLUMN_LABEL,
            COLUMN_FREEZE_TIME,
            COLUMN_STATE
    };

    /**
     * These positions match COLUMNS only in its declared order, and fromCursor reads fields by
     * them, so both must change together.
     */
    public final static int DEFAULT_ID_INDEX              = 0;
    public final static int DEFAULT_PACKAGE_NAME_INDEX    = 1;
    public final static int DEFAULT_LABEL_INDEX         = 2;
    public final static int DEFAULT_FREEZE_TIME_INDEX       = 3;
    public final static int DEFAULT_STATE_INDEX           = 4;

}
