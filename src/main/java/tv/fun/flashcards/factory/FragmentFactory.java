/*
 * Singleton that maps a card's template name to a fragment class, instantiates that class by
 * reflection and hands the card to the new fragment. The map is filled once, in the enum
 * constructor, so a new template needs its own put in registerFragments. Test screens do not use
 * the map: createTestFragment returns a new PictureTestFragment whatever bean it is given.
 */
package tv.fun.flashcards.factory;

import android.util.Log;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.HashMap;
import java.util.Map;

import tv.fun.flashcards.bean.BaseTestBean;
import tv.fun.flashcards.bean.CardBean2;
import tv.fun.flashcards.fragment.BaseCardFragment;
import tv.fun.flashcards.fragment.BaseTestFragment;
import tv.fun.flashcards.fragment.PictureTestFragment;
import tv.fun.flashcards.fragment.Template1;
import tv.fun.flashcards.fragment.Template2;
import tv.fun.flashcards.fragment.Template3;
import tv.fun.flashcards.fragment.Template4;
import tv.fun.flashcards.fragment.Template5;
import tv.fun.flashcards.fragment.Template6;

/**
 * 卡片类型 Fragment 工厂
 */
public enum FragmentFactory {
    INSTANCE;

    private static final String TAG = "FragmentFactory";
    Map<String,Class> mFragmentMap;

    FragmentFactory(){
        registerFragments();
    }

    private void registerFragments(){
        // The null guard makes repeated calls harmless; the constructor is the only caller shown.
        if(null != mFragmentMap)
            return;
        mFragmentMap = new HashMap<String,Class>();
        mFragmentMap.put("template1", Template1.class);
        mFragmentMap.put("template2", Template2.class);
        mFragmentMap.put("template3", Template3.class);
        mFragmentMap.put("template4", Template4.class);
        mFragmentMap.put("template5", Template5.class);
        mFragmentMap.put("template6", Template6.class);
    }

    /**
     * 创建卡片界面
     */
    public BaseCardFragment createFragment( CardBean2 card){
        Class fragmentClass= mFragmentMap.get(card.getCardTemplate());
        Log.v(TAG,"fragmentClass:" + fragmentClass);
        BaseCardFragment cardFragment = null;

        if( null != fragmentClass){
            try {
                // newInstance needs an accessible no-argument constructor. An unknown template
                // name or a failed instantiation leaves cardFragment null, and null is what the
                // method returns.
                cardFragment = (BaseCardFragment)fragmentClass.newInstance();
            }catch(Exception e){
                ThrowableExtension.printStackTrace(e);
            }
        }
        // setCard is skipped when no fragment was made, so callers get null back rather than a
        // NullPointerException.
        if( null != cardFragment)
            cardFragment.setCard( card);

        return cardFragment;
    }

    /**
     * 创建卡片测试界面
     */
    public BaseTestFragment createTestFragment( BaseTestBean testBean){
        return new PictureTestFragment();
    }
}
