/*
 * Holds the DVRNS address and port, a code page number and a version number, and tells one
 * registered listener after changes. Each setter has a one-argument form that notifies and a
 * two-argument form whose flag can suppress the notice. setDvrns uses the silent forms so that two
 * fields change with a single notice. toXML writes the values out as an XML document, and
 * SettingsXMLHandler fills an instance through the same setters while parsing such a document.
 */
package com.zennenor.android.rasmobile;

public class Settings
{
    private static final String  TAG = "Settings";
    private static final boolean DEBUG_LOG = false;
    
    /**
     * toXML writes this constant, not mVersion, so an instance read at version 100 and saved again
     * is written as 101.
     */
    public static final int LATEST_VERSION = 101;
    
    // Settings values
    private int    mVersion;
    /**
     * Null until set, and string concatenation in toXML then writes the text "null" into
     * DVRNS_ADDRESS.
     */
    private String mDvrnsAddress;
    private int    mDvrnsPort;
    /**
     * Comes either from a CODEPAGE element or, on the version 100 upgrade in SettingsXMLHandler,
     * from the language and country codes.
     */
    private int    mCodepage;
    
    // Callback
    private OnSettingsChangeListener mOnSettingsChangeListener;
    
    public Settings()
    {
    }
    
    public int getVersion()        { return( mVersion ); }
    public String getDvrnsAddress(){ return( mDvrnsAddress ); }
    public int getDvrnsPort()      { return( mDvrnsPort ); }
    public int getCodepage()       { return( mCodepage ); }
    
    public void setVersion( int version )
    {
        setVersion( version, true );
    }
    /**
     * Stores the value, then calls the listener synchronously on the caller's thread when the flag
     * is true and a listener is set; it fires even when the new value equals the old one.
     */
    public void setVersion( int version, boolean shouldNotifyChange )
    {
        this.mVersion = version;
        if( shouldNotifyChange && mOnSettingsChangeListener != null )
            mOnSettingsChangeListener.onSettingsChange();
    }

    public void setDvrnsAddress( String dvrnsAddress )
    {
        setDvrnsAddress( dvrnsAddress, true );
    }
    public void setDvrnsAddress( String dvrnsAddress, boolean shouldNotifyChange)
    {
        this.mDvrnsAddress = dvrnsAddress;
        if( shouldNotifyChange && mOnSettingsChangeListener != null )
            mOnSettingsChangeListener.onSettingsChange();
    }
    
    public void setDvrnsPort( int dvrnsPort )
    {
        setDvrnsPort( dvrnsPort, true );
    }
    public void setDvrnsPort( int dvrnsPort, boolean shouldNotifyChange )
    {
        this.mDvrnsPort= dvrnsPort;
        if( shouldNotifyChange && mOnSettingsChangeListener != null )
            mOnSettingsChangeListener.onSettingsChange();
    }
    
    public void setCodepage( int codepage )
    {
        setCodepage( codepage, true );

    }
    public void setCodepage( int codepage, boolean shoultNotifyChange )
    {
        this.mCodepage = codepage;
        if( shoultNotifyChange && mOnSettingsChangeListener != null )
            mOnSettingsChangeListener.onSettingsChange();
    }
    
    /**
     * Passing false to both setters makes the listener fire once after both fields hold their new
     * values, instead of twice with a half-updated pair in between.
     */
    public void setDvrns( String dvrnsAddress, int dvrnsPort )
    {
        setDvrnsAddress( dvrnsAddress, false );
        setDvrnsPort( dvrnsPort, false );
        if( mOnSettingsChangeListener != null )
            mOnSettingsChangeListener.onSettingsChange();
    }
    
    /**
     * The LOCALE block carries only CODEPAGE; no country or language code is written.
     */
    public String toXML()
    {
        StringBuffer sb = new StringBuffer();
        sb.append( "<?xml version=\"1.0\"?>\n" );
        sb.append( "<SETTINGS>" );
        sb.append( "\n<VERSION>" + Integer.toString( Settings.LATEST_VERSION ) + "</VERSION>\n" );
        // DVRNS
        sb.append( "\n<DVRNS>\n" );
        sb.append( "\t<DVRNS_ADDRESS>" + mDvrnsAddress + "</DVRNS_ADDRESS>\n" );
        sb.append( "\t<DVRNS_PORT>" + Integer.toString( mDvrnsPort ) + "</DVRNS_PORT>\n" );
        sb.append( "\n</DVRNS>\n" );
        
        // Locale
        sb.append( "\n<LOCALE>\n" );
        sb.append( "\t<CODEPAGE>" + mCodepage + "</CODEPAGE>\n" );
        sb.append( "\n</LOCALE>\n" );
        
        sb.append( "</SETTINGS>" );
        
        return( sb.toString() );
    }
    
    public void fromXML( String xmlString )
    {
        // Use SettingsXMLHandler
    }
    
    /**
     * Holds a single listener, so a new call replaces the previous one, and passing null turns
     * notifications off.
     */
    public void setOnSettingsChangeListener( OnSettingsChangeListener l )
    {
        this.mOnSettingsChangeListener = l;
    }
    
    /**
     * The callback has no arguments, so a listener must read the getters to learn what changed.
     */
    public interface OnSettingsChangeListener
    {
        public void onSettingsChange();
    }
}
