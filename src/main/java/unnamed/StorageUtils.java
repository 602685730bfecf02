/*
 * Gives the free bytes available at a path as available blocks times block size, or 0 when StatFs
 * rejects the path.
 */
package unnamed;

import android.os.StatFs;

public class StorageUtils {
    public static long getAvailableSpace(String dir) {
        long availableBlocks = 0;
        try {
            StatFs statFs = new StatFs(dir);
            // The cast happens before multiplying, so large volumes don't overflow int.
            availableBlocks = (long) statFs.getAvailableBlocks() * statFs.getBlockSize();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return availableBlocks;
    }
}
