/*
 * Lazily created singleton that caches background shader types by integer id and attaches them to
 * a BackgroundSurfaceView. attachBackground creates a type on first use, initializes it once and
 * hands it to the view; releaseBackground destroys one type, and release destroys all of them
 * along with the decoded bitmap. Id 1 also decodes a drawable exposed by getBitmap, and ids other
 * than 1 and 2 produce no type.
 */
package tv.fun.flashcards.ui;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.HashMap;
import java.util.Map;

import tv.fun.flashcards.R;
import tv.fun.flashcards.widgets.BackgroundSurfaceView;
import tv.fun.flashcards.widgets.BaseBackgroundType;
import tv.fun.flashcards.widgets.IBackgroundType;
import tv.fun.flashcards.widgets.seabedTypeImpl;
import tv.fun.flashcards.widgets.seabedType2Impl;

public class BackgroundManager {

    /**
     * May hold null values, because attachBackground stores whatever createType returns.
     */
    Map<Integer,IBackgroundType> backgroundTypes ;
    private Bitmap backgroundBitmap;

    private BackgroundManager() {
        initTypes();
    }

    public static BackgroundManager getInstance(){
        return InstanceHolder.INSTANCE;
    }

    @SuppressLint("UseSparseArrays")
    public void initTypes(){
        backgroundTypes = new HashMap<>();
    }

    /**
     * For an unknown id such as -1, null is cached and the view receives null as its type.
     */
    public void attachBackground(BackgroundSurfaceView surfaceView,int typeId){
        IBackgroundType type = backgroundTypes.get(typeId);
        if (type == null){
             type = createType(typeId);
            backgroundTypes.put(typeId,type);
        }
        if (type !=null && !type.hasInit()){
            type.init();
        }
        surfaceView.setShaderType(type);
    }

    public void releaseBackground(int typeId){
        IBackgroundType type = backgroundTypes.get(typeId);
        if (type!=null){
            type.destroy();
            backgroundTypes.remove(typeId);
        }
    }

    private IBackgroundType createType(int typeId) {
        BaseBackgroundType type = null;
        switch (typeId){
            case 1:
                type = new seabedTypeImpl(FunApplication
                        .getInstance());
                // Decoded again each time type 1 is created; getBitmap returns the latest one.
                backgroundBitmap = BitmapFactory.decodeResource(FunApplication.getInstance()
                        .getResources(), R.drawable.background);
                break;
            case 2:
                type = new seabedType2Impl(FunApplication.getInstance());
                break;
        }
        return type;
    }

    public Bitmap getBitmap() {
        return backgroundBitmap;
    }

    public void release(){
        if (backgroundBitmap != null && !backgroundBitmap.isRecycled()){
            backgroundBitmap.recycle();
            backgroundBitmap = null;
        }
        // Null entries are skipped; the map is cleared only after every type has been destroyed.
        for (Integer typeId:backgroundTypes.keySet()){
            IBackgroundType type = backgroundTypes.get(typeId);
            if (type!=null)
                type.destroy();
        }
        backgroundTypes.clear();
    }

    /**
     * Class loading makes the instance lazy and created once.
     */
    private static class InstanceHolder{
       private static BackgroundManager INSTANCE = new BackgroundManager();
    }
}
