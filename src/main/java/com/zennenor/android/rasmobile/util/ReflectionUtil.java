/*
 * Reads integer resource ids from the platform's internal R classes by reflection, returning -1
 * when the class or field cannot be read.
 */
package com.zennenor.android.rasmobile.util;

public class ReflectionUtil 
{
	private static final String TAG = "ReflectionUtil";
    private static final boolean DEBUG_LOG = false;
    
    /**
     * Binary names of nested R classes, where the $ separator is the form Class.forName expects
     * for inner classes.
     */
    public static final String ID = "com.android.internal.R$id";
    public static final String STRING = "com.android.internal.R$string";
    public static final String STYLEABLE = "com.android.internal.R$styleable";
    public static final String DRAWABLE = "com.android.internal.R$drawable";
    
    public static int getResourceId(String rClass, String rId)
    {
    	int resId = -1;
    	try {
	        final Class<?> klass = Class.forName(rClass);
	        final java.lang.reflect.Field field = klass.getField(rId);
	        // The field is static, so get takes null. Any exception leaves -1.
	        resId = (Integer) field.get(null);
    	}
    	catch(Exception e) {
    		
    	}
        return resId;
    }
}
