/*
 * Builds the dialog's view in code: a colour swatch over three seek bars. The shared hsv array is
 * seeded from the initial colour, and each bar writes its own slot of it. The swatch is redrawn
 * from the array on every change. The OK button converts whatever the array holds at click time.
 */
package image.video.watermark;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

/**
 * Picks a colour by hue, saturation and value, starting from the given colour. OK hands the ARGB
 * colour to the listener.
 */
public class HSVColorPickerDialog extends AlertDialog implements SeekBar.OnSeekBarChangeListener {

    public interface OnColorSelectedListener {
        void colorSelected(Integer color);
    }

    /**
     * Hue is held in degrees from 0 to 360. Saturation and value are held as fractions from 0 to
     * 1, as Color.colorToHSV fills them.
     */
    private final float[] hsv = new float[3];
    final SeekBar[] bars = new SeekBar[3];
    private final View swatch;

    public HSVColorPickerDialog(Context context, int initialColor, final OnColorSelectedListener listener) {
        super(context);
        Color.colorToHSV(initialColor, hsv);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        swatch = new View(context);
        swatch.setBackgroundColor(initialColor);
        // The swatch is a strip 96 pixels high that spans the dialog's width.
        layout.addView(swatch, LinearLayout.LayoutParams.MATCH_PARENT, 96);
        // Hue in degrees; saturation and value in hundredths.
        int[] max = {360, 100, 100};
        for (int i = 0; i < 3; i++) {
            bars[i] = new SeekBar(context);
            bars[i].setMax(max[i]);
            // The fractions become bar steps, so a saturation of 0.5 becomes progress 50. Hue is
            // used as it stands, so a hue of 200 becomes 200. The listener is set only after this,
            // so the seeding fires no callback.
            bars[i].setProgress(Math.round(i == 0 ? hsv[0] : hsv[i] * 100));
            bars[i].setOnSeekBarChangeListener(this);
            layout.addView(bars[i]);
        }
        setView(layout);
        setButton(BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                listener.colorSelected(Color.HSVToColor(hsv));
            }
        });
        // A null listener means Cancel only dismisses the dialog.
        setButton(BUTTON_NEGATIVE, "Cancel", (DialogInterface.OnClickListener) null);
    }

    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        for (int i = 0; i < 3; i++) {
            if (seekBar == bars[i]) {
                // Progress 75 on the saturation bar stores 0.75. The hue bar stores its progress
                // as degrees.
                hsv[i] = i == 0 ? progress : progress / 100f;
            }
        }
        // Runs for every change, whether from the user or not.
        swatch.setBackgroundColor(Color.HSVToColor(hsv));
    }

    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
