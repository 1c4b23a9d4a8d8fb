/*
 * Shows one grid cell for each VideoData, with its thumbnail loaded from the item's URI and its
 * duration text. A tap hands the position back to the hosting MyCreation through callVideo. For
 * this to work, the context must be that activity. removeItem drops an entry from the adapter's
 * own copy of the list and refreshes the grid.
 */
package image.video.watermark;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Grid of My Creation's videos: a thumbnail and the duration each. A tap opens the video through
 * MyCreation.callVideo.
 */
public class VideoCursorAdapter extends BaseAdapter {

    Context context;
    ArrayList<VideoData> videoList;
    ImageLoader imageLoader;

    public VideoCursorAdapter(Context context, ArrayList<VideoData> videoList, ImageLoader imageLoader) {
        this.context = context;
        // A copy, because MyCreation removes the same index from its own list and from this one.
        this.videoList = new ArrayList<VideoData>(videoList);
        this.imageLoader = imageLoader;
    }

    public int getCount() {
        return videoList.size();
    }

    public Object getItem(int position) {
        return videoList.get(position);
    }

    /**
     * The position doubles as the id, so ids shift after a removal.
     */
    public long getItemId(int position) {
        return position;
    }

    /**
     * The click handler casts the context to MyCreation, so this adapter only works when it is
     * hosted there.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.grid_item, parent, false);
        }
        VideoData video = videoList.get(position);
        // The thumbnail source is the content URI, not the file path.
        imageLoader.displayImage(video.uri.toString(), (ImageView) convertView.findViewById(R.id.thumb));
        ((TextView) convertView.findViewById(R.id.duration)).setText(video.duration);
        // The listener is set again on every bind because recycled cells change position.
        convertView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ((MyCreation) context).callVideo(position);
            }
        });
        return convertView;
    }

    /**
     * This removes from the adapter's copy only. The caller removes the same index from its own
     * list.
     */
    public void removeItem(int position) {
        videoList.remove(position);
        notifyDataSetChanged();
    }
}
