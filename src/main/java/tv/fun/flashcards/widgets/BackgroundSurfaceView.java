/*
 * Runs a background animation on a SurfaceView: a DrawThread redraws the current IBackgroundType
 * onto the surface roughly every 30 ms. The surface callbacks start the thread when the surface is
 * created and stop it when the surface is destroyed. The draw loop, setShaderType, onSizeChanged
 * and stopAnimate all share the view's own monitor, so a shader swap, a resize or a stop never
 * lands in the middle of a frame. The shader is given the view size when it is assigned and again
 * on every size change.
 */
package tv.fun.flashcards.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class BackgroundSurfaceView extends SurfaceView implements SurfaceHolder.Callback
{
    public static final String TAG = "BackgroundSurfaceView";
    private IBackgroundType mShader;
    private SurfaceHolder mHolder = getHolder();
    private DrawThread mDrawThread = new DrawThread();

    public BackgroundSurfaceView(Context context)
    {
        this(context, null);
    }

    public BackgroundSurfaceView(Context context, AttributeSet attrs)
    {
        this(context, attrs, -1);
        mHolder = getHolder();
        mDrawThread = new DrawThread();
        mHolder.addCallback(this);
    }

    public BackgroundSurfaceView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        mHolder.addCallback(this);
    }

    /**
     * Passes the current size to the new shader so it can lay itself out at once; setting null
     * stops drawing without ending the thread.
     */
    public void setShaderType(IBackgroundType shader)
    {
        synchronized (this)
        {
            mShader = shader;
            if (mShader != null)
            {
                mShader.onSizeChanged(getContext(), getWidth(), getHeight());
            }
        }
    }

    public IBackgroundType getWeatherType()
    {
        return mShader;
    }

    /**
     * Ends the loop after its current frame and drops the thread, because a Java Thread can be
     * started only once; startAnimate then builds a fresh one.
     */
    public synchronized void stopAnimate()
    {
        if(mDrawThread != null){
            mDrawThread.stopThread();
            mDrawThread = null;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        synchronized (this)
        {
            if (mShader != null)
            {
                mShader.onSizeChanged(getContext(), w, h);
            }
        }
    }
    @Override
    public void surfaceCreated(SurfaceHolder holder)
    {
        postInvalidate();
        startAnimate();
    }

    /**
     * Starts the existing thread only if it is not yet alive; with no thread, as after
     * stopAnimate, it creates and starts a new DrawThread.
     */
    public void startAnimate(){
        if(mDrawThread != null){
            Log.d(TAG,"mDrawThread is running =  "+mDrawThread.isAlive());
            if(!mDrawThread.isAlive()){
                mDrawThread.start();
            }
        } else {
            mDrawThread = new DrawThread();
            Log.d(TAG,"recreate a thread to draw");
            mDrawThread.start();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {
        stopAnimate();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {

    }

    public void update()
    {

    }

    private class DrawThread extends Thread
    {
        private boolean isRunning = true;


        public void stopThread()
        {
            isRunning = false;
        }

        public void run()
        {
            while (isRunning)
            {
                // With no shader the loop keeps idling every 30 ms instead of ending, so a shader
                // set later is picked up.
                if (mShader != null && mHolder != null)
                {
                    synchronized (BackgroundSurfaceView.this)
                    {
                        // If the shader was cleared or the surface became invalid while the thread
                        // waited for the lock, the loop breaks and the thread finishes.
                        if (mShader != null && mHolder.getSurface() != null && mHolder.getSurface().isValid() && isRunning)
                        {
                            Canvas canvas = mHolder.lockCanvas();
                            if (canvas != null)
                            {
                                mShader.draw(canvas);
                                // Each successful lockCanvas must be followed by
                                // unlockCanvasAndPost, or the surface stays locked.
                                mHolder.unlockCanvasAndPost(canvas);
                            }
                        }
                        else
                        {
                            break;
                        }
                    }
                    postInvalidate();
                }
                SystemClock.sleep(30);
            }
            Log.d(TAG,"stop thread");
        }
    }

}
