/*
 * Lets the user type a text, pick one of the bundled fonts and a color, and renders that text into
 * a transparent bitmap sized to fit it. Button clicks in onClick drive the screen's state: adding
 * text enables the other controls and hides the input panel, deleting resets everything, and Apply
 * hands the last rendered bitmap to Utilsx.txtimage before finishing with RESULT_OK. The font
 * spinner and the color picker re-render through textAsBitmap using the shared fields textString,
 * lastfont, lastcolor and lastfontsize, and every render also replaces txtImages. An interstitial
 * ad is requested on creation and shown on Apply only if it has loaded.
 */
package image.video.watermark;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class TextEditor extends Activity implements View.OnClickListener{
	
	ImageView btnAddText,btnEditText,btnDeleteText,btnSetColor,btnApply;
	Spinner drpFont;
	EditText edtText;
	
	
	ImageView img;
	
	LinearLayout panel;
	
	InterstitialAd mInterstitialAd;
	
	TextView txt;
    
    /**
     * These are spinner labels only; the typeface for position N is loaded from the asset
     * "font/N.ttf", and position 0 uses the default typeface.
     */
    String font[]={"default", "chiller", "curlz", "forte", "gigi" ,"harington" ,"myriad"};
    
    /**
     * Holds whatever textAsBitmap produced last, set as a side effect of each render, so Apply
     * publishes the most recent font or color change.
     */
    Bitmap txtImages=null;
    String textString=null;
    int lastcolor = Color.WHITE;
    /**
     * Either "default" or the selected spinner position as a string, which textAsBitmap turns into
     * an asset path, e.g. "2" becomes "font/2.ttf".
     */
    String lastfont="default";
    int lastfontsize=150;
    
    /**
     * Stays false until the first selection callback, which the spinner fires when the adapter is
     * attached, so that initial callback does not re-render.
     */
    boolean fontPickerReady=false;
   boolean flllg = false;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_text_editor);
		
		// The ad is requested at creation so it has time to load before Apply, which shows it only
		// if loading has finished.
		mInterstitialAd = new InterstitialAd(this);
		mInterstitialAd.setAdUnitId(getString(R.string.full_ad_unit_id));
		AdRequest adRequest= new AdRequest.Builder().build();
		mInterstitialAd.loadAd(adRequest);
		
		initialize();
		setAdaptor();
	}
	
	private void setAdaptor() {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
	            android.R.layout.simple_dropdown_item_1line, font  ) {

	         @SuppressLint("NewApi") @TargetApi(Build.VERSION_CODES.HONEYCOMB)
	         @Override
	         public View getView(int position, View convertView, ViewGroup parent) {
	             View v = super.getView(position, convertView, parent);
	             ((TextView) v).setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
	             ((TextView) v).setTextColor(Color.WHITE);
	             ((TextView) v).setTextSize(20);
	             Typeface tsf=null;
	             if(position!=0)
	             {
	             tsf= Typeface.createFromAsset(getAssets(), "font/"+position+".ttf");
	             ((TextView) v).setTypeface(tsf);
	             }
	             // The closed spinner's own item view is hidden, so the font samples appear only
	             // in the drop-down list.
	             v.setVisibility(View.GONE);
	             return v;

	         }

	         @SuppressLint("ResourceAsColor") @Override
	         public View getDropDownView(int position, View convertView, ViewGroup parent) {
	             View v = super.getDropDownView(position, convertView, parent);
	             v.setBackgroundResource(R.drawable.drop_bg);
	             ((TextView) v).setTextSize(25);
	             ((TextView) v).setTextColor(Color.BLACK);
	             ((TextView) v).setGravity(Gravity.CENTER);
	            Typeface tsf=null;
	            if(position!=0)
	            {
	            tsf= Typeface.createFromAsset(getAssets(), "font/"+position+".ttf");
	            ((TextView) v).setTypeface(tsf);
	            }
	             return v;
	         }

	              };
	     drpFont.setAdapter(adapter);
	}
	
	private void initialize() {
		img=(ImageView)findViewById(R.id.imgText);
		panel=(LinearLayout)findViewById(R.id.panel);
		btnAddText=(ImageView)findViewById(R.id.btnAddText);
		btnEditText=(ImageView)findViewById(R.id.btnEdit);
		btnDeleteText=(ImageView)findViewById(R.id.btndelete);
		
		btnSetColor=(ImageView)findViewById(R.id.btnsetColor);
		btnApply=(ImageView)findViewById(R.id.btnApply);
		
		drpFont=(Spinner)findViewById(R.id.drpfont);
		edtText=(EditText)findViewById(R.id.edtText);
		
		btnAddText.setOnClickListener(this);
		btnEditText.setOnClickListener(this);
		btnDeleteText.setOnClickListener(this);
		btnSetColor.setOnClickListener(this);
		btnApply.setOnClickListener(this);
		
		// These calls must come after setOnClickListener, because setting a listener makes a view
		// clickable again; font, color, apply and delete stay disabled until text is added.
		drpFont.setClickable(false);
		btnApply.setClickable(false);
		btnDeleteText.setClickable(false);
		
		drpFont.setClickable(false);
		btnSetColor.setClickable(false);
		drpFont.setOnItemSelectedListener(itemSelectedListener);
	}
	
	// Selection listener of the font picker
    private AdapterView.OnItemSelectedListener itemSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position,
                long id) {
        	// Re-renders only when text exists; the first invocation skips this block and only
        	// arms the flag below.
        	if(fontPickerReady==true){
    		lastfont=""+position;
    		if(position==0)
    			lastfont="default";
    		if(textString!=null)
            img.setImageBitmap(textAsBitmap(textString,lastfontsize,lastcolor,true,lastfont));
        	}
        	
        	fontPickerReady=true;
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };
	
	public  Bitmap drawTextToBitmap(Context gContext, int gResId,
	           String gText) {
	        Resources resources = gContext.getResources();
	        // Text size is 14 density-independent pixels, e.g. 28 px at density 2.0.
	        float scale = resources.getDisplayMetrics().density;
	        Bitmap bitmap = BitmapFactory.decodeResource(resources, gResId);

	        Bitmap.Config bitmapConfig = bitmap.getConfig();
	    
	        if (bitmapConfig == null) {
	            bitmapConfig = Bitmap.Config.ARGB_8888;
	        }
	    
	        // Decoded resources may be immutable, and a Canvas needs a mutable bitmap, so the text
	        // is drawn on a mutable copy.
	        bitmap = bitmap.copy(bitmapConfig, true);

	        Canvas canvas = new Canvas(bitmap);
           
	        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	        paint.setColor(Color.rgb(61, 61, 61));
	        paint.setTextSize((int) (14 * scale));
	        paint.setShadowLayer(1f, 0f, 1f, Color.WHITE);

	        // draw text to the Canvas center
	        Rect bounds = new Rect();
	        paint.getTextBounds(gText, 0, gText.length(), bounds);
	        // Centers the text bounds: for a 200x100 bitmap and 80x20 bounds, x = 60 and the
	        // baseline y = (100 + 20) / 2 = 60.
	        int x = (bitmap.getWidth() - bounds.width()) / 2;
	        int y = (bitmap.getHeight() + bounds.height()) / 2;

	        canvas.drawText(gText, x, y, paint);

	        return bitmap;
	    }

	@SuppressLint("ShowToast")
	@Override
	public void onClick(View v) {
		if (v==btnApply) {
			// The bitmap is passed through a static field rather than the result Intent; it is
			// null if no text has been rendered yet.
			Utilsx.txtimage=txtImages;
			setResult(RESULT_OK);
			if(mInterstitialAd.isLoaded()) {
				mInterstitialAd.show();
			}
			finish();
		}
		else if(v==btnAddText)
		{
			// Empty input shows a toast and leaves the controls disabled; any non-empty string,
			// even only spaces, is rendered.
			if(edtText.getText().toString()!=null && !(edtText.getText().toString().equals("")))
			{
			btnSetColor.setClickable(true);
			btnApply.setClickable(true);
			drpFont.setClickable(true);
			btnDeleteText.setClickable(true);	
			btnAddText.setClickable(true);	
			img.setVisibility(View.VISIBLE);
			textString=edtText.getText().toString();
			img.setImageBitmap(textAsBitmap(textString,lastfontsize,lastcolor,true,lastfont));
	
            panel.setVisibility(View.GONE);
            // Hides the soft keyboard that was open for the panel that has just been hidden.
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        	imm.hideSoftInputFromWindow(edtText.getWindowToken(), 0);
			}
			else
			{
				Toast.makeText(getApplicationContext(), "Please Enter Text!", Toast.LENGTH_LONG).show();
			}
		}
		else if(v==btnEditText)
		{
		
			
			// With no text yet the field is cleared; otherwise the current field content becomes
			// textString and the panel is reopened for editing.
			if(textString==null)
			{
				edtText.setText("");
			}
			else
			{
				textString=edtText.getText().toString();
				edtText.setText(textString);
			}
			 panel.setVisibility(View.VISIBLE);
		}
		else if(v==btnDeleteText)
		{
			
			img.setImageBitmap(null);
			
			// textString is cleared before setSelection(0) below, so if that selection triggers
			// the font listener it finds no text and does not render.
			textString=null;
		
			 panel.setVisibility(View.VISIBLE);
			lastfont="default";
			drpFont.setSelection(0);
			btnDeleteText.setClickable(false);
			btnSetColor.setClickable(false);
			btnApply.setClickable(false);
		    drpFont.setClickable(false);
		    btnEditText.setClickable(false);
		    edtText.setText("");
		    img.setVisibility(View.VISIBLE);
		}
		else if (v==btnSetColor) {
			
			// The dialog opens on a fixed initial color rather than lastcolor; on selection the
			// text is re-rendered first, and only then is the color kept for later font changes.
			HSVColorPickerDialog cpd = new HSVColorPickerDialog( this, 0xFF4488CC, new HSVColorPickerDialog.OnColorSelectedListener() {
	            
				                    @Override
				                    public void colorSelected(Integer color) 
				                    {
				                            img.setImageBitmap(textAsBitmap(textString,lastfontsize,color,true,lastfont));
				                            lastcolor= color;
				                    }

			                } );
			cpd.setTitle("Pick a color");
	        cpd.show();
		}

	}
	
	/**
	 * Draws the text on one line on a transparent ARGB_8888 bitmap just wide and tall enough for
	 * it; flg gates loading a typeface, where any fontname other than null or "default" maps to
	 * the asset "font/<name>.ttf". The result is also stored in txtImages.
	 */
	public Bitmap textAsBitmap(String text, float textSize,int textColor,boolean flg,String fontname) {
       
	    Paint paint = new Paint();
		paint.setTextSize(textSize);
	    paint.setColor(textColor);
	    paint.setTextAlign(Paint.Align.LEFT);
	    if(flg==true)
	    {
	    	Typeface tsf=null;
	    		if(fontname!=null)
	    		if(!(fontname.equals("default")) )
	    		{
	    		tsf= Typeface.createFromAsset(getAssets(), "font/"+fontname+".ttf");
	    		paint.setTypeface(tsf);
	    		}
	    }
	    // The baseline sits one ascent below the top so glyphs start at y = 0; e.g. ascent -140
	    // and descent 37 give baseline 140, height 177 and a 175-pixel-high bitmap after
	    // subtracting 2.
	    float baseline = (int) -paint.ascent(); // ascent() is negative
	    // A measured width of 612.4 becomes 613; empty text still yields a width of 1.
	    int width = (int) (paint.measureText(text) + 1.0);
	    int height = (int) (baseline + paint.descent() + 0.0f);
	    Bitmap image1 = Bitmap.createBitmap(width, height-2, Bitmap.Config.ARGB_8888);
	    image1=makeTransparent(image1,0);
	    Canvas canvas = new Canvas(image1);
	    canvas.drawText(text, 0, baseline, paint);
	 
	 
	    txtImages=image1;
	    return image1;
		}
	
	/**
	 * Copies src onto a new transparent ARGB_8888 bitmap of the same size, drawing it with the
	 * given alpha; with value 0, as textAsBitmap passes, nothing of src shows and a blank
	 * transparent canvas results.
	 */
	public Bitmap makeTransparent(Bitmap src, int value) {
	    int width =  src.getWidth();
	    int height = src.getHeight();
	    Bitmap transBitmap = Bitmap.createBitmap(width , height, Bitmap.Config.ARGB_8888);
	 
	    Canvas canvas = new Canvas(transBitmap);
	    canvas.drawARGB(0, 0, 0, 0);
	    // config paint
	    final Paint paint = new Paint();
	    paint.setAlpha(value);
	    canvas.drawBitmap(src, 0, 0, paint);
	 
	    return transBitmap;
	}

	@Override
	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}
	
}
