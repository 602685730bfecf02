/*
 * Fetches the update manifest over HTTP and parses it with TrackParser. Returns null when no
 * response comes back or when the request or parsing throws.
 */
package unnamed;

import okhttp3.Response;

public class UpdateChecker implements Constants {
    public static final String TAG = UpdateChecker.class.getSimpleName();

    public static UpdateInfo fetchUpdateInfo() {
        try {
            Response response = HttpClient.get("http://updates.example/data/check_update.json");
            if (response != null) {
                String json = response.body().string();
                return TrackParser.parseUpdateInfo(json);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
