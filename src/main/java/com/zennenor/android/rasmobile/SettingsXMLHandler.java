/*
 * Fills a Settings object from a settings XML document as a SAX parser pushes events into it.
 * startElement records which known element is open in currentElement, matching names
 * case-insensitively against string resources. characters then converts the element's text and
 * calls the Settings setters, each of which notifies that object's listener. endElement on the
 * root runs the version 100 upgrade using country and language codes that are kept only here.
 * setSettings must be called before parsing; otherwise the first setter call throws a
 * NullPointerException.
 */
package com.zennenor.android.rasmobile;

import com.zennenor.android.rasmobile.util.CodePageHelper;
import com.zennenor.android.rasmobile.util.StringManager;
import com.revo.android.revomobile.R;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SettingsXMLHandler extends DefaultHandler
{
    private static final String TAG = "SettingsXMLHandler";
    private static final boolean DEBUG_LOG = false;
    
    // Instance References
    private Settings mSettings = null;
    
    // XML Parsing Helpers
    private String currentElement = null;
    private String currentValue   = null;
    
    /**
     * Default to empty strings, and those are what CodePageHelper receives when the file has no
     * COUNTRY_CODE or LANGUAGE_CODE element.
     */
    private String countryCode = "";
    private String languageCode= "";
    
    // Helpers
    private String getString( int resID )
    {
        // Element names are looked up through StringManager on every comparison, so matching
        // follows the resource values, not literals in this class.
        return StringManager.getString( resID );
    }
    
    // Constructor
    public SettingsXMLHandler()
    {
        super();
    }
    
    public Settings getSettings()
    {
        return( mSettings );
    }
    
    /**
     * The handler writes into this object in place, so getSettings returns the same instance the
     * caller passed.
     */
    public void setSettings( Settings settings )
    {
        this.mSettings = settings;
    }
    
    @Override
    public void startElement( String uri, String localName, String qName, Attributes attributes ) throws SAXException
    {
        super.startElement( uri, localName, qName, attributes );
        
        // The root changes nothing, and the DVRNS and LOCALE containers set currentElement
        // although characters has no branch for them. currentElement is never cleared at an end
        // tag, so non-blank text after a closing tag goes to the last opened element.
        if( localName.equalsIgnoreCase( getString( R.string.XML_ELEMENT_SETTINGS ) ) )
        {
            // Nothing to do
        }
        else if( localName.equalsIgnoreCase( getString( R.string.XML_ELEMENT_VERSION ) ) )
        {
            currentElement = getString( R.string.XML_ELEMENT_VERSION );
        }
        else if( localName.equalsIgnoreCase( getString( R.string.XML_ELEMENT_DVRNS ) ) )
        {
            currentElement = getString( R.string.XML_ELEMENT_DVRNS );
        }
        else if( localName.equalsIgnoreCase( getString( R.string.XML_ELEMENT_DVRNS_ADDRESS ) ) )
        {
            currentElement = getString( R.string.XML_ELEMENT_DVRNS_ADDRESS );
        }
        else if( localName.equalsIgnoreCase( getString( R.string.XML_ELEMENT_DVRNS_PORT )) )
        {
            currentElement = getString( R.string.XML_ELEMENT_DVRNS_PORT );
        }
        else if( localName.equalsIgnoreCase( getString( R.string.XML_ELEMENT_LOCALE ) ) )
        {
            currentElement = getString( R.string.XML_ELEMENT_LOCALE );
        }
        else if( localName.equalsIgnoreCase( getString( R.string.XML_ELEMENT_COUNTRY_CODE )) )
        {
            currentElement = getString( R.string.XML_ELEMENT_COUNTRY_CODE );
        }
        else if( localName.equalsIgnoreCase( getString( R.string.XML_ELEMENT_LANGUAGE_CODE )) )
        {
            currentElement = getString( R.string.XML_ELEMENT_LANGUAGE_CODE );
        }
        else if( localName.equalsIgnoreCase( getString( R.string.XML_ELEMENT_CODEPAGE ) ) )
        {
            currentElement = getString( R.string.XML_ELEMENT_CODEPAGE );
        }
    }
    
    @Override
    public void endElement( String uri, String localName, String qName ) throws SAXException
    {
        super.endElement( uri, localName, qName );
        // End of XML file
        if( localName.equalsIgnoreCase( getString( R.string.XML_ELEMENT_SETTINGS ) ) )
        {
            // Upgrade settings version 100 to 101 : derive the codepage from the locale codes
            if( mSettings.getVersion() == 100 )
            {
                int cp = CodePageHelper.codePageFor( languageCode, countryCode ).value();
                mSettings.setCodepage( cp );
                mSettings.setVersion( 101 );
            }
        }
    }
    
    @Override
    public void characters( char[] ch, int start, int length ) throws SAXException
    {
        String value = new String( ch, start, length );
        // Skips the whitespace-only text between tags, such as the newlines and tabs toXML writes.
        if( value.trim().equals("") )
            return;

        if( currentElement.equalsIgnoreCase( getString( R.string.XML_ELEMENT_VERSION) ) )
        {
            // Integer.valueOf throws NumberFormatException on non-numeric text or text with
            // surrounding spaces, which ends the parse. Every text piece is handled separately,
            // and each piece replaces the value set by the previous one.
            int version = Integer.valueOf( value );
            mSettings.setVersion( version );
        }
        else if( currentElement.equalsIgnoreCase( getString( R.string.XML_ELEMENT_DVRNS_ADDRESS) ) )
        {
            mSettings.setDvrnsAddress( value );
        }
        else if( currentElement.equalsIgnoreCase( getString( R.string.XML_ELEMENT_DVRNS_PORT) ) )
        {
            int portNumber = Integer.valueOf( value );
            mSettings.setDvrnsPort( portNumber );
        }
        else if( currentElement.equalsIgnoreCase( getString( R.string.XML_ELEMENT_COUNTRY_CODE) ) )
        {
            // Buffered until the root closes, because the code page can be derived only once both
            // codes are known.
            this.countryCode = value;
        }
        else if( currentElement.equalsIgnoreCase( getString( R.string.XML_ELEMENT_LANGUAGE_CODE ) ) )
        {
            this.languageCode = value;
        }
        else if( currentElement.equalsIgnoreCase( getString( R.string.XML_ELEMENT_CODEPAGE ) ) )
        {
            int codepage = Integer.valueOf( value );
            mSettings.setCodepage(codepage);
        }
    }
}
