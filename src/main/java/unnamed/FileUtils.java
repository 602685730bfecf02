/*
 * Small static helpers: one writes a whole string to a file as UTF-8, and try-with-resources
 * closes the stream even when writing fails. The other two compare the running Android API level
 * with the Lollipop and Marshmallow version codes.
 */
package unnamed;

import android.os.Build;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class FileUtils {

    /**
     * Writes text as UTF-8 to dir/fileName, replacing the file. Returns false on an I/O error.
     */
    public static boolean writeText(String dir, String fileName, String text) {
        try (OutputStream out = new FileOutputStream(new File(dir, fileName))) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean isLollipopOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean isMarshmallowOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }
}
