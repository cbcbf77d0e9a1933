/*
 * Keeps an ordered list of SiteInfo objects and optionally a BaseAdapter that shows them. Each
 * change (add, edit, delete) calls notifyDataSetChanged so the adapter reflects the list. toXML
 * wraps each site's fragment in a SITELIST root, and SiteListXMLHandler rebuilds a list by calling
 * add once per parsed site.
 */
package com.zennenor.android.rasmobile;

import android.widget.BaseAdapter;

import java.util.ArrayList;

public class SiteList
{
    static private final String  TAG = "SiteList";
    static private final boolean DEBUG_LOG = false;
    
    /**
     * List order gives the positions used by get, edit and delete and shown by the adapter.
     */
    ArrayList<SiteInfo> mSites = new ArrayList<SiteInfo>();
    
    BaseAdapter mAdapter = null;
    
    public SiteList()
    {
        
    }
    
    /**
     * Refreshes the new adapter right away so it shows the current contents.
     */
    public void setAdapter( BaseAdapter adapter )
    {
        this.mAdapter = adapter;
        reload();
    }
    
    public void add( SiteInfo site )
    {
        mSites.add( site );
        // Notify Change
        if( this.mAdapter != null )
            this.mAdapter.notifyDataSetChanged();
    }
    
    /**
     * Copies si into the stored object instead of replacing it, so any other reference to that
     * entry sees the new values. A bad index throws IndexOutOfBoundsException from ArrayList.
     */
    public void edit( int location, SiteInfo si )
    {
        mSites.get( location ).set( si );
        
        // Notify Change
        if( this.mAdapter != null )
            this.mAdapter.notifyDataSetChanged();
    }
    
    public void delete( int location )
    {
        // ArrayList.remove(int) shifts later entries down one position, so indexes held from
        // before the call point one entry further along.
        mSites.remove( location );
        
        // Notify Change
        if( this.mAdapter != null )
            this.mAdapter.notifyDataSetChanged();
    }
    
    public int size() { return( this.mSites.size() ); }
    public SiteInfo get( int location ) { return( mSites.get( location ) ); }
    
    public String toXML()
    {
        StringBuffer sb = new StringBuffer();
        
        sb.append( "<?xml version=\"1.0\"?>\n" );
        // This VERSION attribute is fixed at 1.0 and separate from the version number in the
        // settings file.
        sb.append( "<SITELIST VERSION=\"1.0\">\n\n" );
        for( int i=0; i<mSites.size(); i++ )
        {
            SiteInfo si = mSites.get( i );
            sb.append( si.toXML() );
            sb.append( "\n" );
        }
        sb.append( "</SITELIST>" );
        
        return( sb.toString() );
    }
    
    public void fromXML( String xmlString )
    {
        // Use SiteListXMLHandler
    }
    
    /**
     * Only tells the adapter to redraw; the list contents do not change.
     */
    public void reload()
    {
        if( this.mAdapter != null )
            this.mAdapter.notifyDataSetChanged();
    }
}
