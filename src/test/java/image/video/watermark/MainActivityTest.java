/*
 * Robolectric tests of MainActivity's pick flow, with the gallery answers faked through results
 * received on the shadow activity. One test covers a cancelled pick and a photo whose provider row
 * holds a file path. The other covers a video with no path, whose bytes reach the editor through
 * the cache copy.
 */
package image.video.watermark;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void pickedPhotoOpensTheEditorAndACancelledPickOpensNothing() {
        // The single row gives a file path, which the activity should pass on unchanged.
        MediaProvider media = Robolectric.setupContentProvider(MediaProvider.class, "media");
        media.add(MediaStore.MediaColumns.DATA, "/sdcard/DCIM/beach.jpg");
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ShadowActivity shadow = shadowOf(activity);

        activity.findViewById(R.id.video).performClick();
        Intent pick = shadow.getNextStartedActivity();
        assertEquals("video/*", pick.getType());
        // A cancelled result must not open the editor.
        shadow.receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertNull(shadow.getNextStartedActivity());

        activity.findViewById(R.id.photo).performClick();
        pick = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("image/*", pick.getType());
        // The id 7 in the URI is not matched against anything: the provider returns all rows, and
        // the activity reads the first.
        shadow.receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));

        Intent started = shadow.getNextStartedActivity();
        assertEquals(AddWatermarkActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("IMAGE", started.getStringExtra("getfromcontent"));
        // The path arrives exactly as the provider stored it.
        assertEquals("/sdcard/DCIM/beach.jpg", started.getStringExtra("inputFileName"));
    }

    @Test
    public void pickedVideoWithoutAFilePathReachesTheEditorAsACopy() throws Exception {
        MediaProvider media = Robolectric.setupContentProvider(MediaProvider.class, "media");
        // The row has no DATA column, so the activity sees a null path and takes the copy branch.
        media.add(MediaStore.MediaColumns.DISPLAY_NAME, "clip.mp4");
        Uri uri = Uri.parse("content://media/external/video/media/3");
        byte[] clip = {1, 2, 3};
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        shadowOf(activity.getContentResolver())
                .registerInputStream(uri, new ByteArrayInputStream(clip));
        ShadowActivity shadow = shadowOf(activity);

        activity.findViewById(R.id.video).performClick();
        shadow.receiveResult(shadow.getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(uri));
        Intent started = shadow.getNextStartedActivity();
        assertEquals("VIDEO", started.getStringExtra("getfromcontent"));
        File copy = new File(started.getStringExtra("inputFileName"));
        // The editor receives a path to a file holding exactly the picked bytes.
        assertArrayEquals(clip, Files.readAllBytes(copy.toPath()));
    }
}
