/*
 * Robolectric tests of MyCreation's two tabs. Saved images are empty files placed in the app's
 * Image WaterMark folder. Videos come from rows in the test MediaProvider. The tests check what
 * each grid lists, when the empty message shows, and what a tap on a cell starts. One test also
 * checks that deleting through PreviewActivity shrinks the image grid.
 */
package image.video.watermark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MyCreationTest {

    MediaProvider media;

    @Before
    public void setUp() {
        media = Robolectric.setupContentProvider(MediaProvider.class, "media");
        // AsyncTasks run inline, so the media loading is done once the looper has been idled.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * Makes an empty file under the app folder, creating any missing directories.
     */
    static File saved(String folder, String name) throws Exception {
        File file = AddWatermarkActivityTest.storage(AddWatermarkActivityTest.APP_DIR + "/" + folder + "/" + name);
        file.getParentFile().mkdirs();
        file.createNewFile();
        return file;
    }

    /**
     * Idling after setup lets loading that was posted to the main looper finish before the grids
     * are read.
     */
    static MyCreation open() {
        MyCreation activity = Robolectric.setupActivity(MyCreation.class);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * A row with the four columns the video listing reads: id, path, name and duration in ms.
     */
    void addVideo(long id, File file, long duration) {
        media.add(MediaStore.Video.Media._ID, id, MediaStore.Video.Media.DATA, file.getPath(),
                MediaStore.Video.Media.DISPLAY_NAME, file.getName(),
                MediaStore.Video.Media.DURATION, duration);
    }

    /**
     * The tab click posts work, so the looper is idled before the grid is returned.
     */
    static GridView videoTab(MyCreation activity) {
        activity.findViewById(R.id.myvideo).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return activity.findViewById(R.id.VideogridView);
    }

    @Test
    public void imagesTabListsSavedJpgFilesOrTheMessage() throws Exception {
        // With no saved files, the message shows.
        MyCreation empty = open();
        assertEquals(View.VISIBLE, empty.findViewById(R.id.tv_msg).getVisibility());

        saved("Image WaterMark", "Img_1.jpg");
        saved("Image WaterMark", "Img_2.jpg");
        // The .txt file is there to check that only the two .jpg files are listed.
        saved("Image WaterMark", "notes.txt");
        MyCreation activity = open();
        GridView grid = activity.findViewById(R.id.ImagegridView);
        assertEquals(View.GONE, activity.findViewById(R.id.tv_msg).getVisibility());
        assertEquals(2, grid.getAdapter().getCount());

        // Binding with a null convertView inflates a fresh cell, whose click starts the preview.
        grid.getAdapter().getView(0, null, grid).performClick();
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals("image", preview.getStringExtra("inputFileType"));
        assertEquals(grid.getAdapter().getItem(0), preview.getStringExtra("inputFileName"));

        // Deleting from the preview removes the file and, through isfrommain "1", the grid item,
        // so the count drops to 1.
        Robolectric.buildActivity(PreviewActivity.class, preview).setup().get()
                .findViewById(R.id.delete).performClick();
        assertFalse(new File(preview.getStringExtra("inputFileName")).exists());
        assertEquals(1, grid.getAdapter().getCount());
    }

    @Test
    public void videosTabListsTheMediaStoreVideosWithDurationAndOpensOne() throws Exception {
        File video = saved("Video WaterMark", "Vid_1.mkv");
        // A duration of 125000 ms should show as 02:05.
        addVideo(5, video, 125000);
        MyCreation activity = open();
        GridView grid = videoTab(activity);
        assertEquals(1, grid.getAdapter().getCount());
        View cell = grid.getAdapter().getView(0, null, grid);
        assertEquals("02:05", ((TextView) cell.findViewById(R.id.duration)).getText());

        cell.performClick();
        // The video opens through a started-for-result activity carrying position 0.
        Intent preview = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(video.getPath(), preview.getStringExtra("inputFileName"));
        assertEquals("video", preview.getStringExtra("inputFileType"));
        assertEquals(0, preview.getIntExtra("position", -1));
    }

    @Test
    public void videosTabShowsTheMessageWhenThereAreNone() {
        // With no video rows, the message shows and the video grid is hidden.
        MyCreation activity = open();
        videoTab(activity);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_msg).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.VideogridView).getVisibility());
    }
}
