/*
 * Holds one site's connection details: name, user id, password, address, a DVRNS flag and a port.
 * toXML writes them as one SITEINFO fragment that SiteList puts inside its document. Before
 * writing, the password is prefixed with the site name and encrypted, and SiteListXMLHandler
 * reverses both steps on reading.
 */
package com.zennenor.android.rasmobile;

import android.text.TextUtils;

import com.zennenor.android.rasmobile.AppInfo;
import com.zennenor.android.rasmobile.util.Crypto;

public class SiteInfo
{
    private static final String  TAG = "SiteInfo";
    private static final boolean DEBUG_LOG = false;
    
    // Site values
    private String siteName = "";
    private String userId = "";
    private String password = "";
    private String address = "";
    private boolean useDvrns = false;
    /**
     * Port used when the default constructor is used or a parsed entry has no PORT element.
     */
    private int port = 8016;
    
    public SiteInfo() {}
    
    /**
     * Stores the arguments as given with no null checks; the if/else only copies dvrnsVal.
     */
    public SiteInfo( String sn, String uid, String pw, String addr, boolean dvrnsVal, int p )
    {
        this.siteName = sn;
        this.userId = uid;
        this.password = pw;
        this.address = addr;
        if( !dvrnsVal )
            this.useDvrns = false;
        else
            this.useDvrns = true;
        this.port = p;
    }
    
    /**
     * Copies every field from si into this object, so an object already held by a SiteList keeps
     * its identity and position when edited.
     */
    public void set( SiteInfo si )
    {
        this.siteName = si.siteName;
        this.userId = si.userId;
        this.password = si.password;
        this.address = si.address;
        this.useDvrns = si.useDvrns;
        this.port = si.port;
    }
    
    public String getSiteName()  {return(this.siteName);}
    public void setSiteName( String sn )   { this.siteName = sn;}
    public String getUserId() {return(this.userId);}
    public void setUserId( String uid )   { this.userId = uid;}
    public String getPassword() {return(this.password);}
    public void setPassword( String pw )   { this.password = pw;}
    public String getAddress() {return(this.address);}
    public void setAddress( String addr )   { this.address = addr;}
    public boolean getUseDvrns() {return(this.useDvrns);}
    public void setUseDvrns( boolean dvrnsVal )   
    {
        if( !dvrnsVal )
            this.useDvrns = false;
        else
            this.useDvrns = true;
    }
    public int getPort()  {return(this.port);}
    public void setPort( int p )   { this.port = p;}
    
    /**
     * Name, address and user id are escaped, so "&" or "<" in them keep the file well formed.
     */
    public String toXML()
    {
        StringBuffer sb = new StringBuffer();
        sb.append( "<SITEINFO>\n" );
        sb.append( "\t<NAME>" + TextUtils.htmlEncode( this.siteName ) + "</NAME>\n" );
        sb.append( "\t<ADDRESS>" + TextUtils.htmlEncode( this.address ) + "</ADDRESS>\n" );
        sb.append( "\t<USERID>" + TextUtils.htmlEncode( this.userId ) + "</USERID>\n" );
        sb.append( "\t<PASSWORD>" + encryptPassword() + "</PASSWORD>\n" );
        sb.append( "\t<USEDVRNS>" );
        // Written as 0 or 1, and the reader treats only the exact text "0" as false.
        if( !this.useDvrns )
        	sb.append( Integer.toString(0) );
        else
            sb.append( Integer.toString(1) );
        sb.append( "</USEDVRNS>\n" );
        sb.append( "\t<PORT>" + Integer.toString( this.port ) + "</PORT>\n" );
        sb.append( "</SITEINFO>\n" );
        
        return( sb.toString() );
    }
    
    /**
     * Encrypt this object's password, prefixed with the site name, using the app package name as key.
     * @return Encrypted password string. If the process fails, non encrypted password string is returned.
     */
    private String encryptPassword()
    {
        String pw = this.password;
        // Despite its name, this variable holds the text that gets encrypted; the package name is
        // the other argument.
        String key = this.siteName + pw;
        
        try
        {
            pw = Crypto.encrypt( AppInfo.getPackageName(), key );
        }
        catch( Exception e )
        {
            // Fall back to the plain password
        }
        
        return( pw );
    }
}
