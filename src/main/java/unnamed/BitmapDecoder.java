package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapDecoder {
    public final static String TAG = BitmapDecoder.class.getSimpleName();

    /**
     * Decodes a downscaled bitmap. The stream is read fully into memory first, because decoding
     * runs twice and a stream cannot be rewound. The stream is not closed here, and null input or
     * any error returns null.
     */
    public static Bitmap decodeSampledBitmap(InputStream inputStream, int reqWidth, int reqHeight){
        if(inputStream != null){
            try {
                byte[] bytesOut = readAllBytes(inputStream);
                // First decode with inJustDecodeBounds=true to check dimensions
                final BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                // With inJustDecodeBounds set, only outWidth and outHeight are filled and no
                // pixels are allocated.
                BitmapFactory.decodeByteArray(bytesOut, 0, bytesOut.length, options);
                // Calculate inSampleSize
                options.inJustDecodeBounds = false;
                options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
                return BitmapFactory.decodeByteArray(bytesOut, 0, bytesOut.length, options);
            } catch (Exception e){
                Logger.error(TAG, "--------->decodeBitmap error=" + e.getMessage());
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Reads to end of stream in 4 KB chunks. Null input or an IOException returns null, and any
     * bytes already read are discarded.
     */
    public static byte[] readAllBytes(InputStream inputStream){
        try {
            if(inputStream != null){
                ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
                int bufferSize = 4096;
                byte[] buffer = new byte[bufferSize];

                int len = 0;
                while ((len = inputStream.read(buffer)) > -1 ) {
                    byteBuffer.write(buffer, 0, len);
                }

                byteBuffer.flush();
                return byteBuffer.toByteArray();
            }
        }catch(IOException e){
            Logger.error(TAG, "--------->cloneInputStream error=" + e.getMessage());
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Calculate an inSampleSize for use in a [BitmapFactory.Options] object when decoding
     * bitmaps using the decode* methods from [BitmapFactory]. The sample size is taken from
     * the ratio of the smaller image dimension to its requested size, or 1 if the image is
     * not larger than the requested size.
     *
     * @param options Raw height and width of image
     * @param reqWidth Requested width of final decoded bitmap
     * @param reqHeight Requested height of final decoded bitmap
     * @return The value to be used for inSampleSize
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight){
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // Example: a 2000x1000 image with a 500x500 request gives round(1000/500) = 2. Only one
        // side must exceed the request, so the result can round to 0, which BitmapFactory treats
        // as 1.
        if (height > reqHeight || width > reqWidth) {
            if (width > height) {
                inSampleSize = Math.round((float) height / reqHeight);
            } else {
                inSampleSize = Math.round((float) width / reqWidth);
            }
        }

        return inSampleSize;
    }
}
