/*
 * Lists the bundled font files and loads each one from assets/fonts once, when the enum is first
 * touched, so getTypeface hands back the same Typeface each time.
 */
package com.zalribex.guia900.enumeration;

import android.graphics.Typeface;

import com.zalribex.guia900.application.ZalriBexApplication;

public enum Font
{
	OPEN_SANS_COND_BOLD ("OpenSans-CondBold.ttf"),
	
	OPEN_SANS_LIGHT ("OpenSans-Light.ttf"),
	
	OPEN_SANS_REGULAR ("OpenSans-Regular.ttf"),
	
	SOURCE_SANS_PRO_EXTRA_LIGHT ("SourceSansPro-ExtraLight.otf"),
	
	MYRIAD_PRO ("MyriadPro-Regular.otf");
	
    
    
    private Typeface typeface = null;
    
    
    
    /**
     * Runs during enum initialisation, so ZalriBexApplication's context must already exist before
     * any Font constant is used.
     */
    Font (String name)
    {
        typeface = Typeface.createFromAsset( ZalriBexApplication.getContext().getAssets(), "fonts/" + name );
    }
    
    
    
    public Typeface getTypeface ()
    {
    	return typeface;
    }
}
