/*
 * Robolectric test of deleting a video from the preview screen when it was opened from the My
 * Creation grid. It saves two videos and opens the grid. It clicks the second cell, takes the
 * intent that click started, and builds a PreviewActivity from it. After pressing delete it checks
 * the files on disk and the preview's result. It then hands that result back to the grid and
 * checks that the surviving cell still opens the first file.
 */
package image.video.watermark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PreviewActivityTest {

    /**
     * Reuses MyCreationTest's fixture, so setUp must run before its saved, addVideo and open
     * helpers are used.
     */
    MyCreationTest creation = new MyCreationTest();

    @Before
    public void setUp() {
        creation.setUp();
    }

    @Test
    public void deletingAVideoOpenedFromMyCreationRemovesTheFileAndOnlyItsEntry() throws Exception {
        File first = MyCreationTest.saved("Video WaterMark", "Vid_1.mkv");
        File second = MyCreationTest.saved("Video WaterMark", "Vid_2.mkv");
        creation.addVideo(1, first, 1000);
        creation.addVideo(2, second, 2000);
        MyCreation activity = MyCreationTest.open();
        GridView grid = MyCreationTest.videoTab(activity);

        // The assertions below treat position 1 as the second video, so the cells are expected to
        // follow the order the videos were added.
        grid.getAdapter().getView(1, null, grid).performClick();
        Intent open = shadowOf(activity).getNextStartedActivityForResult().intent;
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, open).setup().get();
        preview.findViewById(R.id.delete).performClick();

        assertFalse(second.exists());
        assertTrue(first.exists());
        ShadowActivity shadowPreview = shadowOf(preview);
        assertTrue(preview.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowPreview.getResultCode());
        // The preview reports the deleted cell's index, 1 here, so the grid can drop just that
        // entry.
        assertEquals(1, shadowPreview.getResultIntent().getIntExtra("position", -1));

        // The result is delivered by hand because Robolectric records a started activity but never
        // runs it or returns its result.
        shadowOf(activity).receiveResult(open, Activity.RESULT_OK, shadowPreview.getResultIntent());
        assertEquals(1, grid.getAdapter().getCount());
        grid.getAdapter().getView(0, null, grid).performClick();
        assertEquals(first.getPath(), shadowOf(activity).getNextStartedActivityForResult().intent
                .getStringExtra("inputFileName"));
    }
}
