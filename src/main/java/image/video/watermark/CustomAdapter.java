package image.video.watermark;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Grid of My Creation's images. A tap opens the image in PreviewActivity.
 */
public class CustomAdapter extends BaseAdapter {

    Context context;
    ArrayList<String> imgList;
    ImageLoader imageLoader;

    /**
     * Keeps a reference to the caller's list, not a copy, so removeItem changes that same list.
     */
    public CustomAdapter(Context context, ArrayList<String> imgList, ImageLoader imageLoader) {
        this.context = context;
        this.imgList = imgList;
        this.imageLoader = imageLoader;
    }

    public int getCount() {
        return imgList.size();
    }

    public Object getItem(int position) {
        return imgList.get(position);
    }

    /**
     * The position doubles as the id. Ids shift after a removal.
     */
    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        // Recycled cells are reused; only a new cell is inflated.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.grid_item, parent, false);
        }
        imageLoader.displayImage("file://" + imgList.get(position), (ImageView) convertView.findViewById(R.id.thumb));
        // A new listener is set on every bind because a recycled cell may now stand for a
        // different position.
        convertView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(context, PreviewActivity.class);
                intent.putExtra("inputFileName", imgList.get(position));
                intent.putExtra("position", position);
                intent.putExtra("inputFileType", "image");
                // "1" makes PreviewActivity's delete call MyCreation.imageadapter.removeItem with
                // this position.
                intent.putExtra("isfrommain", "1");
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    /**
     * The list and the grid stay in step only because notifyDataSetChanged follows each removal.
     */
    public void removeItem(int position) {
        imgList.remove(position);
        notifyDataSetChanged();
    }
}
