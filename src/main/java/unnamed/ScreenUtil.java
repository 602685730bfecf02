/*
 * Returns the display size as {width, height} arranged to the current orientation: the longer side
 * second in portrait and first in landscape. For example, a 1080 by 1920 reading in landscape
 * gives {1920, 1080}. Any other orientation value leaves the result null, so callers must check
 * for it.
 */
package unnamed;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.Display;

public class ScreenUtil {

    public static int[] getOrientedSize(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();
        int orientation = activity.getResources().getConfiguration().orientation;

        int[] result = null;

        switch (orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                result = new int[2];
                if(height > width){
                    result[0] = width;
                    result[1] = height;
                } else{
                    result[0] = height;
                    result[1] = width;
                }
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                result = new int[2];
                if(height < width){
                    result[0] = width;
                    result[1] = height;
                } else{
                    result[0] = height;
                    result[1] = width;
                }
                break;
        }
        return result;
    }
}
