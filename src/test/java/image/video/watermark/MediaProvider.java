/*
 * Keeps rows added by a test in memory and answers every query with a MatrixCursor. The cursor's
 * columns are the query's projection, with one line for each stored row. The URI, selection,
 * arguments and sort order are ignored. Writes are not stored.
 */
package image.video.watermark;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The device's media store for a test: every query gets all rows, in the columns asked for. */
public class MediaProvider extends ContentProvider {

    /**
     * Each row maps column names to values. Rows keep the order in which they were added.
     */
    final List<Map<String, Object>> rows = new ArrayList<>();

    /**
     * Arguments come in pairs: a column name at each even index, followed by its value.
     */
    void add(Object... columnsAndValues) {
        Map<String, Object> row = new HashMap<>();
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            row.put((String) columnsAndValues[i], columnsAndValues[i + 1]);
        }
        rows.add(row);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        // The cursor has exactly the columns asked for, in the order asked for.
        MatrixCursor cursor = new MatrixCursor(projection);
        for (Map<String, Object> row : rows) {
            Object[] values = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                // A column the row lacks reads as null, which is how a test gives "no file path".
                values[i] = row.get(projection[i]);
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    /**
     * Returning true reports the provider ready. It needs no setup.
     */
    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
