/*
 * Loads three typefaces from assets once, inside a lazily created single instance, and applies
 * fonts to text views. Fonts are chosen either by a style constant, using the cached typefaces, or
 * by an asset path that is walked through a whole view tree.
 */
package com.dalrirel.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class FontHelper {
	private static final String TAG = "FontHelper";
	private Context mContext;
	private static FontHelper mFontHelper;

	private Typeface fontMSJH;
	private Typeface fontARICA;
	private Typeface fontHELVETIVA;

	public static final String FONT_MSJH = "fonts/hwxh.TTF";
    public static final String FONT_ARICA = "fonts/arial.ttf";
    public static final String FONT_HELVETICA =  "fonts/helveticaneueltstd-lt.otf";

    public static final int MSJH = 0;
    public static final String MSJHStr = "MSJH";
    public static final int ARICA = 1;
    public static final String ARICAStr = "ARICA";
	public static final int HELVETICA = 2;
    public static final String HELVETICAStr = "HELVETICA";

	/**
	 * The three typefaces are built once here and reused on every call to applyFont(TextView,
	 * int).
	 */
	private FontHelper(Context context) {
		mContext = context;
		fontMSJH = Typeface.createFromAsset(context.getAssets(), FONT_MSJH);
		fontARICA = Typeface.createFromAsset(context.getAssets(), FONT_ARICA);
		fontHELVETIVA = Typeface.createFromAsset(context.getAssets(), FONT_HELVETICA);

	}

	/**
	 * The context from the first call is kept, and later calls get the same instance whatever
	 * context they pass.
	 */
	public static FontHelper getInstance(Context context) {
		if (mFontHelper == null) {
			mFontHelper = new FontHelper(context);
		}

		return mFontHelper;
	}

    /**
     * Recurses through each ViewGroup child and sets the font on every TextView it reaches; views
     * that are neither are skipped. A new Typeface is created from the asset path for each
     * TextView instead of using the cached ones.
     */
    public void applyFont(Context context, final View root, final String fontName) {
        try {
        	if (root instanceof ViewGroup) {
            	ViewGroup vg = (ViewGroup)root;
            	for (int i = 0; i < vg.getChildCount(); i++)
            		applyFont(context, vg.getChildAt(i), fontName);
            } else if (root instanceof TextView)
                ((TextView)root).setTypeface(Typeface.createFromAsset(context.getAssets(), fontName));
        } catch (Exception e) {
        	// A failure inside one child's call is caught in that call, so the parent loop carries
        	// on with the next child.
        	Log.e(TAG, String.format("Error occured when trying to apply %s font for %s view", fontName, root));
            e.printStackTrace();
        }
    }
   
    /**
     * A null view is ignored.
     */
    public void applyFont(TextView tv, int style) {
    	if(tv == null)
    		return ;
    	
    	switch (style) {
		case MSJH:
			tv.setTypeface(fontMSJH);
			
			break;
		case ARICA:
			tv.setTypeface(fontARICA);
			
			break;
		case HELVETICA:
			tv.setTypeface(fontHELVETIVA);
			
			break;
		// Any style other than the three constants falls back to the MSJH font, the same as style
		// 0.
		default:
	    	tv.setTypeface(fontMSJH);

			break;
		} 
    }
}
