/*
 * The start screen sends photo and video taps to the system picker, each with its own request
 * code, and sends any other tap to MyCreation. When a pick comes back, it resolves the picked URI
 * to a file path, copying the content into the cache when there is no path. It then opens
 * AddWatermarkActivity with that path and with IMAGE or VIDEO.
 */
package image.video.watermark;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Start screen: picks a photo or a video to watermark, or opens My Creation.
 */
public class MainActivity extends Activity implements View.OnClickListener {

    /**
     * The request code is what later tells a photo result from a video result.
     */
    private static final int PICK_PHOTO_REQUEST = 1;
    private static final int PICK_VIDEO_REQUEST = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findViewById(R.id.photo).setOnClickListener(this);
        findViewById(R.id.video).setOnClickListener(this);
        findViewById(R.id.mycreation).setOnClickListener(this);
    }

    /**
     * Any click that is not on the photo or video view opens My Creation.
     */
    public void onClick(View v) {
        if (v.getId() == R.id.photo) {
            pick("image/*", PICK_PHOTO_REQUEST);
        } else if (v.getId() == R.id.video) {
            pick("video/*", PICK_VIDEO_REQUEST);
        } else {
            startActivity(new Intent(MainActivity.this, MyCreation.class));
        }
    }

    private void pick(String type, int requestCode) {
        Intent i = new Intent(Intent.ACTION_PICK);
        i.setType(type);
        startActivityForResult(i, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick starts nothing.
        if (resultCode == RESULT_OK) {
            String[] proj = {MediaStore.MediaColumns.DATA};
            // This cursor is managed by the activity, so it is not closed here.
            Cursor cursor = managedQuery(data.getData(), proj, null, null, null);
            cursor.moveToFirst();
            Intent intent = new Intent(MainActivity.this, AddWatermarkActivity.class);
            // Only these two codes are ever requested, so anything other than the photo code means
            // a video.
            intent.putExtra("getfromcontent", requestCode == PICK_PHOTO_REQUEST ? "IMAGE" : "VIDEO");
            int column = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
            // A missing column is treated the same as a null path.
            String path = column < 0 ? null : cursor.getString(column);
            if (path == null) {
                // The gallery gave no file path. The editor and ffmpeg read a file, so the
                // picked photo or video is copied into the cache first.
                File copy = new File(getCacheDir(), "picked");
                // Try-with-resources closes both streams, even when the copy fails.
                try (InputStream in = getContentResolver().openInputStream(data.getData());
                     OutputStream out = new FileOutputStream(copy)) {
                    byte[] buffer = new byte[8192];
                    // The loop copies in chunks of 8 KB until read reports no more bytes.
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // When the copy fails, the editor is not opened.
                    return;
                }
                // The cache file has the same name for every pick, so each copy overwrites the one
                // before.
                path = copy.getPath();
            }
            intent.putExtra("inputFileName", path);
            startActivity(intent);
        }
    }
}
