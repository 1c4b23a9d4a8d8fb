package image.video.watermark;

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

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void pickedPhotoOpensTheEditorAndACancelledPickOpensNothing() {
        MediaProvider media = Robolectric.setupContentProvider(MediaProvider.class, "media");
        media.add(MediaStore.MediaColumns.DATA, "/sdcard/DCIM/beach.jpg");
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ShadowActivity shadow = shadowOf(activity);

        activity.findViewById(R.id.video).performClick();
        Intent pick = shadow.getNextStartedActivity();
        assertEquals("video/*", pick.getType());
        shadow.receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertNull(shadow.getNextStartedActivity());

        activity.findViewById(R.id.photo).performClick();
        pick = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("image/*", pick.getType());
        shadow.receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));

        Intent started = shadow.getNextStartedActivity();
        assertEquals(AddWatermarkActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("IMAGE", started.getStringExtra("getfromcontent"));
        assertEquals("/sdcard/DCIM/beach.jpg", started.getStringExtra("inputFileName"));
    }
}
