/*
 * Holds one menu entry: label, icons, target component name, unread and start-for-result flags,
 * event id and menu type. The cursor constructor reads a table_menu row by column name. It decodes
 * the icon blobs either into bitmaps, kept for writing back, or into one pressed-state drawable
 * for display. saveToDatabase writes the bitmap form back as PNG bytes.
 */
package com.bravimex.smartassist.features.main.menu;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import com.bravimex.smartassist.base.log.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class MenuRecord {

  /**
   * Set only by setIcons; the bitmap path of the cursor constructor leaves it null.
   */
  private Drawable iconDrawable;

  private Bitmap icon;
  private Bitmap iconPress;

  public String label;

  private boolean displayUnread;

  private String componentName;

  public boolean startForResult;

  public String eventId;

  private String menuType;

  public MenuRecord() {
  }

  /**
   * useDrawable picks the display form; with false the bitmaps remain for saveToDatabase, which
   * ignores iconDrawable. Flags are stored as integers, and only 1 reads as true.
   */
  public MenuRecord(Context context, Cursor cursor, boolean useDrawable) {
    setLabel(cursor.getString(cursor.getColumnIndex("label")));

    if (useDrawable) {
      android.content.res.Resources res = context.getResources();
      setIcons(
          decodeDrawable(res, cursor.getBlob(cursor.getColumnIndex("icon"))),
          decodeDrawable(res, cursor.getBlob(cursor.getColumnIndex("iconPress"))));
    } else {
      setIcon(decodeBitmap(cursor.getBlob(cursor.getColumnIndex("icon"))));
      setIconPress(decodeBitmap(cursor.getBlob(cursor.getColumnIndex("iconPress"))));
    }

    setComponentName(cursor.getString(cursor.getColumnIndex("componentName")));
    setDisplayUnread(cursor.getInt(cursor.getColumnIndex("displayUnread")) == 1);
    setStartForResult(cursor.getInt(cursor.getColumnIndex("startForResult")) == 1);

    setEventId(cursor.getString(cursor.getColumnIndex("eventId")));
    setMenuType(cursor.getString(cursor.getColumnIndex("menuType")));
  }

  public String getComponentName() {
    return componentName;
  }

  public void setComponentName(String componentName) {
    this.componentName = componentName;
  }

  public boolean isDisplayUnread() {
    return displayUnread;
  }

  public void setDisplayUnread(boolean displayUnread) {
    this.displayUnread = displayUnread;
  }

  public String getEventId() {
    return eventId;
  }

  public void setEventId(String eventId) {
    this.eventId = eventId;
  }

  public Bitmap getIcon() {
    return icon;
  }

  public void setIcon(Bitmap icon) {
    this.icon = icon;
  }

  public Bitmap getIconPress() {
    return iconPress;
  }

  public void setIconPress(Bitmap iconPress) {
    this.iconPress = iconPress;
  }

  public Drawable getIconDrawable() {
    return iconDrawable;
  }

  /**
   * Without a pressed image the plain icon is used as is. Otherwise a selector shows icon while
   * not pressed and iconPress while pressed.
   */
  public void setIcons(Drawable icon, Drawable iconPress) {
    if (iconPress == null) {
      this.iconDrawable = icon;
    } else {
      StateListDrawable imageSrc = new StateListDrawable();
      imageSrc.addState(new int[] { -android.R.attr.state_pressed }, icon);
      imageSrc.addState(new int[] { android.R.attr.state_pressed }, iconPress);
      this.iconDrawable = imageSrc;
    }
  }

  public String getLabel() {
    return label;
  }

  public void setLabel(String label) {
    this.label = label;
  }

  public boolean isStartForResult() {
    return startForResult;
  }

  public void setStartForResult(boolean startForResult) {
    this.startForResult = startForResult;
  }

  public String getMenuType() {
    return menuType;
  }

  public void setMenuType(String menuType) {
    this.menuType = menuType;
  }

  /**
   * Boolean values are bound as 1 or 0, matching the == 1 checks on reading. insert signals
   * failure, such as a duplicate eventId, by returning -1 rather than throwing.
   */
  public void saveToDatabase(SQLiteDatabase sqLiteDatabase) {
    ContentValues values = new ContentValues();

    values.put("icon", flattenBitmap2(getIcon()));
    values.put("iconPress", flattenBitmap2(getIconPress()));
    values.put("label", getLabel());
    values.put("displayUnread", isDisplayUnread());
    values.put("startForResult", isStartForResult());
    values.put("componentName", getComponentName());
    values.put("eventId", getEventId());
    values.put("menuType", getMenuType());
    sqLiteDatabase.insert("table_menu", null, values);
  }

  /**
   * Returns null for a null bitmap or when the stream fails. PNG is lossless, so the quality value
   * 100 has no effect.
   */
  public static byte[] flattenBitmap2(Bitmap bitmap) {
    byte[] result = null;

    if (bitmap == null) {
      LogUtil.logDebug("MenuColumns", "flattenBitmap(), bitmap is null");
    } else {
      // Initial buffer capacity: an estimate of the serialized size.
      int size = bitmap.getWidth() * bitmap.getHeight() * 4;
      ByteArrayOutputStream out = new ByteArrayOutputStream(size);
      try {
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.flush();
        out.close();

        result = out.toByteArray();
      } catch (IOException e) {
        LogUtil.logDebug("MenuColumns", "Could not write bitmap");
        return null;
      }
    }

    return result;
  }

  private static Drawable toDrawable(Resources res, Bitmap bitmap) {
    if (bitmap == null) {
      return null;
    }

    Drawable d = new BitmapDrawable(res, bitmap);
    return d;
  }

  private static Drawable decodeDrawable(Resources res, byte[] data) {
    return toDrawable(res, decodeBitmap(data));
  }

  /**
   * Null data gives null, and decodeByteArray also returns null for bytes it cannot decode, so
   * callers get null icons rather than an exception.
   */
  private static Bitmap decodeBitmap(byte[] data) {
    if (data == null) {
      return null;
    }
    Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
    return bitmap;
  }
}
