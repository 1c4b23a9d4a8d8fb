/*
 * Lets the user lay an image or text watermark over a chosen photo or video and then burns it into
 * a new file. onCreate loads the input: a video goes into the VideoView, and a photo is
 * downsampled, turned upright by its EXIF tag and shown. showInputDialog and onActivityResult
 * supply the watermark bitmap and a draggable editor view, and the size spinner and custom-size
 * panel resize it. On create, onClick maps the editor's on-screen box to media pixels, and store()
 * writes the watermark PNG and sets Utilsx.watermarkStored. A task then composites a photo in
 * memory, or runs ffmpeg with an overlay filter for a video, and opens PreviewActivity on success.
 * The fields wt and ht are reused for view, media and watermark sizes at different steps.
 */
package image.video.watermark;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.ParseException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.videolib.libffmpeg.FileUtils;
import com.videolib.libffmpeg.Util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Random;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The activity is its own listener for button clicks, size-spinner selection and seek-bar drags;
 * the play button is the exception and gets btnPlayClickListener instead.
 */
@SuppressLint("ShowToast")
public class AddWatermarkActivity extends Activity implements View.OnClickListener,
        AdapterView.OnItemSelectedListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Request codes passed to startActivityForResult in showInputDialog and matched again in
     * onActivityResult to tell a gallery pick from a text-editor result.
     */
    private static int PICK_IMAGE_REQUEST = 1;
    private static int PICK_TEXT_REQUEST = 2;
    private static final int MY_NOTIFICATION_ID = 1;
    /**
     * editor is the draggable watermark view inside frmlay, and trans is a dimming layer shown
     * behind the popups.
     */
    ImageView btnAddWatermark, btnCreateVideo, btnPlay, trans, imgthumb,
            imagetxt, back, editor;
    Dialog dialog;
    TextView txtCurDuration, txtTotDuration;
    InterstitialAd mInterstitialAd;

    RelativeLayout popup, editPopup, videoViewLayout, imageViewlayout, rll;
    VideoView videoView;

    FrameLayout frmlay;
    /**
     * Degrees from the photo's EXIF orientation tag, used to rotate bmp upright in onCreate.
     */
    int rotate;

    private Notification myNotification;

    /**
     * The current watermark bitmap. Each resize replaces it with a scaled copy, and onClick scales
     * it to output pixels just before the encode.
     */
    Bitmap selectedImage;
    LinearLayout playercontrol;
    Spinner drpSize;
    /**
     * Spinner entries: "Custom" opens the size panel, and each other entry is parsed as width X
     * height. Index 2, "100X100", is the default selection.
     */
    String[] ary = { "Custom", "200X200", "100X100", "50X50" };
    View app = null;
    /**
     * wt and ht hold, at different points, the preview view size, the media size and the chosen
     * watermark size; each method sets them before reading them.
     */
    int ht = -1;
    int wt = -1;
    FrameLayout.LayoutParams parameter = null;
    RelativeLayout.LayoutParams lp = null;
    String selectedSize = "100X100";
    /**
     * Watermark offset in media pixels, kept as text because it is spliced into the ffmpeg overlay
     * filter; addWaterMark parses it back to float.
     */
    String imgX = null;
    String imgY = null;
    /**
     * Path of the temporary PNG written by store(); ffmpeg reads it through movie=, and
     * onPostExecute deletes it.
     */
    String imgpath = null;
    /**
     * Chosen on the background thread by each task and read again in onPostExecute to check that
     * the output exists.
     */
    String outputpath = null;
    int vvwt = 0;
    int vvht = 0;
    Bitmap bmp;
    /**
     * True while the video plays; the play button and the completion listener flip it.
     */
    boolean isPlay = false;
    boolean FLAG = false;
    String fileType;
    int pos = 0;
    /**
     * Video length in milliseconds from onPrepared. It also serves as the seek bar maximum, so
     * seek progress is in milliseconds.
     */
    int duration = 0;
    Handler h = new Handler();
    boolean isFirstPlay = true;
    String inputfilePath;
    Handler handler = new Handler();
    SeekBar playerseek;
    ProgressDialog pDialog;
    /**
     * Static references to the last started tasks, assigned in onClick.
     */
    static CreateVideoTask task;
    static CreateImageTask imagetask;
    private NotificationManager notificationManager;


    /**
     * Matches ffmpeg's stderr progress token "time=" followed by hours, minutes, seconds and
     * hundredths, which durationToProgress parses.
     */
    String timeRe = "\\btime=\\b\\d\\d:\\d\\d:\\d\\d.\\d\\d";

    @Override
    public void onBackPressed() {
        // Goes back to MainActivity, clearing activities above it, and finishes this one rather
        // than just popping it.
        Intent main = new Intent(AddWatermarkActivity.this,
                MainActivity.class);
        main.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        main.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(main);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the screen on while the user edits and while the encode task runs.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_add_watermark);

        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        // The interstitial is loaded now and shown only after an output file has been written and
        // the preview started.
        mInterstitialAd = new InterstitialAd(AddWatermarkActivity.this);
        mInterstitialAd.setAdUnitId(getString(R.string.full_ad_unit_id));
        AdRequest adRequests = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequests);

        back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The views must be bound before the branches below attach listeners and set visibility on
        // them.
        initialize();
        // A flag left by an earlier screen's save would let create run without a watermark.
        Utilsx.watermarkStored = false;
        // The video branch ignores case, but onClick tests equals("IMAGE") exactly, so any value
        // other than "IMAGE" takes the video path when creating.
        fileType = getIntent().getStringExtra("getfromcontent");
        inputfilePath = getIntent().getStringExtra("inputFileName");

        if (fileType.equalsIgnoreCase("VIDEO")) {
            videoViewLayout.setVisibility(RelativeLayout.VISIBLE);
            btnPlay.setVisibility(RelativeLayout.VISIBLE);
            playercontrol.setVisibility(LinearLayout.VISIBLE);

            if (inputfilePath != null) {
                videoView.setVideoPath(inputfilePath);
                // Seeks to 100 ms before any play starts.
                videoView.seekTo(100);
            }

            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer arg0) {
                    // Setting the seek bar maximum to the duration makes seek progress,
                    // getCurrentPosition and seekTo all use milliseconds.
                    duration = videoView.getDuration();
                    playerseek.setMax(duration);
                    txtCurDuration.setText("00:00");
                    try {
                        txtTotDuration.setText("" + formatTimeUnit(duration));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                }
            });

            videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    Toast.makeText(getApplicationContext(),
                            "Video Player Not Supproting", Toast.LENGTH_SHORT)
                            .show();
                    // Returning true marks the error as handled, so MediaPlayer does not then call
                    // the completion listener.
                    return true;
                }
            });

            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    btnPlay.setBackgroundResource(R.drawable.play);
                    btnPlay.setVisibility(RelativeLayout.VISIBLE);
                    videoView.seekTo(0);
                    playerseek.setProgress(0);
                    txtCurDuration.setText("00:00");
                    handler.removeCallbacks(seekrunnable);
                    // Playback had been running, so this flip leaves isPlay false and the next
                    // press starts from position 0.
                    isPlay = !isPlay;
                }
            });
            // This listener does the same toggle as the play branch in onClick.
            btnPlay.setOnClickListener(btnPlayClickListener);
        } else {
            // Normal orientation, any other value, or an IOException leaves rotate at 0.
            int orientation = ExifInterface.ORIENTATION_NORMAL;

            try {
                ExifInterface exif = new ExifInterface(inputfilePath);
                orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        rotate = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        rotate = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        rotate = 270;
                        break;
                }
            } catch (IOException e2) {
                e2.printStackTrace();
            }

            // The first decode reads only the dimensions, which calculateInSampleSize needs before
            // the real decode.
            BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
            bmpFactoryOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(inputfilePath, bmpFactoryOptions);

            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);

            int height = dm.heightPixels;
            int width = dm.widthPixels;
            // The screen size is the target. For an 8000x6000 photo on a 1080x1920 screen the
            // halves 4000 and 3000 both exceed the target, so the factor becomes 2 and the decode
            // is 4000x3000.
            bmpFactoryOptions.inSampleSize = calculateInSampleSize(bmpFactoryOptions, width,
                    height);
            bmpFactoryOptions.inJustDecodeBounds = false;
            bmp = BitmapFactory.decodeFile(inputfilePath, bmpFactoryOptions);

            Matrix matrix = new Matrix();
            // The rotated bmp is the canvas for the output photo, so later watermark offsets are
            // measured in its upright pixels.
            matrix.postRotate(rotate);
            bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(),
                    matrix, true);

            imageViewlayout.setVisibility(RelativeLayout.VISIBLE);
            imgthumb.setImageBitmap(bmp);
        }

        ArrayAdapter<String> adp = new ArrayAdapter<String>(this,
                android.R.layout.simple_dropdown_item_1line, ary);

        drpSize.setAdapter(adp);
        // Starts at "100X100"; the spinner stays hidden until a watermark has been picked.
        drpSize.setSelection(2);
        drpSize.setOnItemSelectedListener(this);
        drpSize.setVisibility(Spinner.GONE);
    }

    /**
     * Binds the layout views and attaches this activity as click and seek listener; it must run
     * before anything else touches the views.
     */
    private void initialize() {

        videoView = (VideoView) findViewById(R.id.videoView1);
        btnPlay = (ImageView) findViewById(R.id.play);
        videoViewLayout = (RelativeLayout) findViewById(R.id.videoViewParent1);
        imageViewlayout = (RelativeLayout) findViewById(R.id.ImageViewParent1);
        imgthumb = (ImageView) findViewById(R.id.imgvideothumb3);
        playercontrol = (LinearLayout) findViewById(R.id.playerControl);

        frmlay = (FrameLayout) findViewById(R.id.flEditor);

        editor = (ImageView) findViewById(R.id.ivEditImage);

        btnAddWatermark = (ImageView) findViewById(R.id.watermark);
        btnAddWatermark.setOnClickListener(this);
        btnCreateVideo = (ImageView) findViewById(R.id.btnCreateVideo);
        btnCreateVideo.setOnClickListener(this);
        drpSize = (Spinner) findViewById(R.id.drpSize);
        playerseek = (SeekBar) findViewById(R.id.playerseek1);
        txtCurDuration = (TextView) findViewById(R.id.txtcurDuration1);
        txtTotDuration = (TextView) findViewById(R.id.txtTotDuration1);

        playerseek.setOnSeekBarChangeListener(this);

        popup = (RelativeLayout) findViewById(R.id.popup);
        editPopup = (RelativeLayout) findViewById(R.id.editpopup);
        rll = (RelativeLayout) findViewById(R.id.rll);
        trans = (ImageView) findViewById(R.id.trans);
        // Keeps the dimming layer above the preview so it covers it whenever it is made visible.
        trans.bringToFront();

    }

    @SuppressLint("InlinedApi")
    public void onClick(View v) {

        // The watermark button opens the image-or-text chooser panel.
        if (v == btnAddWatermark) {
            showInputDialog();
        } else if (v == btnPlay) {
            if (!isPlay) {
                videoView.seekTo(playerseek.getProgress());
                videoView.start();
                handler.postDelayed(seekrunnable, 200);
                videoView.setVisibility(VideoView.VISIBLE);
                btnPlay.setVisibility(ImageView.VISIBLE);
                btnPlay.setBackgroundResource(R.drawable.pause);
            } else {
                videoView.pause();
                handler.removeCallbacks(seekrunnable);
                btnPlay.setVisibility(ImageView.VISIBLE);
                btnPlay.setBackgroundResource(R.drawable.play);
            }
            isPlay = !isPlay;

        } else if (v == btnCreateVideo) {

            if (fileType.equals("IMAGE")) {

                // store() runs before the size check because only it sets Utilsx.watermarkStored
                // and imgpath. onPostExecute later deletes the file at imgpath. In this path the
                // in-memory bitmap is what gets drawn.
                store();
                // The editor's position and size in the preview are scaled by bitmap size over
                // view size. With bmp 2000 wide, imgthumb 1000 wide, the editor at x=150 and 100
                // wide, xx is 300 and scalex is 200; the height gets 2 extra pixels.
                float ix = editor.getX();
                float iy = editor.getY();
                float videowidth = bmp.getWidth();
                float videoheight = bmp.getHeight();
                float videoviewwidth = imgthumb.getWidth();
                float videoviewheight = imgthumb.getHeight();
                int xx = (int) ((videowidth * ix) / videoviewwidth);
                int yy = (int) ((videoheight * iy) / videoviewheight);
                float imgw = editor.getWidth();
                float imgh = editor.getHeight();
                int scalex = (int) (videowidth * imgw / videoviewwidth);
                int scaley = (int) (videoheight * imgh / videoviewheight) + 2;
                // store() ran just above, so the flag is false only when no watermark was picked
                // or the PNG write failed.
                if (Utilsx.watermarkStored) {
                    selectedImage = Bitmap.createScaledBitmap(selectedImage,
                            scalex, scaley, true);
                    imgX = (xx) + "";
                    imgY = (yy) + "";
                    imagetask = new CreateImageTask();
                    imagetask.execute();
                } else {
                    Toast.makeText(this, "Please Add Watermark!",
                            Toast.LENGTH_LONG).show();
                }
            } else {
                // Playback is stopped so the preview is idle while ffmpeg runs.
                videoView.pause();
                btnPlay.setBackgroundResource(R.drawable.play);
                if (selectedImage != null) {
                    // Metadata gives the stored frame size; if a key is missing, extractMetadata
                    // returns null and parseFloat throws.
                    MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
                    metaRetriever.setDataSource(inputfilePath);
                    String vheight = metaRetriever
                            .extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                    String vwidth = metaRetriever
                            .extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                    float ix = editor.getX();
                    float iy = editor.getY();
                    float videowidth = Float.parseFloat(vwidth);
                    float videoheight = Float.parseFloat(vheight);
                    float videoviewwidth = videoView.getWidth();
                    float videoviewheight = videoView.getHeight();
                    // For a 1920x1080 video in a 960x540 VideoView, with the editor at (100, 50)
                    // and 100x100, xx=200, yy=100, scalex=200 and scaley=202.
                    int xx = (int) ((videowidth * ix) / videoviewwidth);
                    int yy = (int) ((videoheight * iy) / videoviewheight);
                    float imgw = editor.getWidth();
                    float imgh = editor.getHeight();
                    int scalex = (int) (videowidth * imgw / videoviewwidth);
                    int scaley = (int) (videoheight * imgh / videoviewheight) + 2;
                    selectedImage = Bitmap.createScaledBitmap(selectedImage,
                            scalex, scaley, true);
                    imgX = (xx) + "";
                    imgY = (yy) + "";
                    // Stored after scaling, so the PNG that ffmpeg overlays already has output
                    // pixel size and needs no scaling in the filter.
                    store();
                }
                // Without a watermark store() was skipped, and the flag cleared in onCreate and by
                // the spinner stays false.
                if (Utilsx.watermarkStored) {
                    task = new CreateVideoTask();
                    task.execute();
                } else {
                    Toast.makeText(this, "Please Add Watermark!",
                            Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Always writes to the same tmp.png, replacing any earlier file. Utilsx.watermarkStored and
     * imgpath are set only after a successful write. Nothing happens when selectedImage is null.
     */
    private void store() {

        String path = (Environment.getExternalStorageDirectory()
                .getAbsolutePath() + "/Watermark Photo And Video/TMPIMG/");
        // The temporary folder is created on first use; the PNG is always named tmp.png in it.
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        String filename = "tmp.png";
        File file = new File(dir, filename);
        if (file.exists()) {
            file.delete();
        }
        try {
            if (selectedImage != null) {

                // try-with-resources closes the stream even if compress throws; the outer catch
                // then skips setting the flag.
                try (FileOutputStream out = new FileOutputStream(file)) {
                    selectedImage.compress(Bitmap.CompressFormat.PNG, 100, out);

                    out.flush();
                }
                Utilsx.watermarkStored = true;
                imgpath = path + filename;
            }

        } catch (Exception e) { }
    }

    /**
     * Asks the media scanner to rescan one file, so the gallery lists a new output or drops a
     * deleted temporary file.
     */
    private void refreshGallery(File file) {

        Intent mediaScanIntent = new Intent(
                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(file);
        mediaScanIntent.setData(contentUri);
        this.sendBroadcast(mediaScanIntent);
    }

    /**
     * Draws src into a new bitmap of the same size and config, then the watermark at (imgX, imgY)
     * in src pixels; src itself is left unchanged.
     */
    private Bitmap addWaterMark(Bitmap src) {
        int w = src.getWidth();
        int h = src.getHeight();
        Bitmap result = Bitmap.createBitmap(w, h, src.getConfig());
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(src, 0, 0, null);

        float x = Float.parseFloat(imgX);
        float y = Float.parseFloat(imgY);

        canvas.drawBitmap(selectedImage, x, y, null);

        return result;
    }

    /**
     * onPreExecute shows a blocking dialog, doInBackground composites and writes the JPEG, and
     * onPostExecute treats the file's existence as success.
     */
    private class CreateImageTask extends AsyncTask<Void, Void, Void> {

        public CreateImageTask() {

        }

        @Override
        protected void onPreExecute() {

            // pDialog is a field, so the dialog shown here is the one each task's onPostExecute
            // dismisses.
            pDialog = new ProgressDialog(
                    AddWatermarkActivity.this);
            pDialog.setMessage("Adding Watermark...");
            pDialog.setCancelable(false);
            pDialog.show();

        }

        @SuppressWarnings("static-access")
        @Override
        protected Void doInBackground(Void... params) {

            String path = (Environment.getExternalStorageDirectory()
                    .getAbsolutePath() + "/Watermark Photo And Video/Image WaterMark");
            File dir = new File(path);
            if (dir.exists() == false) {
                dir.mkdirs();
            }
            // The output name is one of Img_0 to Img_9999 that is not taken yet.
            Random generator = new Random();
            // The loop repeats while the random name exists, so with all 10,000 names taken it
            // does not end.
            do {
                int i = generator.nextInt(10000);
                outputpath = Environment.getExternalStorageDirectory()
                        + "/Watermark Photo And Video/Image WaterMark/Img_" + i
                        + ".jpg";
            } while (new File(outputpath).exists());
            // Runs off the UI thread and reads bmp, selectedImage, imgX and imgY, which onClick
            // set before execute.
            Bitmap im = addWaterMark(bmp);
            if (im != null) {
                try (FileOutputStream out = new FileOutputStream(
                            outputpath)) {
                    // JPEG, as the .jpg name says, at the highest quality.
                    im.compress(Bitmap.CompressFormat.JPEG, 100, out);

                    out.flush();
                } catch (Exception e) {
                    // A partly written file is removed, so that it is not shown as a result.
                    new File(outputpath).delete();
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... progress) {}

        @Override
        protected void onPostExecute(Void result) {
            pDialog.dismiss();
            // The existence check catches both a failed write, whose file the catch deleted, and a
            // null bitmap that left no file.
            File f1 = new File(outputpath);
            if (!f1.exists()) {
                Toast.makeText(AddWatermarkActivity.this, "Watermark could not be saved!",
                        Toast.LENGTH_LONG).show();
                return;
            }
            refreshGallery(f1);
            // The temporary PNG from store() is deleted only after a successful output, and the
            // scanner is told so.
            File f2 = new File(imgpath);
            if (f2.exists())
                f2.delete();
            refreshGallery(f2);

            Intent intent = new Intent(getApplicationContext(),
                    PreviewActivity.class);
            intent.putExtra("inputFileName", outputpath);
            intent.putExtra("inputFileType", "image");
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("isfrommain", "0");
            startActivity(intent);
            // The preview activity is started first, then the interstitial is shown over it if
            // loaded, then this activity finishes.
            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
            }
            finish();

        }

    }

    /**
     * Runs ffmpeg as a separate process, feeds its stderr progress to the dialog, and on success
     * opens the preview like CreateImageTask.
     */
    private class CreateVideoTask extends AsyncTask<Void, Void, Void> {

        public CreateVideoTask() {

        }

        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(
                    AddWatermarkActivity.this);
            // percent is a field, so a later run starts the dialog from the value left by the
            // previous run.
            pDialog.setMessage("Adding Watermark..."
                    + String.format("%.0f", percent) + "%");
            pDialog.setCancelable(false);
            pDialog.show();

        }

        @SuppressWarnings("static-access")
        @Override
        protected Void doInBackground(Void... params) {

            String path = (Environment.getExternalStorageDirectory()
                    .getAbsolutePath() + "/Watermark Photo And Video/Video WaterMark");
            File dir = new File(path);
            if (dir.exists() == false) {
                dir.mkdirs();
            }
            Random generator = new Random();
            // The output name is one of Vid_0 to Vid_9999 that is not taken yet, in Matroska
            // format.
            do {
                int i = generator.nextInt(10000);
                outputpath = Environment.getExternalStorageDirectory()
                        + "/Watermark Photo And Video/Video WaterMark/Vid_" + i
                        + ".mkv";
            } while (new File(outputpath).exists());

            // ffmpeg overwrites with -y, reads the PNG at imgpath through movie=, overlays it at
            // imgX:imgY, copies audio unchanged, and uses the ultrafast preset.
            String[] args = {FileUtils.getFFmpeg(AddWatermarkActivity.this),
                    "-y", "-ss", "0", "-i", inputfilePath, "-vf",
                    "movie=" + imgpath + " [watermark]; [in][watermark] overlay=" + imgX + ":" + imgY + "[out]",
                    "-c:a", "copy", "-strict", "experimental", "-preset", "ultrafast", "-ss", "0",
                    outputpath};
            System.gc();
            Process process = null;
            try {
                // The argument array is passed straight to exec with no shell, so paths with
                // spaces stay one argument each.
                process = Runtime.getRuntime().exec(args);

                // ffmpeg writes its log, including time= progress, to stderr. The inner loop reads
                // lines until end of stream, and the outer loop repeats until the process has
                // exited.
                while (!Util.isProcessCompleted(process)){
                    BufferedReader reader = new BufferedReader(
                            new InputStreamReader(process.getErrorStream()));
                    String line;

                    while ((line = reader.readLine()) != null) {
                        Log.e("process",line);
                        durationToProgress(line);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }finally {
                // The process is destroyed in finally, so it is ended even if reading stderr
                // throws.
                Util.destroyProcess(process);
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... progress) {

        }

        @Override
        protected void onPostExecute(Void result) {
            // Success is judged only by whether ffmpeg left an output file; exit status is not
            // checked.
            pDialog.dismiss();
            File f1 = new File(outputpath);
            if (!f1.exists()) {
                Toast.makeText(AddWatermarkActivity.this, "Watermark could not be saved!",
                        Toast.LENGTH_LONG).show();
                return;
            }
            refreshGallery(f1);
            File f2 = new File(imgpath);
            if (f2.exists())
                f2.delete();
            refreshGallery(f2);
            Intent intent = new Intent(getApplicationContext(),
                    PreviewActivity.class);
            intent.putExtra("inputFileName", outputpath);
            // Tells PreviewActivity to show the output as a video rather than an image.
            intent.putExtra("inputFileType", "video");
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("isfrommain", "0");
            startActivity(intent);
            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
            }
            finish();
        }
    }

    /**
     * Shows the chooser panel; its listeners are set again on each call, replacing the earlier
     * ones. Both choices hide the panel at once, and the result arrives in onActivityResult.
     */
    private void showInputDialog() {
        popup.setVisibility(RelativeLayout.VISIBLE);
        trans.setVisibility(ImageView.VISIBLE);
        popup.bringToFront();

        ImageView dialogImageWatermarkSelect = (ImageView) findViewById(R.id.imagepopup);
        ImageView dialogTextWatermarkSelect = (ImageView) findViewById(R.id.textpopup);
        LinearLayout cancelll = (LinearLayout) findViewById(R.id.cancelll);

        // Cancel only hides the panel and the dimming layer; no watermark state changes.
        cancelll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popup.setVisibility(RelativeLayout.GONE);
                trans.setVisibility(ImageView.GONE);
            }
        });

        dialogImageWatermarkSelect
                .setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Gallery pick of any image type; the reply carries a content URI handled
                        // under PICK_IMAGE_REQUEST.
                        Intent i = new Intent(Intent.ACTION_PICK);
                        i.setType("image/*");
                        startActivityForResult(i, PICK_IMAGE_REQUEST);
                        popup.setVisibility(RelativeLayout.GONE);
                        trans.setVisibility(ImageView.GONE);
                    }
                });
        dialogTextWatermarkSelect
                .setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // TextEditor is expected to leave its rendered text in Utilsx.txtimage,
                        // which onActivityResult reads.
                        Intent i = new Intent(getApplicationContext(),
                                TextEditor.class);
                        startActivityForResult(i, PICK_TEXT_REQUEST);
                        popup.setVisibility(RelativeLayout.GONE);
                        trans.setVisibility(ImageView.GONE);
                    }
                });

        trans.setVisibility(ImageView.VISIBLE);
        popup.setVisibility(RelativeLayout.VISIBLE);
    }

    /**
     * Resizes the watermark to the chosen entry and moves the editor back to the top-left corner.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,
                               long id) {
        String items = parent.getItemAtPosition(position).toString();
        // "Custom" opens the size panel and moves the spinner to "200X200", which in turn calls
        // this method again with that entry.
        if (items.equals("Custom")) {
            editPopup.bringToFront();
            openDialog();
            drpSize.setSelection(1);

        } else if (!items.equals("Custom ")) {
            // "200X200" splits into "200" and "200" for width and height.
            String[] size = items.split("X");
            // The scale starts from the current, already scaled bitmap, so going from 50X50 to
            // 200X200 enlarges a 50-pixel image.
            selectedImage = Bitmap.createScaledBitmap(selectedImage,
                    Integer.parseInt(size[0]), Integer.parseInt(size[1]), true);
            editor.setImageBitmap(selectedImage);
            parameter = new FrameLayout.LayoutParams(
                    Integer.parseInt(size[0]), Integer.parseInt(size[1]));
            editor.setLayoutParams(parameter);
            editor.setX(0.0f);
            editor.setY(0.0f);
            wt = Integer.parseInt(size[0]);
            ht = Integer.parseInt(size[1]);
            selectedSize = (wt) + "X" + (ht);
        }
        // Any size change clears the flag, so create must call store() again before a task can
        // start.
        Utilsx.watermarkStored = false;
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @SuppressLint("NewApi")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_IMAGE_REQUEST) {
            if (resultCode == RESULT_OK) {
                rll.setVisibility(RelativeLayout.VISIBLE);
                btnPlay.setBackgroundResource(R.drawable.play);
                btnPlay.setVisibility(RelativeLayout.VISIBLE);
                videoView.seekTo(0);
                playerseek.setProgress(0);
                txtCurDuration.setText("00:00");
                handler.removeCallbacks(seekrunnable);
                isPlay = false;
                Uri uriImage = data.getData();
                BitmapFactory.Options bmpFactoryOptions=new BitmapFactory.Options();
                // Decodes at a quarter of the width and height, e.g. 4000x3000 becomes 1000x750.
                bmpFactoryOptions.inSampleSize=4;
                // Read through the content URI, which works whether or not the gallery gives a
                // file path. A picture that can't be read leaves the earlier watermark in place.
                Bitmap picked = null;
                try (InputStream in = getContentResolver().openInputStream(uriImage)) {
                    picked = BitmapFactory.decodeStream(in, null, bmpFactoryOptions);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // A null bitmap, from a failed decode or a missing stream, keeps the earlier
                // watermark and shows the same toast as a cancel.
                if (picked == null) {
                    Toast.makeText(getApplicationContext(), "no image selected",
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                selectedImage = picked;
                // The matrix from BitmapCompression is applied to the decoded pixels before any
                // scaling.
                Matrix m = BitmapCompression.adjustImageOrientationUri(this, uriImage);
                int wt1 = selectedImage.getWidth();
                int ht1 = selectedImage.getHeight();
                selectedImage = Bitmap.createBitmap(selectedImage, 0, 0, wt1, ht1, m, false);

                // The editor's frame is sized to the preview view so that drags cover the picture.
                // wt and ht then switch to the media size.
                if (fileType.equals("IMAGE")) {
                    ht = imgthumb.getHeight();
                    wt=imgthumb.getWidth();
                    lp=new RelativeLayout.LayoutParams(wt, ht);
                    frmlay.setLayoutParams(lp);
                    wt=bmp.getWidth();
                    ht=bmp.getHeight();
                } else {
                    ht = videoView.getHeight();
                    wt=videoView.getWidth();
                    lp=new RelativeLayout.LayoutParams(wt, ht);
                    frmlay.setLayoutParams(lp);
                    MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
                    metaRetriever.setDataSource(inputfilePath);
                    String vheight = metaRetriever
                            .extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                    String vwidth = metaRetriever
                            .extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                    wt = Integer.parseInt(vwidth);
                    ht = Integer.parseInt(vheight);
                }
                // The watermark is first scaled to the full media size, e.g. 1920x1080, while the
                // editor shows it in a 100x100 box.
                selectedImage = Bitmap.createScaledBitmap(selectedImage,
                        wt, ht, true);
                editor.setImageBitmap(selectedImage);
                ViewGroup.LayoutParams parameter = new FrameLayout.LayoutParams(100, 100);
                editor.setLayoutParams(parameter);
                editor.setX(0.0f);
                editor.setY(0.0f);
                editor.setImageBitmap(selectedImage);

                // TouchClass gets the preview view size, as opposed to the media size.
                if (fileType.equals("IMAGE")) {
                    wt = imgthumb.getWidth();
                    ht = imgthumb.getHeight();
                } else {
                    wt = videoView.getWidth();
                    ht = videoView.getHeight();
                }

                editor.setOnTouchListener(new TouchClass(
                        AddWatermarkActivity.this, wt, ht));
                drpSize.setVisibility(Spinner.VISIBLE);
                drpSize.setSelection(2);
                // wt and ht end at 100, matching the 100x100 editor box set above.
                wt = 100;
                ht = 100;
            } else if (resultCode == RESULT_CANCELED) {
                Toast.makeText(getApplicationContext(), "no image selected",
                        Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == PICK_TEXT_REQUEST) {
            // This reset runs whatever the editor returned.
            btnPlay.setBackgroundResource(R.drawable.play);
            btnPlay.setVisibility(RelativeLayout.VISIBLE);
            videoView.seekTo(0);
            playerseek.setProgress(0);
            txtCurDuration.setText("00:00");
            handler.removeCallbacks(seekrunnable);
            isPlay = false;
            // Utilsx.txtimage holds the text watermark. Without it, or when the editor was left
            // without Apply, only the player reset above happens.
            if (resultCode == RESULT_OK && Utilsx.txtimage != null) {
                // The VideoView size is the default; the image branch replaces it with the
                // thumbnail size.
                wt = videoView.getWidth();
                ht = videoView.getHeight();
                if (fileType.equals("IMAGE")) {
                    wt=imgthumb.getWidth();
                    ht=imgthumb.getHeight();
                    lp=new RelativeLayout.LayoutParams(wt, ht);
                    frmlay.setLayoutParams(lp);
                    wt=bmp.getWidth();
                    ht=bmp.getHeight();

                } else {
                    lp=new RelativeLayout.LayoutParams(wt, ht);
                    frmlay.setLayoutParams(lp);
                    MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
                    metaRetriever.setDataSource(inputfilePath);
                    String vheight = metaRetriever
                            .extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                    String vwidth = metaRetriever
                            .extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                    wt = Integer.parseInt(vwidth);
                    ht = Integer.parseInt(vheight);
                }
                // Scaled from Utilsx.txtimage each time, so a new text pick starts from the
                // editor's bitmap, not from the previous watermark.
                selectedImage = Bitmap.createScaledBitmap(Utilsx.txtimage, wt,
                        ht, true);
                editor.setImageBitmap(selectedImage);
                // Unlike the image branch, the editor's position is not reset to the corner here.
                parameter = new FrameLayout.LayoutParams(100, 100);
                editor.setLayoutParams(parameter);

                if (fileType.equals("IMAGE")) {
                    wt = imgthumb.getWidth();
                    ht = imgthumb.getHeight();
                } else {
                    wt = videoView.getWidth();
                    ht = videoView.getHeight();
                }
                editor.setOnTouchListener(new TouchClass(
                        AddWatermarkActivity.this, wt, ht));
                rll.setVisibility(RelativeLayout.VISIBLE);
                drpSize.setVisibility(Spinner.VISIBLE);
                drpSize.setSelection(2);
                wt = 100;
                ht = 100;
            }

        }
    }

    /**
     * Looks up the file path column for a content URI and returns it from the first row; an empty
     * result makes getString throw. managedQuery ties the cursor to this activity's lifecycle.
     */
    public String getRealPathFromURI(Uri contentUri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = managedQuery(contentUri, proj, null, null, null);
        int column_index = cursor
                .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

    /**
     * Shows the custom-size panel. Each call adds another pair of text watchers and replaces the
     * Ok listener.
     */
    void openDialog() {
        final EditText custWidth = (EditText) findViewById(R.id.editWidth);
        custWidth.requestFocus();

        final EditText custHeight = (EditText) findViewById(R.id.editHeigth);
        LinearLayout dialogOk = (LinearLayout) findViewById(R.id.okay);

        custHeight.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // More than five characters clears the field, so each size stays under six digits;
                // parseInt still throws on text that is not a whole number.
                if (custHeight.getText().length() > 5)
                    custHeight.setText("");
            }
        });

        custWidth.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (custWidth.getText().length() > 5)
                    custWidth.setText("");
            }
        });
        dialogOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (custWidth.getText().length() > 0
                        && custHeight.getText().length() > 0) {
                    // The limit is the preview view's size, not the media size.
                    if (fileType.equals("IMAGE")) {
                        wt = imgthumb.getWidth();
                        ht = imgthumb.getHeight();
                    } else {
                        wt = videoView.getWidth();
                        ht = videoView.getHeight();
                    }
                    vvwt = Integer.parseInt(custWidth.getText().toString());
                    vvht = Integer.parseInt(custHeight.getText().toString());

                    // A custom size must fit inside the preview: in a 960x540 view, 300x200 is
                    // accepted and 1000x200 is rejected.
                    if (wt >= vvwt && ht >= vvht) {
                        selectedSize = "Custom";
                        // Only the editor's box changes here; selectedImage is not rescaled,
                        // because onClick scales it from the box size at create time.
                        editor.setImageBitmap(selectedImage);
                        parameter = new FrameLayout.LayoutParams(vvwt,
                                vvht);
                        editor.setLayoutParams(parameter);
                        editor.setX(0.0f);
                        editor.setY(0.0f);
                        wt = vvwt;
                        ht = vvht;
                        selectedSize = (wt) + "X" + (ht);
                        editPopup.setVisibility(RelativeLayout.GONE);
                        trans.setVisibility(ImageView.GONE);
                    } else {
                        custWidth.setText("");
                        custHeight.setText("");
                        Toast.makeText(
                                getApplicationContext(),
                                "It allow only " + wt + " Width and " + ht
                                        + " Hieght", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(getApplicationContext(),
                            "It doesn't allow Blank!", Toast.LENGTH_LONG)
                            .show();
                }
                // The keyboard is hidden after every Ok press, whether the size was accepted or
                // not.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(custWidth.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(custHeight.getWindowToken(), 0);
            }
        });
        trans.setVisibility(ImageView.VISIBLE);
        editPopup.setVisibility(RelativeLayout.VISIBLE);
    }

    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) {

    }

    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Seeks to where the thumb was dropped, and resumes playback if it was playing.
     */
    public void onStopTrackingTouch(SeekBar seekBar) {
        int progress = seekBar.getProgress();
        videoView.seekTo(progress);

        try {
            txtCurDuration.setText("" + formatTimeUnit(progress));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (isPlay) {
            videoView.start();
        }
    }

    /**
     * Every 200 ms while playing it moves the seek bar and time label. When the video is not
     * playing, it shows the full duration and stops.
     */
    Runnable seekrunnable = new Runnable() {
        @Override
        public void run() {
            if (videoView.isPlaying()) {
                int curPos = videoView.getCurrentPosition();
                playerseek.setProgress(curPos);
                try {
                    txtCurDuration.setText("" + formatTimeUnit(curPos));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // Reaching exactly the duration resets the bar to zero instead of posting again.
                if (curPos == duration) {
                    playerseek.setProgress(0);
                    txtCurDuration.setText("00:00");
                    handler.removeCallbacks(seekrunnable);
                } else {
                    handler.postDelayed(seekrunnable, 200);
                }

            } else {
                // Pausing removes this runnable first, so this branch runs when playback stopped
                // by itself.
                playerseek.setProgress(duration);
                try {
                    txtCurDuration.setText("" + formatTimeUnit(duration));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                handler.removeCallbacks(seekrunnable);
            }
        }

    };

    /**
     * Starts from the seek bar position and schedules seekrunnable, or pauses and removes it, then
     * flips isPlay.
     */
    View.OnClickListener btnPlayClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (!isPlay) {
                videoView.seekTo(playerseek.getProgress());
                videoView.start();
                handler.postDelayed(seekrunnable, 200);
                videoView.setVisibility(VideoView.VISIBLE);
                btnPlay.setVisibility(ImageView.VISIBLE);
                btnPlay.setBackgroundResource(R.drawable.pause);
            } else {
                videoView.pause();
                handler.removeCallbacks(seekrunnable);
                btnPlay.setVisibility(ImageView.VISIBLE);
                btnPlay.setBackgroundResource(R.drawable.play);
            }
            isPlay = !isPlay;
        }
    };

    /**
     * Formats milliseconds as minutes and seconds: 181999 ms gives 3 minutes and 181 - 180 = 1
     * second, "03:01". Minutes beyond 99 print with more digits.
     */
    public static String formatTimeUnit(long duration) throws ParseException {

        return String.format("%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(duration),
                TimeUnit.MILLISECONDS.toSeconds(duration)
                        - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS
                        .toMinutes(duration)));
    }

    /**
     * Returns a power of two, doubled while both halves of the image divided by it still exceed
     * the target. An image already inside the target gives 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options,
                                            int reqWidth, int reqHeight) {

        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }}
        return inSampleSize;
    }

    /**
     * Progress from the last line that had a time token, returned for lines without one.
     */
    int last = 0;

    // Turns an ffmpeg "time=hh:mm:ss.xx" log line into a percentage of the video length.
    private int durationToProgress(String input) {
        int progress=0;
        // The pattern is compiled again on every stderr line.
        Pattern pattern = Pattern.compile(timeRe);
        Matcher matcher = pattern.matcher(input);
        int SECOND=1;
        int MINUTE=SECOND*60;
        int HOUR=MINUTE*60;

        if (!TextUtils.isEmpty(input) && input.contains("time=")) {

            // For "time=00:01:30.50" the parts are 00, 01 and 30.50, so totalSecond is 90.5; with
            // a 181-second video the progress is (int)(9050 / 181) = 50.
            while (matcher.find()) {
                String time=matcher.group();
                String[] splitTime=time.substring(time.lastIndexOf('=')+1).split(":");
                float totalSecond=Float.valueOf(splitTime[0])*HOUR+Float.valueOf(splitTime[1])*MINUTE+Float.valueOf(splitTime[2]);
                Log.e("time","totalSecond:"+totalSecond);
                // The video length is taken in whole seconds, so 181999 ms becomes 181. It is kept
                // in a field so that the runnable posted by showProgress can divide by it.
                videoSeconds=videoView.getDuration() / 1000;
                progress= (int) ((100*totalSecond)/videoSeconds);
                showProgress(totalSecond);
            }
            // Only the last match on the line is kept as the remembered progress.
            last=progress;
        } else {
            Log.e("time","not contain time "+input);
            progress=last;
        }
        return progress;
    }

    /**
     * Written on the encoding thread in durationToProgress and read by the runnable that
     * showProgress posts to the main thread.
     */
    private float videoSeconds;
    /**
     * Also read by CreateVideoTask.onPreExecute for the dialog's first message.
     */
    double percent=0;
    /**
     * Posts to the main looper because pDialog must be updated on the UI thread. The shown figure
     * is 15 points above the computed one and capped at 100: 90.5 s of 181 shows 65%, and 85%
     * onward shows 100%.
     */
    private void showProgress(final float time) {

        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {

                percent = (time * 100.0) / videoSeconds;
                if((percent+15)>=100)
                    percent=100;
                else
                    percent=percent+15;
                pDialog.setMessage("Adding Watermark..."
                        + String.format("%.0f", percent) + "%");

            }
        });


    }
}
