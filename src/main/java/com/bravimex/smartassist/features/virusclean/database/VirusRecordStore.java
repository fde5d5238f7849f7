/*
 * Stores scan results as rows of virus_table and reads them back as ScanRiskInfo objects through
 * one writable database opened at construction. Updates and deletes match rows by package name
 * plus path, and saveRecord picks update or insert by first calling hasRecord. loadAllRecords also
 * prunes stale rows while reading: apk rows whose file is gone and app rows whose package is
 * uninstalled or repeats an earlier one are deleted instead of returned. cursorToRecord and
 * toContentValues convert between rows and objects and rely on the column order in VirusDbColumns.
 */
package com.bravimex.smartassist.features.virusclean.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bravimex.smartassist.common.util.PackageUtils;
import com.bravimex.smartassist.features.virusclean.manager.FileAndAppManager;
import com.bravimex.smartassist.features.virusclean.model.ScanRiskInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class VirusRecordStore {

    private static VirusRecordStore instance;
    /**
     * Holding the application context keeps this long-lived singleton from referencing a
     * short-lived component such as an Activity.
     */
    private Context context;
    private SQLiteDatabase database;
    private VirusDbHelper dbHelper;

    private VirusRecordStore(Context context) {
        this.context = context.getApplicationContext();
        dbHelper = VirusDbHelper.getInstance(this.context);
        // Opened once here and never closed in this class; every method below works through this
        // one handle.
        database = dbHelper.getWritableDatabase();
    }

    /**
     * Keeps the application context of the first Context it is given. Later calls reuse that
     * instance.
     */
    public static VirusRecordStore getInstance(Context context) {
        if (instance == null){
            instance = new VirusRecordStore(context);
        }
        return  instance;
    }

    public List<ScanRiskInfo> loadAllRecords() {
        List<ScanRiskInfo> riskInfoList = new ArrayList<>();
        Cursor cursor = database.query(VirusDbHelper.TABLE_VIRUS, VirusDbColumns.columns,
                null, null, null, null, null);
        ScanRiskInfo record = null;
        // Package names already returned for app rows (category 0). For example, two rows for one
        // installed package give one entry, and the second row is deleted.
        Set<String> set = new HashSet<>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                record = cursorToRecord(cursor);
                if (record != null) {
                    // A null path makes fileExists return false, so such apk rows are deleted too.
                    // deleteRecord matches on package name and path, so it removes every row that
                    // shares that pair, not only the current one.
                    if(record.getCategory() == 1 
                            && !FileAndAppManager.getInstance(context).fileExists(record.getPath())) {
                        //如果是apk文件,属于文件类,而且文件不存在,则删除记录
                        deleteRecord(record);
                        continue;
                    } else if(record.getCategory() == 0) {
                        if(!PackageUtils.isPackageInstalled(context.getPackageManager(), record.getPackageName()) 
                                || set.contains(record.getPackageName())) {
                            //如果是app类型,并且应用被卸载了或同一个包名只能显示一次
                            deleteRecord(record);
                            continue;
                        } else {
                            set.add(record.getPackageName());
                        }
                    }
                    // Reached by category 1 rows whose file exists, by category 0 rows whose
                    // package is installed and seen for the first time, and by rows of any other
                    // category, which pass unchecked.
                    riskInfoList.add(record);
                }
            }
            // A null cursor skips the loop and yields an empty list.
            cursor.close();
        }
        return riskInfoList;
    }

    /**
     * 检查表中是否存在某一条记录
     */
    public boolean hasRecord(ScanRiskInfo record) {
        List<ScanRiskInfo> list = new ArrayList<>();
        ScanRiskInfo info = null;

        StringBuilder selectionBuilder = new StringBuilder();
        selectionBuilder.append(VirusDbColumns.C_PACKAGE_NAME).append("=?")
                .append(" and ").append(VirusDbColumns.C_PATH).append("=?");

        String[] selectionArgs = new String[] {
                record.getPackageName(),
                record.getPath()
        };

        Cursor cursor = database.query(VirusDbHelper.TABLE_VIRUS, VirusDbColumns.columns,
                selectionBuilder.toString(), selectionArgs, null, null, null);

        if(cursor != null) {
            while(cursor.moveToNext()) {
                info = cursorToRecord(cursor);
                if(info != null) {
                    list.add(info);
                }
            }
            cursor.close();
        }
        return !list.isEmpty();
    }

    /**
     * 插入一条扫描结果记录
     * @param record
     */
    public long insertRecord(ScanRiskInfo record) {
        // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails. The id is
        // left to AUTOINCREMENT because toContentValues never puts it.
        return database.insert(VirusDbHelper.TABLE_VIRUS, null, toContentValues(record));
    }

    /**
     * 根据package name 和路径，更新数据库中记录的信息
     * @param record
     */
    public long updateRecord(ScanRiskInfo record) {
        StringBuilder selectionBuilder = new StringBuilder();
        selectionBuilder.append(VirusDbColumns.C_PACKAGE_NAME).append("=?")
                .append(" and ").append(VirusDbColumns.C_PATH).append("=?");

        String[] selectionArgs = new String[] {
                record.getPackageName(),
                record.getPath()
        };

        // Every row matching both package name and path receives the same values, except the id.
        // The return value is the count of changed rows, widened to long, and 0 means no row
        // matched.
        return database.update(VirusDbHelper.TABLE_VIRUS, toContentValues(record),
                selectionBuilder.toString(), selectionArgs);
    }

    /**
     * 将扫描结果保存到数据库
     * @param record
     */
    public void saveRecord(ScanRiskInfo record) {
        // Saving the same package name and path twice updates the first row instead of adding a
        // second one. Records that differ in either field get separate rows.
        if(hasRecord(record)) {
            updateRecord(record);
        } else {
            insertRecord(record);
        }
    }

    /**
     * 根据包名和路径删除记录
     */
    public int deleteRecord(ScanRiskInfo record) {
        StringBuilder selectionBuilder = new StringBuilder();
        selectionBuilder.append(VirusDbColumns.C_PACKAGE_NAME).append("=?")
                .append(" and ").append(VirusDbColumns.C_PATH).append("=?");
        String[] selectionArgs = {
                record.getPackageName(),
                record.getPath()
        };
        // Returns the number of rows removed. The record's id plays no part in the match.
        return database.delete(VirusDbHelper.TABLE_VIRUS, selectionBuilder.toString(), selectionArgs);
    }

    /**
     * 根据包名和类型删除记录
     * @return
     */
    public int deleteByPackageAndCategory(String packageName, int category) {
        // Category is bound as text. SQLite applies the INTEGER column's affinity to the bound
        // value, so "1" compares equal to 1; for example, category 1 removes only that package's
        // apk rows.
        StringBuilder selectionBuilder = new StringBuilder();
        selectionBuilder.append(VirusDbColumns.C_PACKAGE_NAME).append("=?")
                .append(" and ").append(VirusDbColumns.C_CATEGORY).append("=?");
        String[] selectionArgs = {
                packageName,
                String.valueOf(category)
        };
        return database.delete(VirusDbHelper.TABLE_VIRUS, selectionBuilder.toString(), selectionArgs);
    }

    /**
     * cursor转换成scan record
     * @param cursor
     * @return
     */
    private ScanRiskInfo cursorToRecord(Cursor cursor){
        // Reads by position, so it depends on the projection being VirusDbColumns.columns, as in
        // both queries here. version, versionCode and icon are not stored and keep their defaults.
        ScanRiskInfo record = new ScanRiskInfo();
        record.setId(cursor.getInt(0));
        record.setPackageName(cursor.getString(1));
        record.setSoftName(cursor.getString(2));
        record.setCategory(cursor.getInt(3));
        record.setScanResult(cursor.getInt(4));
        record.setPath(cursor.getString(5));
        record.setVirusName(cursor.getString(6));
        record.setVirusDiscription(cursor.getString(7));
        record.setVirusUrl(cursor.getString(8));
        return record;
    }

    private ContentValues toContentValues(ScanRiskInfo record){
        // Writes every column except id, which AUTOINCREMENT fills on insert and update leaves
        // untouched. Null strings are stored as SQL NULL.
        ContentValues values = new ContentValues();

        values.put(VirusDbColumns.C_PACKAGE_NAME, record.getPackageName());
        values.put(VirusDbColumns.C_SOFT_NAME, record.getSoftName());
        values.put(VirusDbColumns.C_CATEGORY, record.getCategory());
        values.put(VirusDbColumns.C_SCAN_RESULT, record.getScanResult());
        values.put(VirusDbColumns.C_PATH, record.getPath());
        values.put(VirusDbColumns.C_VIRUS_NAME, record.getVirusName());
        values.put(VirusDbColumns.C_VIRUS_DISCRIPTION, record.getVirusDiscription());
        values.put(VirusDbColumns.C_VIRUS_URL, record.getVirusUrl());

        return values;
    }
}
