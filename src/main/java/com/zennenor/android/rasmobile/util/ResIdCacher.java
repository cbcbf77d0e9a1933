/*
 * Holds two internal platform resource ids, which are looked up by reflection when the class loads
 * and handed out by name. getResId matches the name against the two known constants and repeats
 * the lookup if the stored value is still NOT_CACHED. It then returns the stored id. Any other
 * name yields NOT_CACHED.
 */
package com.zennenor.android.rasmobile.util;

public class ResIdCacher 
{
	private static final String TAG = "ResIdCacher";
    private static final boolean DEBUG_LOG = false;
    
    /**
     * Equals the -1 that ReflectionUtil returns on failure, so a failed lookup stays marked as not
     * cached and is tried again on the next request for that name.
     */
    public static final int NOT_CACHED = -1;
    
    private static int mDivider_Horizontal_Dark_Opaque = NOT_CACHED;
    public static final String DIVIDER_HORIZONTAL_DARK_OPAQUE = "divider_horizontal_dark_opaque";
    
    private static int mTheme_textColorPrimaryDisableOnly = NOT_CACHED;
    public static final String THEME_TEXTCOLORPRIMARYDISABLEONLY = "Theme_textColorPrimaryDisableOnly";
    
    static
    {
    	mDivider_Horizontal_Dark_Opaque = ReflectionUtil.getResourceId(	ReflectionUtil.DRAWABLE,
    																	DIVIDER_HORIZONTAL_DARK_OPAQUE	);
    	
    	mTheme_textColorPrimaryDisableOnly = ReflectionUtil.getResourceId( 	ReflectionUtil.STYLEABLE,
    																		THEME_TEXTCOLORPRIMARYDISABLEONLY	);
    }
    
    public static int getResId(String resName)
    {
    	int retVal = NOT_CACHED;
    	
    	// resName must not be null, because equals is called on it.
    	if(resName.equals(DIVIDER_HORIZONTAL_DARK_OPAQUE)) {
    		if(mDivider_Horizontal_Dark_Opaque == NOT_CACHED) {
    			mDivider_Horizontal_Dark_Opaque = ReflectionUtil.getResourceId( ReflectionUtil.DRAWABLE, 
    																			resName	);
    		}
    		retVal = mDivider_Horizontal_Dark_Opaque;
    	}
    	else if(resName.equals(THEME_TEXTCOLORPRIMARYDISABLEONLY)) {
    		if(mTheme_textColorPrimaryDisableOnly == NOT_CACHED) {
    			mTheme_textColorPrimaryDisableOnly = ReflectionUtil.getResourceId( 	ReflectionUtil.STYLEABLE,
    																				resName	);
    		}
    		retVal = mTheme_textColorPrimaryDisableOnly;
    	}
    	
    	return retVal;
    }
}
