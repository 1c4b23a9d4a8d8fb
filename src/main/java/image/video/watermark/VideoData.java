package image.video.watermark;

import android.net.Uri;

/**
 * One video of My Creation, as read from the media store.
 */
public class VideoData {

    public String videoName;
    public Uri uri;
    public String videoPath;
    public String duration;

    public VideoData(String videoName, Uri uri, String videoPath, String duration) {
        this.videoName = videoName;
        this.uri = uri;
        this.videoPath = videoPath;
        this.duration = duration;
    }
}
