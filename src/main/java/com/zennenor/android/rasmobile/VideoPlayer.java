/*
 * Runs the decode-and-display loop for live frames. start launches one low-priority thread that
 * pulls frames from MainApp's frame queue into the shared element. For each frame from a valid
 * camera it fills the decoder parameters, decodes into a native image buffer, converts to a
 * 512x256 image and hands the bytes to the screen layout through post. A failed decode or an
 * invalid camera clears the whole queue, and an empty queue makes the thread sleep 10 ms. stop
 * flips the static flag the loop polls, and shouldReset asks the thread to reset the layout at the
 * top of its next pass.
 */
package com.zennenor.android.rasmobile;

import com.zennenor.android.rasmobile.layout.ScreenLayout;
import com.zennenor.android.sdk.decoder.DecoderParameter;
import com.zennenor.android.sdk.util.ImageUtil;
import com.zennenor.android.sdk.util.PeerMemory;

/**
 * Decodes frames from the app frame queue on a background thread and posts them to the screen
 * layout. The running flag, frame element and decoder parameters are static, so every instance
 * shares them, and each constructor call replaces the last two. The native buffers are each
 * instance's own, freed by its finalize.
 */
public class VideoPlayer
{
    private static final String TAG = "VideoPlayer";
    private static final boolean DEBUG_LOG = false;

    /**
     * 1920 * 1080 * 2 = 4,147,200 bytes, two bytes for each pixel of a 1920x1080 frame.
     */
    private static final int IMAGE_DEC_BUFFER_SIZE = 1920 * 1080 * 2;
    /**
     * 512 * 256 * 3 = 393,216 bytes; this covers both read sizes chosen in the loop, 393,216 and
     * 262,144.
     */
    private static final int IMAGE_CONV_BUFFER_SIZE = 512 * 256 * 3;
    
    // Playing Thread
    private static volatile boolean _isRunning = false;
    // Use buffer and decode parameter reference
    private static FrameDataElement     _element;
    private static DecoderParameter     _decoderParam;
    private long                        _imageBuffer;
    private long                        _convertBuffer;
    
    /**
     * Cleared only by reset, and only once a screen layout exists, so a requested reset repeats on
     * every pass until one appears.
     */
    private boolean _shouldReset = false;
    /**
     * Read once at construction, so a later change in MainApp.canUseGL does not affect this
     * instance.
     */
    private boolean mCanUseGL;

    public VideoPlayer()
    {
        _element = new FrameDataElement();
        _decoderParam = new DecoderParameter();
        // Native memory that the garbage collector does not track; finalize is what frees it.
        _imageBuffer  = PeerMemory.malloc( IMAGE_DEC_BUFFER_SIZE );
        _convertBuffer= PeerMemory.malloc( IMAGE_CONV_BUFFER_SIZE );
        
        this.mCanUseGL = MainApp.canUseGL();
    }

    @Override
    protected void finalize() throws Throwable
    {
        try
        {
            // Zeroing each handle after free means a second run of this code skips the free.
            if( _imageBuffer != 0 )
            {
                PeerMemory.free( _imageBuffer );
                _imageBuffer = 0;
            }
            if( _convertBuffer != 0 )
            {
                PeerMemory.free( _convertBuffer );
                _convertBuffer = 0;
            }
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }
        finally
        {
            super.finalize();
        }
    }

    public void start()
    {
        // One playing thread at a time: the watch screen starts the player on every resume.
        if( VideoPlayer._isRunning )
            return;

        // To Turn on the Playing Thread
        VideoPlayer._isRunning = true;

        Thread playerThread = new Thread()
        {
            public void run()
            {
                // The flag is checked only here, so after stop the thread finishes its current
                // frame, including any post to the screen, before it exits.
                while( VideoPlayer._isRunning )
                {
                    if( _shouldReset )
                        reset();
                    
                    // get fills the shared _element in place and returns false when no frame is
                    // waiting.
                    if( MainApp.getFrameQueue().get( _element ) )
                    {
                        if( isValidCamera( _element._frameInfo._hostcamera ) )
                        {
                            _decoderParam._lpCompData 	= _element.buffer();
                            _decoderParam._lpCompSize 	= _element._frameInfo._szBuffer;
                            // The remainder keeps the id in 0 to 3; for example, host camera 6
                            // gives 2.
                            _decoderParam._camId 		= (byte)(_element._frameInfo._hostcamera % 4);
                            _decoderParam._imgFormat 	= 0;
                            _decoderParam._lpDecompData = _imageBuffer;
                            _decoderParam._imgWidth 	= _element._frameInfo._cxImage;
                            _decoderParam._imgHeight 	= _element._frameInfo._cyImage;
                            _decoderParam._decoderType 	= _element._frameInfo._decoder;
                            _decoderParam._byFrameType 	= _element._frameInfo._frameType;
                            _decoderParam._byField 		= _element._frameInfo._byField;
                            _decoderParam._byVolHeader 	= _element._frameInfo._fvolHeader;
                            // The frame time is saved before decoding and passed on to drawImage
                            // with the image.
                            long fTime = _element._frameInfo._tmTime;
    
                            boolean decodeResult = decode( _decoderParam );

                            // Frames without the display flag are still decoded but are not
                            // converted or drawn.
                            if( decodeResult )
                            {
                                if( _element._frameInfo._fDisplay )
                                {
                                    int d_width = (int) _decoderParam._imgWidth;
                                    int d_height = (int) _decoderParam._imgHeight;
                                    int color_format;
                                    long array_size;
                                    boolean useGL2 = VideoPlayer.this.mCanUseGL;
                                    
                                    // Chooses the format passed to the converter and how many
                                    // bytes are read back: 512 * 192 * 4 = 393,216 with GL, or 512
                                    // * 256 * 2 = 262,144 without.
                                    if( useGL2 )
                                    {
                                        color_format = 4;
                                        array_size = 512 * 192 * 4;
                                    }
                                    else
                                    {
                                        color_format = 5;
                                        array_size = 512 * 256 * 2;
                                    }
                                    // Converts to a fixed 512x256 target, while drawImage still
                                    // receives the decoded width and height.
                                    boolean conv_result = ImageUtil.convert( _imageBuffer, d_width, d_height, 0, _convertBuffer, 512, 256, color_format );
                                    if( conv_result )
                                    {
                                        byte[] image_byte_array = PeerMemory.allocateByteArray( _convertBuffer, array_size );
                                        drawImage( image_byte_array, d_width, d_height, fTime );
                                    }
                                }
                            }
                            else
                                MainApp.getFrameQueue().clear();
                        }
                        else
                            MainApp.getFrameQueue().clear();
                    }
                    else
                    {
                        try
                        {
                            // Waits 10 ms before polling again. An interruption is ignored, so
                            // only the flag stops the loop.
                            sleep( 10 );
                        }
                        catch( InterruptedException e )
                        {
                        	
                        }
                    }
                }
            }
        };
        // The thread runs at the lowest priority, below the app's other threads.
        playerThread.setPriority( Thread.MIN_PRIORITY );
        playerThread.start();
    }
    
    public void shouldReset()
    {
        _shouldReset = true;
    }

    private synchronized void clearBuffer()
    {
        PeerMemory.memset( _imageBuffer, 0, IMAGE_DEC_BUFFER_SIZE );
    }

    /**
     * The decode buffer is zeroed on every call, even when no screen exists and the reset request
     * stays pending.
     */
    private void reset()
    {
        ScreenLayout screen = MainApp.getScreenLayout();
        if( screen != null )
        {
            screen.reset();
            _shouldReset = false;
        }
        PeerMemory.memset( _imageBuffer, 0, IMAGE_DEC_BUFFER_SIZE );
    }

    // To Turn off the Playing Thread
    public void stop()
    {
        // Returns at once without waiting; the thread ends on its next flag check.
        VideoPlayer._isRunning = false;
    }

    public boolean isRunning()
    {
        return( VideoPlayer._isRunning );
    }

    private boolean isValidCamera( long cameraNumber )
    {
        return MainApp.isValidCamera( (int)cameraNumber );
    }

    /**
     * Synchronized on this instance, so drawImage and clearBuffer cannot run on the same player at
     * the same moment.
     */
    private synchronized boolean decode( DecoderParameter decoderParam )
    {
        return MainApp.getDecoder().decode( decoderParam );
    }

    /**
     * When no layout exists, it waits 500 ms but does not fetch the layout again, so that frame is
     * dropped and the wait only slows the loop. Otherwise drawing is handed to the layout's post
     * as a Runnable instead of running on the player thread.
     */
    private synchronized void drawImage( final byte[] byteArray, final long width, final long height, final long frameTime )
    {
        ScreenLayout screenLayout = MainApp.getScreenLayout();

        if( screenLayout == null )
        {
            try
            {
                Thread.sleep( 500 );
            }
            catch( InterruptedException e )
            {
                e.printStackTrace();
            }
        }

        if( screenLayout != null )
        {
            final ScreenLayout layout = screenLayout; 
            screenLayout.post( new Runnable()
            {
                public void run()
                {
                    layout.drawImage( byteArray, width, height, frameTime );
                }
            } );
        }
    }

}
