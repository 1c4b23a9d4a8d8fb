/*
 * Turns the EXIF orientation of a picture reached through a content URI into a rotation Matrix. It
 * asks the resolver for the file path in the DATA column, opens that file with ExifInterface and
 * maps the three rotate tags to postRotate by 90, 180 or 270 degrees.
 */
package image.video.watermark;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.IOException;

public class BitmapCompression {

    /**
     * The rotation that the EXIF orientation of the picture behind a content URI asks for. Pictures
     * without one, without a file path, or that can't be read, get the identity matrix.
     */
    public static Matrix adjustImageOrientationUri(Context context, Uri uri) {
        Matrix matrix = new Matrix();
        String[] proj = {MediaStore.Images.Media.DATA};
        // Only the DATA column is asked for. The finally block below closes this cursor.
        Cursor cursor = context.getContentResolver().query(uri, proj, null, null, null);
        try {
            // Only the first row is read.
            cursor.moveToFirst();
            int column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            // A negative index means the provider gave no DATA column. A null cell means it gave
            // no path.
            if (column < 0 || cursor.isNull(column)) {
                return matrix;
            }
            ExifInterface exif = new ExifInterface(cursor.getString(column));
            // A missing tag defaults to ORIENTATION_NORMAL, which no case matches, so the matrix
            // stays identity. For ROTATE_90, postRotate(90) maps the point (1,0) to (0,1).
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    matrix.postRotate(90);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    matrix.postRotate(180);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    matrix.postRotate(270);
                    break;
            }
        } catch (IOException e) {
            // The failure happens in the ExifInterface constructor, before any rotation, so the
            // identity matrix is returned.
            e.printStackTrace();
        } finally {
            // Runs on every exit, including the early return for a missing path.
            cursor.close();
        }
        return matrix;
    }
}
