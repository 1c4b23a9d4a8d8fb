/*
 * Robolectric tests of the caption editor, TextEditor. They check that a caption is drawn into a
 * bitmap, that changing the font or colour redraws it, that Apply hands the bitmap to the
 * watermark editor, that delete resets the editor, and that the colour button does nothing until a
 * caption exists. The first test runs the whole flow from AddWatermarkActivity through TextEditor
 * and back. It shares state through the static Utilsx.txtimage, so it clears that field first.
 */
package image.video.watermark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * NATIVE graphics mode makes Canvas drawing produce real pixels, which hasPixel and Bitmap.sameAs
 * rely on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextEditorTest {

    /**
     * Scans every pixel for an exact ARGB match and returns at the first hit, so blended edge
     * pixels never count. A zero-sized bitmap yields false.
     */
    static boolean hasPixel(Bitmap bitmap, int color) {
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                if (bitmap.getPixel(x, y) == color) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void captionIsRenderedInThePickedFontAndColourAndBecomesTheWatermark() throws Exception {
        // Clearing the static first means the assertSame below cannot pass on a bitmap left over
        // from an earlier test.
        Utilsx.txtimage = null;
        AddWatermarkActivity editor = AddWatermarkActivityTest.open("IMAGE",
                AddWatermarkActivityTest.writeJpeg("photo.jpg", 640, 480, Color.BLUE));
        editor.findViewById(R.id.watermark).performClick();
        editor.findViewById(R.id.textpopup).performClick();
        Intent textIntent = shadowOf(editor).getNextStartedActivity();
        TextEditor text = Robolectric.buildActivity(TextEditor.class, textIntent).setup().get();

        // With the text field still empty, Add only shows a toast and draws nothing.
        text.findViewById(R.id.btnAddText).performClick();
        assertEquals("Please Enter Text!", ShadowToast.getTextOfLatestToast());

        ((EditText) text.findViewById(R.id.edtText)).setText("Sea 2026");
        text.findViewById(R.id.btnAddText).performClick();
        assertEquals(View.GONE, text.findViewById(R.id.panel).getVisibility());
        Bitmap plain = text.txtImages;
        assertTrue(hasPixel(plain, Color.WHITE));

        ((Spinner) text.findViewById(R.id.drpfont)).setSelection(3);
        // Idling the main looper delivers the pending spinner selection callback, so txtImages is
        // redrawn in the new font before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Bitmap forte = text.txtImages;
        assertFalse(forte.sameAs(plain));

        text.findViewById(R.id.btnsetColor).performClick();
        HSVColorPickerDialog picker = (HSVColorPickerDialog) ShadowDialog.getLatestDialog();
        picker.bars[0].setProgress(120);
        picker.bars[1].setProgress(100);
        // The test expects bar values 120, 100 and 100 to give exactly Color.GREEN.
        picker.bars[2].setProgress(100);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Bitmap green = text.txtImages;
        // The same width shows that a colour change redraws the caption without changing its
        // layout.
        assertEquals(forte.getWidth(), green.getWidth());
        assertTrue(hasPixel(green, Color.GREEN));
        // No white pixel remaining means the whole caption was recoloured.
        assertFalse(hasPixel(green, Color.WHITE));

        text.findViewById(R.id.btnApply).performClick();
        assertTrue(text.isFinishing());
        // assertSame checks that Apply publishes the very bitmap it drew, not a copy.
        assertSame(green, Utilsx.txtimage);

        // The result carries no data, because the watermark editor reads the caption from
        // Utilsx.txtimage.
        shadowOf(editor).receiveResult(textIntent, Activity.RESULT_OK, null);
        ImageView overlay = editor.findViewById(R.id.ivEditImage);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.rll).getVisibility());
        assertTrue(overlay.getDrawable() instanceof BitmapDrawable);
        assertEquals(100, overlay.getLayoutParams().width);
    }

    @Test
    public void deleteClearsTheCaptionAndTheFont() {
        // Started without an intent, so the editor runs on its own, with no watermark editor
        // waiting for its result.
        TextEditor text = Robolectric.setupActivity(TextEditor.class);
        ((EditText) text.findViewById(R.id.edtText)).setText("Sea");
        text.findViewById(R.id.btnAddText).performClick();
        ((Spinner) text.findViewById(R.id.drpfont)).setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();

        text.findViewById(R.id.btndelete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ImageView shown = text.findViewById(R.id.imgText);
        // Delete leaves a BitmapDrawable in place whose bitmap is null, so the cast succeeds and
        // the bitmap reads as null.
        assertEquals(null, ((BitmapDrawable) shown.getDrawable()).getBitmap());
        assertEquals(View.VISIBLE, text.findViewById(R.id.panel).getVisibility());
        assertEquals("", ((EditText) text.findViewById(R.id.edtText)).getText().toString());
        assertEquals("default", text.lastfont);
    }

    /**
     * Sends a real down/up touch pair at (1, 1) and then drains the looper, so handlers that react
     * to touch events run, not just click listeners.
     */
    static void tap(View view) {
        AddWatermarkActivityTest.touch(view, MotionEvent.ACTION_DOWN, 1, 1);
        AddWatermarkActivityTest.touch(view, MotionEvent.ACTION_UP, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void colourOpensNothingBeforeACaptionIsAdded() {
        TextEditor text = Robolectric.setupActivity(TextEditor.class);
        tap(text.findViewById(R.id.btnsetColor));
        // No dialog opens while there is no caption. Once a caption is added, the same tap opens
        // the HSV picker.
        assertNull(ShadowDialog.getLatestDialog());

        ((EditText) text.findViewById(R.id.edtText)).setText("Sea");
        tap(text.findViewById(R.id.btnAddText));
        tap(text.findViewById(R.id.btnsetColor));
        assertTrue(ShadowDialog.getLatestDialog() instanceof HSVColorPickerDialog);
    }
}
