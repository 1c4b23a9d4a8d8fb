/*
 * Shows the user's saved creations in two grids: watermarked JPEG images read from a folder on
 * external storage, and videos from MediaStore whose path contains the app name. Each tab tap
 * changes the tab backgrounds, picks which grid is visible, re-initializes the shared image loader
 * and runs the matching AsyncTask. That task fills a list off the UI thread, then binds a new
 * adapter or shows the empty message. A banner and an interstitial ad load on create, and the
 * interstitial is shown on leaving if it has loaded.
 */
package image.video.watermark;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class MyCreation extends Activity {
	Context ctx;
	GridView VideogridView, ImagegridView;
	ArrayList<VideoData> videoList = new ArrayList<VideoData>();
	ImageView myvideo, myimage, btnBack;
	VideoCursorAdapter adapter;
	public static CustomAdapter imageadapter;
	ImageView creation_back;
	Cursor cursor;
	ImageLoader imgLoader;
	public static ArrayList<String> f = new ArrayList<String>();
	File[] listFile;
	TextView tv_msg;
	ArrayList<String> imgList;
	InterstitialAd mInterstitialAd;
	/**
	 * Request code sent by callVideo and matched in onActivityResult, so only results from the
	 * preview screen can remove a video.
	 */
	private static final int BACK_FROM_VIDEOSHARE = 99;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mycreation);
		AdView mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
		mInterstitialAd = new InterstitialAd(this);
		mInterstitialAd.setAdUnitId(getString(R.string.full_ad_unit_id));
		AdRequest adRequest1 = new AdRequest.Builder().build();
		mInterstitialAd.loadAd(adRequest1);
		// Must run before the background calls below, because it assigns myimage and myvideo.
		FindbyId();
		// ctx has to be set before loadCursordata runs, since its onPreExecute builds the progress
		// dialog with ctx.
		ctx = this;
		videoList.clear();
		initImageLoader();
		myimage.setBackgroundResource(R.drawable.myimage_press);
		myvideo.setBackgroundResource(R.drawable.myvideo);

		// The screen opens on the image tab, so only images load at first; videos load when their
		// tab is tapped.
		new loadCursordata().execute();
	}

	private void FindbyId() {
		VideogridView = (GridView) findViewById(R.id.VideogridView);
		ImagegridView = (GridView) findViewById(R.id.ImagegridView);
		tv_msg = (TextView) findViewById(R.id.tv_msg);
		btnBack = (ImageView) findViewById(R.id.backbtn);
		myimage = (ImageView) findViewById(R.id.myimage);
		myvideo = (ImageView) findViewById(R.id.myvideo);
		myimage.setBackgroundResource(R.drawable.myimage_press);
		myimage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				myimage.setBackgroundResource(R.drawable.myimage_press);
				myvideo.setBackgroundResource(R.drawable.myvideo);
				ImagegridView.setVisibility(View.VISIBLE);
				VideogridView.setVisibility(View.GONE);
				// Leaving the video list in place here would let stale entries be shown again
				// later alongside newly appended ones.
				videoList.clear();
				initImageLoader();
				new loadCursordata().execute();
			}
		});

		myvideo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				myimage.setBackgroundResource(R.drawable.myimage);
				myvideo.setBackgroundResource(R.drawable.myvideo_press);
				ImagegridView.setVisibility(View.GONE);
				VideogridView.setVisibility(View.VISIBLE);
				// getVideoList only appends, so without this clear each tap on the video tab would
				// add duplicate entries.
				videoList.clear();
				initImageLoader();
				new loadVideo().execute();

			}
		});

		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}

		});

	}

	// Collects the videos whose path contains the app's folder name, newest first
	private boolean getVideoList() {
		String folderName = getResources().getString(R.string.app_name);
		String[] proj = { MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA, MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.DURATION, MediaStore.Video.Media.DATE_ADDED };
		boolean videoAvailable = false;
		// The LIKE pattern has % on both sides, so any path containing the app name anywhere
		// matches. The cursor is kept in a field because loadVideo.onPostExecute reads its count.
		cursor = managedQuery(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, proj, MediaStore.Video.Media.DATA + " like ? ", new String[] { "%" + folderName + "%" }, MediaStore.Video.Media.DATE_TAKEN + " DESC");
		int count = cursor.getCount();
		if (count > 0) {
			cursor.moveToFirst();
			// Each pass reads the current row and then advances. With count 3, rows 0, 1 and 2 are
			// read and videoAvailable becomes true on the first pass.
			for (int i = 0; i < count; i++) {
				// The content URI is built by appending the value ContentUtill.getLong reads from
				// the current row.
				Uri uri = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, ContentUtill.getLong(cursor));

				int NameColumnIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME);
				String videoName = cursor.getString(NameColumnIndex);

				int pathcolumnIndex = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
				String videoPath = cursor.getString(pathcolumnIndex);

				String Duration = ContentUtill.getTime(cursor, MediaStore.Video.Media.DURATION);

				VideoData videodata = new VideoData(videoName, uri, videoPath, Duration);
				videoList.add(videodata);
				cursor.moveToNext();

				videoAvailable = true;
			}

		}
		return videoAvailable;
	}

	/**
	 * Converts density-independent pixels to pixels, rounding to the nearest whole pixel. For
	 * example, 15 dp at density 1.5 gives 22.5, which rounds to 23.
	 */
	public int dpToPx(int dp) {
		float density = getApplicationContext().getResources().getDisplayMetrics().density;
		return Math.round(dp * density);
	}

	public void callVideo(int position) {
		Intent intent = new Intent(MyCreation.this, PreviewActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("inputFileName", videoList.get(position).videoPath);
		// The position is passed so that onActivityResult can remove the same entry when the
		// preview returns RESULT_OK.
		intent.putExtra("position", position);
		intent.putExtra("inputFileType", "video");
		intent.putExtra("isfrommain", "1");
		startActivityForResult(intent, BACK_FROM_VIDEOSHARE);
	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onDestroy() {
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		super.onDestroy();
		// Both caches of the singleton loader are cleared, so cached thumbnails do not outlive
		// this screen.
		if (imgLoader != null) {
			imgLoader.clearDiscCache();
			imgLoader.clearMemoryCache();
		}
	}

	private void initImageLoader() {
		// RGB_565 stores two bytes per pixel instead of four and has no alpha. Thumbnails fade in
		// over 400 ms.
		DisplayImageOptions displayOptions = new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).displayer(new FadeInBitmapDisplayer(400)).build();
		// A weak memory cache lets the garbage collector reclaim cached bitmaps when memory runs
		// low.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext()).memoryCache(new WeakMemoryCache()).defaultDisplayImageOptions(displayOptions).build();
		imgLoader = ImageLoader.getInstance();
		imgLoader.init(config);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case BACK_FROM_VIDEOSHARE:
				// If the extra is missing, 0 is used, so the first video would be removed.
				int pos = data.getIntExtra("position", 0);
				this.videoList.remove(pos);
				adapter.removeItem(pos);
				break;
			default:
				break;
			}
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent(MyCreation.this, MainActivity.class);
		// CLEAR_TOP returns to an existing MainActivity instead of stacking another one on top of
		// it.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		// The interstitial is shown only if it has finished loading; otherwise the user leaves
		// without an ad.
		if (mInterstitialAd.isLoaded()) {
			mInterstitialAd.show();
		}
		finish();
	}

	@SuppressLint("NewApi")
	private class loadVideo extends AsyncTask<Void, Void, Boolean> {

		ProgressDialog pd = null;

		@Override
		protected void onPreExecute() {

			pd = new ProgressDialog(MyCreation.this);
			pd.setMessage("Loading...");
			pd.setCancelable(false);
			pd.show();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			return getVideoList();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			pd.dismiss();
			// The empty state comes from the cursor's row count, not from result.
			if (cursor.getCount() == 0) {
				tv_msg.setVisibility(View.VISIBLE);
				VideogridView.setVisibility(View.GONE);
			} else {
				VideogridView.setVisibility(View.VISIBLE);
				tv_msg.setVisibility(View.GONE);
				// The adapter is rebuilt only when at least one row was read, which is the case
				// whenever the count above is non-zero.
				if (result) {
					adapter = new VideoCursorAdapter(MyCreation.this, videoList, imgLoader);
					VideogridView.setAdapter(adapter);
				}
			}

		}
	}

	class loadCursordata extends AsyncTask<Void, Void, Boolean> {

		Cursor ecursor = null;

		ProgressDialog pd = null;

		@Override
		protected void onPreExecute() {
			// No dialog is created while the activity is finishing, so pd can stay null;
			// onPostExecute checks for that.
			if (!isFinishing()) {
				pd = new ProgressDialog(ctx);
				pd.setMessage("Loading...");

				pd.setCancelable(false);

				pd.setCanceledOnTouchOutside(true);

				pd.show();

			}
		}

		@Override
		protected Boolean doInBackground(Void... params) {

			// Images are read from the folder <external storage>/<app name>/Image WaterMark.
			String path = Environment.getExternalStorageDirectory().getPath() + "/" + getResources().getString(R.string.app_name) + "/" + "Image WaterMark";
			// The list is rebuilt on every run, so repeated taps on the image tab do not duplicate
			// entries.
			imgList = new ArrayList<String>();
			File directory = new File(path);
			if (directory.exists()) {

				// list() returns null when the folder cannot be read; the check below then leaves
				// imgList empty.
				String[] FileList = directory.list();
				if (FileList != null) {
					for (String file : FileList) {

						File imageFile = new File(directory.getPath() + "/" + file);

						// The match is case-sensitive and checks only the end of the name, so
						// "photo.JPG" is skipped but any name ending in "jpg" is accepted.
						if (imageFile.getName().endsWith("jpg")) {

							imgList.add(imageFile.getPath());

						}
					}
				}
			}

			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {

			if (pd != null && pd.isShowing()) {

				pd.dismiss();

			}

			// An empty imgList, whether from a missing or an unreadable folder, shows the message
			// instead of the grid.
			if (imgList.size() == 0) {

				tv_msg.setVisibility(View.VISIBLE);
				ImagegridView.setVisibility(View.GONE);
			}

			else {

				tv_msg.setVisibility(View.GONE);
				ImagegridView.setVisibility(View.VISIBLE);
				// Reverses the order that directory.list() returned before the adapter is built.
				Collections.reverse(imgList);
				imageadapter = new CustomAdapter(MyCreation.this, imgList, imgLoader);
				ImagegridView.setAdapter(imageadapter);

			}
		}
	}

}
