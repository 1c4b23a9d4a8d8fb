/*
 * Robolectric tests drive AddWatermarkActivity the way MainActivity opens it. Each test writes
 * solid-colour JPEGs to external storage and routes gallery picks through the test MediaProvider
 * and registered input streams. It then checks the saved output pixel by pixel and checks the next
 * activity started. AsyncTasks run inline and the main looper is idled, so each save finishes
 * before the assertions run. The video test also runs a host ffmpeg process to make the clip and
 * to read back a frame.
 */
package image.video.watermark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * Native graphics mode gives real pixel data, so JPEG encoding and getPixel reflect what the code
 * drew.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AddWatermarkActivityTest {

    /**
     * Saved results land in subfolders of this folder under external storage.
     */
    static final String APP_DIR = "Watermark Photo And Video";
    MediaProvider media;

    @Before
    public void setUp() {
        media = Robolectric.setupContentProvider(MediaProvider.class, "media");
        // AsyncTasks run on the calling thread, so the background work finishes inside the click
        // or the looper idle.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    static File storage(String name) {
        return new File(Environment.getExternalStorageDirectory(), name);
    }

    /**
     * Quality 100 on a single colour keeps the pixels close enough to pass the red and blue
     * thresholds after decoding.
     */
    static File writeJpeg(String name, int width, int height, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = storage(name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        return file;
    }

    /**
     * The extras match what MainActivity puts in. setup() takes the activity through create, start
     * and resume, and makes it visible, so views get measured sizes.
     */
    static AddWatermarkActivity open(String type, File file) {
        Intent intent = new Intent(Intent.ACTION_MAIN).putExtra("getfromcontent", type)
                .putExtra("inputFileName", file.getPath());
        return Robolectric.buildActivity(AddWatermarkActivity.class, intent).setup().get();
    }

    /**
     * The DATA row lets the activity's query find a real file path. pick() on its own leaves the
     * path null.
     */
    void pickWatermark(AddWatermarkActivity activity, File picture) throws Exception {
        media.add(MediaStore.MediaColumns.DATA, picture.getPath());
        pick(activity, picture);
    }

    /** Watermark, Image, then the gallery answers with the picture behind a content URI. */
    void pick(AddWatermarkActivity activity, File picture) throws Exception {
        // The provider ignores the URI and returns every row, so the id here only has to match the
        // registered stream.
        Uri uri = Uri.parse("content://media/external/images/media/1");
        shadowOf(activity.getContentResolver())
                .registerInputStream(uri, new FileInputStream(picture));
        // Clicking Watermark and then Image starts the gallery pick, which is answered right
        // after.
        activity.findViewById(R.id.watermark).performClick();
        activity.findViewById(R.id.imagepopup).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        // Runs any work the result handler posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void picksAWatermarkThatTheGalleryGivesWithoutAFilePath() throws Exception {
        AddWatermarkActivity activity = open("IMAGE", writeJpeg("photo.jpg", 640, 480, Color.BLUE));
        // The row has only DISPLAY_NAME, so DATA reads as null and the activity must read the
        // picture from the stream.
        media.add(MediaStore.MediaColumns.DISPLAY_NAME, "logo.jpg");
        pick(activity, writeJpeg("logo.jpg", 64, 64, Color.RED));
        ImageView editor = activity.findViewById(R.id.ivEditImage);
        // A red top-left pixel shows the editor holds the picked logo.
        assertRed(((BitmapDrawable) editor.getDrawable()).getBitmap().getPixel(0, 0));
    }

    static void touch(View view, int action, float x, float y) {
        // The arguments are downTime, eventTime, action, x, y and metaState. Only the action and
        // the coordinates matter here.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /**
     * Fails unless the folder holds exactly one file.
     */
    static File onlyFile(String folder) {
        File[] files = storage(APP_DIR + "/" + folder).listFiles();
        assertEquals(1, files.length);
        return files[0];
    }

    static void assertRed(int pixel) {
        // The bounds leave room for JPEG colour error. Red must be above 200 and blue below 80,
        // and the hex value is shown on failure.
        assertTrue(Integer.toHexString(pixel), Color.red(pixel) > 200 && Color.blue(pixel) < 80);
    }

    static void assertBlue(int pixel) {
        assertTrue(Integer.toHexString(pixel), Color.blue(pixel) > 200 && Color.red(pixel) < 80);
    }

    @Test
    public void savesPhotoWithTheWatermarkWhereItWasDragged() throws Exception {
        File photo = writeJpeg("photo.jpg", 640, 480, Color.BLUE);
        AddWatermarkActivity activity = open("IMAGE", photo);
        pickWatermark(activity, writeJpeg("logo.jpg", 64, 64, Color.RED));

        ImageView editor = activity.findViewById(R.id.ivEditImage);
        // The watermark starts 100 pixels wide in preview coordinates.
        assertEquals(100, editor.getWidth());
        touch(editor, MotionEvent.ACTION_DOWN, 0, 0);
        // A drag from (0,0) to (60,40) moves the watermark by that offset on the preview.
        touch(editor, MotionEvent.ACTION_MOVE, 60, 40);
        activity.findViewById(R.id.btnCreateVideo).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        File saved = onlyFile("Image WaterMark");
        assertTrue(saved.getName().matches("Img_\\d+\\.jpg"));
        Bitmap result = BitmapFactory.decodeFile(saved.getPath());
        View preview = activity.findViewById(R.id.imgvideothumb3);
        // Preview coordinates are scaled to photo pixels with integer division. With a preview 320
        // by 240, x = 640*60/320 = 120 and width = 640*100/320 = 200.
        int x = 640 * 60 / preview.getWidth();
        int y = 480 * 40 / preview.getHeight();
        int width = 640 * 100 / preview.getWidth();
        int height = 480 * 100 / preview.getHeight();
        // The centre must be red, and points 5 pixels past the left, right and bottom edges must
        // stay blue.
        assertRed(result.getPixel(x + width / 2, y + height / 2));
        assertBlue(result.getPixel(x - 5, y + height / 2));
        assertBlue(result.getPixel(x + width + 5, y + height / 2));
        assertBlue(result.getPixel(x + width / 2, y + height + 5));

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(saved.getPath(), next.getStringExtra("inputFileName"));
        assertEquals("image", next.getStringExtra("inputFileType"));
    }

    @Test
    public void savesVideoWithTheWatermarkThroughFfmpeg() throws Exception {
        File clip = storage("clip.mp4");
        // Makes a one-second blue clip of 320 by 240 at 10 frames per second. The test needs
        // ffmpeg on the host PATH.
        Process make = new ProcessBuilder("ffmpeg", "-y", "-f", "lavfi", "-i",
                "color=c=blue:size=320x240:rate=10", "-t", "1", "-pix_fmt", "yuv420p",
                clip.getPath()).redirectErrorStream(true).start();
        // The merged output is drained so the process cannot stall on a full pipe before waitFor.
        make.getInputStream().readAllBytes();
        assertEquals(0, make.waitFor());
        // The shadow retriever returns only the metadata added here, so the clip's size is
        // supplied by hand.
        ShadowMediaMetadataRetriever.addMetadata(clip.getPath(),
                MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "320");
        ShadowMediaMetadataRetriever.addMetadata(clip.getPath(),
                MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "240");
        AddWatermarkActivity activity = open("VIDEO", clip);
        pickWatermark(activity, writeJpeg("logo.jpg", 64, 64, Color.RED));

        // No drag happens, so the watermark stays at its starting spot in the top-left.
        activity.findViewById(R.id.btnCreateVideo).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        File saved = onlyFile("Video WaterMark");
        assertTrue(saved.getName().matches("Vid_\\d+\\.mkv"));
        File frame = storage("frame.png");
        // Extracts the first frame of the saved video as a PNG.
        Process grab = new ProcessBuilder("ffmpeg", "-y", "-i", saved.getPath(), "-frames:v", "1",
                frame.getPath()).redirectErrorStream(true).start();
        grab.getInputStream().readAllBytes();
        assertEquals(0, grab.waitFor());
        Bitmap result = BitmapFactory.decodeFile(frame.getPath());
        View preview = activity.findViewById(R.id.videoView1);
        // The preview point (50,50), the middle of the 100-pixel watermark, is scaled to video
        // pixels.
        assertRed(result.getPixel(320 * 50 / preview.getWidth(), 240 * 50 / preview.getHeight()));
        // The bottom-right corner lies outside the watermark.
        assertBlue(result.getPixel(310, 230));

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("video", next.getStringExtra("inputFileType"));
    }

    @Test
    public void opensPhotoAndPictureTurnedByTheirExifOrientation() throws Exception {
        File photo = writeJpeg("photo.jpg", 64, 48, Color.BLUE);
        ExifInterface exif = new ExifInterface(photo.getPath());
        // ROTATE_90 on a 64 by 48 photo should show it as 48 by 64.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, "" + ExifInterface.ORIENTATION_ROTATE_90);
        exif.saveAttributes();

        AddWatermarkActivity activity = open("IMAGE", photo);
        ImageView preview = activity.findViewById(R.id.imgvideothumb3);
        Bitmap shown = ((BitmapDrawable) preview.getDrawable()).getBitmap();
        assertEquals(48, shown.getWidth());
        assertEquals(64, shown.getHeight());

        media.add(MediaStore.MediaColumns.DATA, photo.getPath());
        // A 90-degree rotation sends (1,0) to (0,1), which the three lines below check within
        // 1e-6.
        float[] point = {1, 0};
        BitmapCompression.adjustImageOrientationUri(activity,
                Uri.parse("content://media/external/images/media/1")).mapPoints(point);
        assertEquals(0, point[0], 1e-6);
        assertEquals(1, point[1], 1e-6);
    }

    @Test
    public void createWithoutWatermarkOnlyToastsEvenAfterAnEarlierSave() throws Exception {
        // Sets the static flag as an earlier save would leave it, to check that the flag alone
        // does not let a save through.
        Utilsx.watermarkStored = true;
        AddWatermarkActivity activity = open("IMAGE", writeJpeg("photo.jpg", 64, 48, Color.BLUE));
        activity.findViewById(R.id.btnCreateVideo).performClick();
        assertEquals("Please Add Watermark!", ShadowToast.getTextOfLatestToast());
        // Nothing is started, so no save or preview took place.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void sizesTheWatermarkFromTheSpinnerAndRefusesBadCustomSizes() throws Exception {
        AddWatermarkActivity activity = open("IMAGE", writeJpeg("photo.jpg", 640, 480, Color.BLUE));
        pickWatermark(activity, writeJpeg("logo.jpg", 64, 64, Color.RED));
        ImageView editor = activity.findViewById(R.id.ivEditImage);
        Spinner sizes = activity.findViewById(R.id.drpSize);

        // The fourth spinner entry sets the watermark width to 50.
        sizes.setSelection(3);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(50, editor.getLayoutParams().width);

        // Entry 0 opens the custom-size popup instead of setting a size.
        sizes.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.editpopup).getVisibility());
        EditText width = activity.findViewById(R.id.editWidth);
        EditText height = activity.findViewById(R.id.editHeigth);
        View ok = activity.findViewById(R.id.okay);
        width.setText("80");
        // Only the width is filled in, so the blank-field toast shows.
        ok.performClick();
        assertEquals("It doesn't allow Blank!", ShadowToast.getTextOfLatestToast());

        // A height of 5000 is out of range: the toast names the limit and the width field is
        // cleared.
        height.setText("5000");
        ok.performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("It allow only "));
        assertEquals("", width.getText().toString());

        // Both values are valid, so they are applied to the layout and the popup closes.
        width.setText("80");
        height.setText("60");
        ok.performClick();
        assertEquals(80, editor.getLayoutParams().width);
        assertEquals(60, editor.getLayoutParams().height);
        assertEquals(View.GONE, activity.findViewById(R.id.editpopup).getVisibility());
    }

    @Test
    public void opensVideoWithItsTimesAndPlaysAndPauses() throws Exception {
        AddWatermarkActivity activity = open("VIDEO", storage("clip.mp4"));
        VideoView video = activity.findViewById(R.id.videoView1);
        ShadowVideoView shadowVideo = shadowOf(video);
        // 125000 ms is 125 s, which the prepared handler shows as 02:05.
        shadowVideo.setDuration(125000);
        // The prepared callback is fired by hand. It is given no MediaPlayer.
        shadowVideo.getOnPreparedListener().onPrepared(null);
        assertEquals("02:05", ((TextView) activity.findViewById(R.id.txtTotDuration1)).getText());

        SeekBar seek = activity.findViewById(R.id.playerseek1);
        seek.setProgress(60000);
        // The seek is applied when tracking stops, which also updates the current-time label.
        activity.onStopTrackingTouch(seek);
        assertEquals("01:00", ((TextView) activity.findViewById(R.id.txtcurDuration1)).getText());
        assertEquals(60000, video.getCurrentPosition());

        View play = activity.findViewById(R.id.play);
        // The same button toggles between start and pause.
        play.performClick();
        assertEquals(ShadowVideoView.START, shadowVideo.getCurrentVideoState());
        play.performClick();
        assertEquals(ShadowVideoView.PAUSE, shadowVideo.getCurrentVideoState());
    }
}
