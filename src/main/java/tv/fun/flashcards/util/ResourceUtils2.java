package tv.fun.flashcards.util;

import tv.fun.flashcards.ui.FunApplication;

public class ResourceUtils2 {

    public static int getDrawableId(String resourceName){
        return getResourceId(resourceName, "drawable");
    }

    /**
     * Looks the name up in this app's package. Returns 0 when no such resource exists.
     */
    public static int getResourceId(String resourceName, String type) {
        return FunApplication.getInstance().getResources().getIdentifier(resourceName, type, FunApplication.getInstance().getPackageName());
    }

}
