/*
 * Holds a JSON array of video items and the index of the current one. It marks items in place with
 * a "$state$" value, using 1 for the selected item and 0 for the one left behind, and tells
 * registered listeners about each change. Loading new data reselects the stored index, and
 * selecting moves the mark from the old item to the new one. The states are written into the
 * caller's own JSONObjects.
 */
package tv.fun.children.widget;

import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class VideoSelectionModel {

    private static final JSONArray EMPTY_ARRAY = new JSONArray();

    public int pageSize;

    private JSONArray data;

    private int currentIndex;

    private final List<SelectionListener> listeners;

    /**
     * first is the starting index and second is kept as pageSize. Data starts as the shared empty
     * array.
     */
    public VideoSelectionModel(Pair<Integer, Integer> loadRange) {
        this.pageSize = loadRange.second;
        data = EMPTY_ARRAY;
        currentIndex = loadRange.first;
        listeners = new ArrayList<SelectionListener>();
    }

    /**
     * The comparison is by identity, so passing the same array again does nothing. A null array
     * becomes empty. The current index is then marked and reported with -1 as the last index, and
     * optJSONObject(-1) finds no item to clear.
     */
    public final void setData(JSONArray newData) {
        if (data != newData) {
            data = newData == null ? EMPTY_ARRAY : newData;
            changeSelection(-1, currentIndex);
        }
    }

    /**
     * Re-marks and re-reports the current item only when its state is not already 1. An index
     * outside the data is ignored.
     */
    public void reloadCurrent() {
        if (data == null) {return;}
        JSONObject curItem = this.data.optJSONObject(currentIndex);
        if (curItem == null) {
            return;
        }
        if (curItem.optInt("$state$", 0) != 1) {
            changeSelection(-1, currentIndex);
        }
    }

    public final int getCount() {
        return this.data.length();
    }

    public final JSONObject getItem(int i) {
        return this.data.optJSONObject(i);
    }

    public final int getCurrentIndex() {
        return currentIndex;
    }

    public final JSONObject getCurrentItem() {
        return this.data.optJSONObject(currentIndex);
    }

    public final void selectNext() {
        // Wraps from the last item to 0. With no data, this does nothing.
        if (this.data.length() == 0) {return;}
        int i = (currentIndex + 1) % this.data.length();
        selectIndex(i);
    }

    /**
     * Selecting the index that is already current still notifies listeners, so views can refresh,
     * but no state is rewritten.
     */
    public final void selectIndex(int i) {
        if (currentIndex != i) {
            changeSelection(currentIndex, i);
        } else {
            notifyListeners(currentIndex, i);
        }
    }

    public final void setItemState(int index, int state) {
        JSONObject item = this.data.optJSONObject(index);
        if (item != null) {
            try {
                item.put("$state$", state);
            } catch (JSONException ignore) {
            }
        }
    }

    public final void addListener(SelectionListener listener) {
        // Duplicates are skipped by equals, so a listener is called once per change.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * The index is updated before the states are written and listeners run, so listeners that read
     * getCurrentIndex see the new index. An out-of-range l or i has no item, and the state write
     * for it is skipped.
     */
    private void changeSelection(int l, int i) {
        currentIndex =  i;
        setItemState(l, 0);
        setItemState(i, 1);
        notifyListeners(l, i);
    }

    private void notifyListeners(int l, int i) {
        // Listeners are called from the most recently added to the first.
        for (int k = listeners.size() - 1; k >= 0; k--) {
            listeners.get(k).onItemStateChanged(l, i);
        }
    }

    public interface SelectionListener {

        void onItemStateChanged(int lastIndex, int newIndex);
    }
}
