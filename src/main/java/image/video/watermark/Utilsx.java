package image.video.watermark;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;

/**
 * Process-wide static state shared between screens. It lasts only as long as the process.
 */
public class Utilsx {

	//work on bitmap object
	public static Bitmap txtimage=null;
	
	//true once store() has written the watermark PNG
	public static Boolean watermarkStored=false;
	
	//work on video
	public static String videoPath;
	public static String videoName;
	
	//work on all video
	public static ArrayList<VideoData> videoList = new ArrayList<VideoData>();
	
	public static Context c;
	
	public static String[] fontArray={"font/myriad_pro.ttf" ,"font/curlz.ttf" ,"font/chiller.ttf","font/forte.ttf","font/gigi.ttf" ,"font/harington.ttf" };
	
}
