/*
 * Drags an ImageView with one finger inside a fixed area, whose width and height are given to the
 * constructor, by changing the view's translation. ACTION_DOWN records the offset between the raw
 * touch point and the current translation. Each ACTION_MOVE applies the finger position minus that
 * offset, then snaps any coordinate that left the area back to its edge. Every touch also resets
 * Utilsx.watermarkStored to false, the flag that is set once the watermark PNG has been written.
 */
package image.video.watermark;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class TouchClass implements View.OnTouchListener
{
	/**
	 * This offset, taken at ACTION_DOWN, keeps the view's grab point under the finger instead of
	 * jumping its corner there.
	 */
	private int _xDelta;
	private int _yDelta;
	Bitmap bitmap=null;
	private int areaHeight=0;
	private int areaWidth=0;
	private int imgheight=0;
	private int imgwidth=0;
	Context context=null;
	
	private static Bitmap bm=null; 
	
	public TouchClass(Context c,int wt,int ht)
	{
		areaWidth=wt;
		areaHeight=ht;
		context=c;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) 
	{
		ImageView view = (ImageView) v;
			Utilsx.watermarkStored=false;
	        final int X = (int) event.getRawX();
	        final int Y = (int) event.getRawY();
	        // Sizes are read on every event, so the bounds follow the current image size.
	        imgwidth=view.getWidth();
	        imgheight=view.getHeight();
	        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                    _xDelta = (int)(X - view.getTranslationX());
                    _yDelta = (int)(Y - view.getTranslationY());
                    
                    break;
           // Finger release and extra-pointer events leave the position as it is.
           case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                    break;
            case MotionEvent.ACTION_MOVE:
                    
                    // The move is applied only while the view is within 0 to area minus image on
                    // both axes; e.g. an area of 1000x800 and an image of 200x100 allow x 0..800
                    // and y 0..700.
                    if(view.getX()>=0 && view.getY()>=0 && (view.getX()<=areaWidth-imgwidth) && (view.getY()<=areaHeight-imgheight))
                    {
                    view.setTranslationX(X - _xDelta);
                    view.setTranslationY(Y - _yDelta);
                    }
                    
                    
                    // Corners are checked before single edges so both axes are clamped together;
                    // with the sizes above, x 820 and y 300 fall through to the right-edge case,
                    // which sets translationX to 800.
                    if(view.getX()<=0 && view.getY()<=0)
                    {
                    	//top left	
                    	view.setTranslationX(0);
                        view.setTranslationY(0);
                    }
                    else
                    {	
                    if(view.getY()<=0 && view.getX()>=(areaWidth-imgwidth))
                    {
                    	//top right
                    	view.setTranslationY(0);
                        view.setTranslationX(areaWidth-imgwidth);
                    }
                    else
                    if(view.getY()>=(areaHeight-imgheight) && view.getX()<=0)
                    {
                    	//bottom left
                    	view.setTranslationX(0);
                        view.setTranslationY(areaHeight-imgheight);
                    }
                    else
                    if( view.getX()<=0)
                    {
                    	//left
                    	view.setTranslationX(0);
                    }
                    else
                    if( view.getY()<=0)
                    {
                    	//top
                    	view.setTranslationY(0);
                    }
                    else
                    if(view.getX()>=(areaWidth-imgwidth) && view.getY()>=(areaHeight-imgheight))
                    {
                    	//bottom right
                    	view.setTranslationX(areaWidth-imgwidth);
                        view.setTranslationY(areaHeight-imgheight);
                    }
                    else
                    if(view.getX()>=(areaWidth-imgwidth) )
                    {
                    	//right
                    	view.setTranslationX(areaWidth-imgwidth);
                    }
                    else
                    if(view.getY()>=(areaHeight-imgheight))
                    {
                    	//bottom
                    	view.setTranslationY(areaHeight-imgheight);
                    }
                    }
                    
                    break;
            }
		// Returning true consumes ACTION_DOWN, which is what lets the view receive the following
		// ACTION_MOVE events.
		return true;
	}
	
	
}
