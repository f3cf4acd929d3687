/*
 * Looks up app resources by their name instead of by generated id, reading the drawable, raw and
 * string types from the context's own package. Each method resolves the name with
 * Resources.getIdentifier, which gives 0 when nothing matches.
 */
package app.util2;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

public class ResourceHelper {

    /**
     * @param resImageName the image name to be load
     * @description Method will load the image based on the image name
     */
    public static Drawable loadDrawable(Context context, String resImageName) {
        Resources res = context.getResources();
        int drawableId = res.getIdentifier(resImageName, "drawable", context.getPackageName());

        // An id of 0 from an unknown name makes getDrawable throw Resources.NotFoundException.
        return ContextCompat.getDrawable(context, drawableId);
    }


    public static int getRawId(Context context, String resImageName) {
        Resources res = context.getResources();
        // Returns 0 to the caller when no raw resource has this name.
        return res.getIdentifier(resImageName, "raw", context.getPackageName());
    }

    public static String getStringResource(Context context, String resStringName) {
        Resources res = context.getResources();
        int stringId = res.getIdentifier(resStringName, "string", context.getPackageName());
        // An unknown name yields id 0, for which getString throws Resources.NotFoundException.
        return res.getString(stringId);
    }


}
