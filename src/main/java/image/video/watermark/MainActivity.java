package image.video.watermark;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

/**
 * Start screen: picks a photo or a video to watermark, or opens My Creation.
 */
public class MainActivity extends Activity implements View.OnClickListener {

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
        if (resultCode == RESULT_OK) {
            String[] proj = {MediaStore.MediaColumns.DATA};
            Cursor cursor = managedQuery(data.getData(), proj, null, null, null);
            cursor.moveToFirst();
            Intent intent = new Intent(MainActivity.this, AddWatermarkActivity.class);
            intent.putExtra("getfromcontent", requestCode == PICK_PHOTO_REQUEST ? "IMAGE" : "VIDEO");
            intent.putExtra("inputFileName",
                    cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA)));
            startActivity(intent);
        }
    }
}
