/*
 * Builds SiteInfo objects from a site list XML document as SAX events arrive and adds each one to
 * a SiteList when its SITEINFO element closes. startElement creates the SiteInfo or records which
 * field is open. characters appends text pieces for the name, user id and address, decrypts the
 * password, and parses the DVRNS flag and port. setSiteList must be called before parsing.
 * Password decryption reads the site name already parsed, so NAME has to come before PASSWORD in
 * the file, as SiteInfo.toXML writes it.
 */
package com.zennenor.android.rasmobile;

import com.zennenor.android.rasmobile.AppInfo;
import com.zennenor.android.rasmobile.util.Crypto;
import com.zennenor.android.rasmobile.util.StringManager;
import com.revo.android.revomobile.R;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SiteListXMLHandler extends DefaultHandler
{
    private static final String TAG = "SiteListXMLHandler";
    private static final boolean DEBUG_LOG = false;
    
    // Instance References
    private SiteList mSiteList = null;
    
    // XML Parsing Helpers
    private String currentElement = null;
    private String currentValue   = null;
    /**
     * The site being built; it is null between SITEINFO elements, so field text outside a SITEINFO
     * throws a NullPointerException.
     */
    private SiteInfo si = null;
    
    // Helpers
    private String getString( int resID )
    {
        return StringManager.getString( resID );
    }
    
    // Constructor
    public SiteListXMLHandler()
    {
        super();
    }
    
    public SiteList getSiteList()
    {
        return( mSiteList );
    }
    
    public void setSiteList( SiteList siteList )
    {
        this.mSiteList = siteList;
    }
    
    @Override
    public void startElement( String uri, String localName, String qName, Attributes attributes ) throws SAXException
    {
        super.startElement( uri, localName, qName, attributes );
        
        if( localName.equalsIgnoreCase( getString( R.string.XML_ELEMENT_SITEINFO ) ) )
        {
            // A fresh SiteInfo supplies the defaults, such as port 8016, for any element missing
            // from the entry.
            si = new SiteInfo();
        }
        else if( localName.equalsIgnoreCase( getString( R.string.XML_ELEMENT_NAME ) ) )
        {
            currentElement = getString( R.string.XML_ELEMENT_NAME );
        }
        else if( localName.equalsIgnoreCase( getString( R.string.XML_ELEMENT_ADDRESS ) ) )
        {
            currentElement = getString( R.string.XML_ELEMENT_ADDRESS );
        }
        else if( localName.equalsIgnoreCase( getString( R.string.XML_ELEMENT_USERID ) ) )
        {
            currentElement = getString( R.string.XML_ELEMENT_USERID );
        }
        else if( localName.equalsIgnoreCase( getString( R.string.XML_ELEMENT_PASSWORD ) ) )
        {
            currentElement = getString( R.string.XML_ELEMENT_PASSWORD );
        }
        else if( localName.equalsIgnoreCase( getString( R.string.XML_ELEMENT_USEDVRNS ) ) )
        {
            currentElement = getString( R.string.XML_ELEMENT_USEDVRNS );
        }
        else if( localName.equalsIgnoreCase( getString( R.string.XML_ELEMENT_PORT ) ) )
        {
            currentElement = getString( R.string.XML_ELEMENT_PORT );
        }
    }
    
    @Override
    public void endElement( String uri, String localName, String qName ) throws SAXException
    {
        super.endElement( uri, localName, qName );
        
        if( localName.equalsIgnoreCase( getString( R.string.XML_ELEMENT_SITEINFO ) ) )
        {
            // Each add notifies the adapter, so it refreshes once per site while parsing.
            mSiteList.add( si );
            si = null;
        }
    }
    
    @Override
    public void characters( char[] ch, int start, int length ) throws SAXException
    {
        // A text can come in several pieces, e.g. split at an escaped "&amp;". The name, user id
        // and address append each piece to the SiteInfo's empty default.
        String value = new String( ch, start, length );
        if( value.trim().equals("") )
            return;

        if( currentElement.equalsIgnoreCase( getString( R.string.XML_ELEMENT_NAME) ) )
        {
            si.setSiteName( si.getSiteName() + value );
        }
        else if( currentElement.equalsIgnoreCase( getString( R.string.XML_ELEMENT_USERID) ) )
        {
            si.setUserId( si.getUserId() + value );
        }
        else if( currentElement.equalsIgnoreCase( getString( R.string.XML_ELEMENT_PASSWORD) ) )
        {
            // Unlike the text fields, each piece is decrypted on its own and replaces the previous
            // result.
            si.setPassword( decryptPassword( value ) );
        }
        else if( currentElement.equalsIgnoreCase( getString( R.string.XML_ELEMENT_ADDRESS) ) )
        {
            si.setAddress( si.getAddress() + value );
        }
        else if( currentElement.equalsIgnoreCase( getString( R.string.XML_ELEMENT_USEDVRNS) ) )
        {
        	// Only the exact text "0" gives false; "1", "true" or any other non-blank text gives
        	// true.
        	boolean isZero = value.contentEquals( "0" );
        	if( isZero )
        		si.setUseDvrns( false );
        	else
                si.setUseDvrns( true );
        }
        else if( currentElement.equalsIgnoreCase( getString( R.string.XML_ELEMENT_PORT) ) )
        {
            // A non-numeric port makes Integer.valueOf throw NumberFormatException, which ends the
            // whole parse.
            int portNumber = Integer.valueOf( value );
            si.setPort( portNumber );
        }
    }
    
    /**
     * Example: decrypted text "Homeabc" with site name "Home" gives "abc", and decrypted text
     * without the name prefix is returned whole. If Crypto throws, the input is returned
     * unchanged, which reads back a plain password that encryptPassword wrote after its own
     * failure.
     */
    private String decryptPassword( String encryptedPW )
    {
        String pw = encryptedPW;
        
        try{
            String dp = Crypto.decrypt( AppInfo.getPackageName(), encryptedPW );
            // Strip the site name prefix added on encryption
            boolean isSalted = dp.startsWith( si.getSiteName() );
            if( isSalted )
                pw = dp.substring( si.getSiteName().length() );
            else
                pw = dp;
        }
        catch( Exception e )
        {
            pw = encryptedPW;
        }
        
        return( pw );
    }
}
