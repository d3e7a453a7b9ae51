/*
 * Pages one fragment per card, with FragmentFactory building the fragment for each card, and
 * remembers the fragment the pager last made primary so that callers can reach the page on screen.
 */
package tv.fun.flashcards.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Log;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import tv.fun.flashcards.bean.CardBean2;
import tv.fun.flashcards.factory.FragmentFactory;
import tv.fun.flashcards.fragment.BaseCardFragment;

public class CardAdapter extends FragmentPagerAdapter {
    List<CardBean2> cards;
    BaseCardFragment currentFragment;
    public CardAdapter(FragmentManager fm, List<CardBean2> cards) {
        super(fm);
        this.cards = cards;
    }

    @Override
    public Fragment getItem(int position) {
        CardBean2 card = cards.get(position);
        BaseCardFragment fragment = FragmentFactory.INSTANCE.createFragment(card);
        // Logs true when the factory returned no fragment for this card.
        Log.v("CardAdapter", "new fragment :" +  (fragment == null));
        return fragment;
    }

    @Override
    public int getCount() {
        return cards == null ? 0 : cards.size();
    }


    public CardBean2 getCard(int position) {
        // Only the upper bound is checked: a position at or past the end gives null.
        if (cards != null && cards.size() > 0 && cards.size() > position) {
            return cards.get(position);
        }
        return null;
    }

    /**
     * Stores clones, so later changes to the caller's list or beans do not reach the adapter, and
     * a null list keeps the current cards. The pager is not notified here.
     */
    public void setCards(List<CardBean2> cards) {
        if (cards == null)
            return;
        this.cards = new ArrayList<CardBean2>();
        for (CardBean2 card : cards) {
            this.cards.add(card.clone());
        }
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // Every page object must be a BaseCardFragment, or this cast throws.
        currentFragment = (BaseCardFragment)object;
        super.setPrimaryItem(container, position, object);
    }

    public BaseCardFragment getCurrentFragment() {
        return currentFragment;
    }

}
