/*
 * Small string helpers: UTF-8 form encoding for URLs, a numeric pattern check, a null or empty
 * check, and rounding a float to two decimals through text formatting.
 */
package unnamed;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

public class StringUtil {
    public final static String TAG = StringUtil.class.getSimpleName();

    /**
     * Null or empty input is returned unchanged, as is the input when encoding fails.
     */
    public static String urlEncode(String url){
        if(url != null && !url.equals("")){
            try {
                url = URLEncoder.encode(url, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                Logger.d(TAG, "---------->encodeError=" + e.getMessage());
                e.printStackTrace();
            }
        }
        return url;
    }

    public static boolean isNumeric(String str) {
        // Accepts an optional sign, digits and a fraction with at least one digit: "-1.5" and ".5"
        // match, "1." and "1e3" do not.
        return str.matches("[+-]?\\d*(\\.\\d+)?");
    }

    public static boolean isNullOrEmpty(String str){
        return (str == null || str.equals(""));
    }

    public static float roundToTwoDecimals(float number) {
        // Locale.US forces a dot as decimal separator, e.g. 3.14159 formats as "3.14" and parses
        // back to 3.14f.
        String numberStr = String.format(Locale.US, "%.2f", number);
        float val = number;
        try{
            val = Float.parseFloat(numberStr.replace(",", "."));
        } catch(Exception e){
            e.printStackTrace();
        }
        return val;
    }
}
