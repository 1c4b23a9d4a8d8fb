package image.video.watermark;

import android.database.Cursor;
import android.provider.MediaStore;

/**
 * Reads media store columns of the cursor's current row.
 */
public class ContentUtill {

    /** The row's _ID, as the String that Uri.withAppendedPath takes. */
    public static String getLong(Cursor cursor) {
        return String.valueOf(cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID)));
    }

    /** The column's milliseconds as mm:ss. */
    public static String getTime(Cursor cursor, String column) {
        return AddWatermarkActivity.formatTimeUnit(cursor.getLong(cursor.getColumnIndexOrThrow(column)));
    }
}
