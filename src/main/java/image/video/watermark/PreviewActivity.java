package image.video.watermark;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import java.io.File;

/**
 * Shows a saved image or plays a saved video, and deletes it on request.
 */
public class PreviewActivity extends Activity {

    String inputFileName;
    String inputFileType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);
        inputFileName = getIntent().getStringExtra("inputFileName");
        inputFileType = getIntent().getStringExtra("inputFileType");

        if ("video".equals(inputFileType)) {
            VideoView videoView = (VideoView) findViewById(R.id.previewVideo);
            findViewById(R.id.previewImage).setVisibility(View.GONE);
            videoView.setVisibility(View.VISIBLE);
            videoView.setVideoPath(inputFileName);
            videoView.start();
        } else {
            ((ImageView) findViewById(R.id.previewImage))
                    .setImageBitmap(BitmapFactory.decodeFile(inputFileName));
        }

        findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                delete();
            }
        });
    }

    /**
     * Removes the file, has the gallery scan it again, drops an image from My Creation's grid, and
     * answers the caller with the position it was given.
     */
    private void delete() {
        File file = new File(inputFileName);
        file.delete();
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        int position = getIntent().getIntExtra("position", 0);
        if ("image".equals(inputFileType) && "1".equals(getIntent().getStringExtra("isfrommain"))) {
            MyCreation.imageadapter.removeItem(position);
        }
        setResult(RESULT_OK, new Intent().putExtra("position", position));
        finish();
    }
}
