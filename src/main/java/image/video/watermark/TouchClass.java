package image.video.watermark;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * Drag handler that moves an ImageView by translation and keeps it inside a wt by ht area.
 */
public class TouchClass implements View.OnTouchListener
{
	private int _xDelta;
	private int _yDelta;
	Bitmap bitmap=null;
	private int whieght=0;
	private int wwidth=0;
	private int imghieght=0;
	private int imgwidth=0;
	Context context=null;
	
	private static Bitmap bm=null; 
	
	/**
	 * wt and ht are the bounds the view is clamped to, in pixels.
	 */
	public TouchClass(Context c,int wt,int ht)
	{
		wwidth=wt;
		whieght=ht;
		context=c;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) 
	{
		ImageView view = (ImageView) v;
		FrameLayout.LayoutParams layoutParams =
		(FrameLayout.LayoutParams) view.getLayoutParams();
			// Clears the shared flag on every touch event.
			Utilsx.watermarkStored=false;
	        final int X = (int) event.getRawX();
	        final int Y = (int) event.getRawY();
	        imgwidth=view.getWidth();
	        imghieght=view.getHeight();
	        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                    FrameLayout.LayoutParams lParams = (FrameLayout.LayoutParams)
                    view.getLayoutParams();

                    // Raw screen coordinates are used because the view itself moves. Keeping the
                    // finger-to-translation offset preserves the grab point while dragging.
                    _xDelta = (int)(X - view.getTranslationX());
                    _yDelta = (int)(Y - view.getTranslationY());
                    
                    break;
           case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                    break;
            case MotionEvent.ACTION_MOVE:
                    
                    // Follows the finger only while the view is still inside the bounds. For a
                    // 1080-wide area and a 300-wide image, x must stay within 0 to 780.
                    if(view.getX()>=0 && view.getY()>=0 && (view.getX()<=wwidth-imgwidth) && (view.getY()<=whieght-imghieght))
                    {
                    view.setTranslationX(X - _xDelta);
                    view.setTranslationY(Y - _yDelta);
                    }
                    
                    
                    // Corners are checked before single edges so that both axes are clamped
                    // together.
                    if(view.getX()<=0 && view.getY()<=0)
                    {
                    	//top left	
                    	view.setTranslationX(0);
                        view.setTranslationY(0);
                    }
                    else
                    {	
                    if(view.getY()<=0 && view.getX()>=(wwidth-imgwidth))
                    {
                    	//top right
                    	view.setTranslationY(0);
                        view.setTranslationX(wwidth-imgwidth);
                    }
                    else
                    if(view.getY()>=(whieght-imghieght) && view.getX()<=0)
                    {
                    	//bottom left
                    	view.setTranslationX(0);
                        view.setTranslationY(whieght-imghieght);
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
                    if(view.getX()>=(wwidth-imgwidth) && view.getY()>=(whieght-imghieght))
                    {
                    	//bottom right
                    	view.setTranslationX(wwidth-imgwidth);
                        view.setTranslationY(whieght-imghieght);
                    }
                    else
                    if(view.getX()>=(wwidth-imgwidth) )
                    {
                    	//right
                    	view.setTranslationX(wwidth-imgwidth);
                    }
                    else
                    if(view.getY()>=(whieght-imghieght))
                    {
                    	//bottom
                    	view.setTranslationY(whieght-imghieght);
                    }
                    }
                    
                    break;
            }
		// Returning true keeps the rest of the gesture coming to this listener.
		return true;
	}
	
	
}
