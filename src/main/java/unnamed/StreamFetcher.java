/*
 * Opens the body of an HTTP GET from HttpClient as a stream, or null without a response.
 */
package unnamed;

import java.io.InputStream;

import okhttp3.Response;

public class StreamFetcher {
    public static InputStream openStream(String streamUrl) {
        Response response = HttpClient.get(streamUrl);
        if(response != null){
            return response.body().byteStream();
        } else{
            return null;
        }
    }
}
