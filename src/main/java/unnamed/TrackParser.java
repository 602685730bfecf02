/*
 * Gson-based parsers. One reads a UTF-8 stream into a list of Track, the other reads a JSON string
 * into UpdateInfo. Each prints the error and returns null on failure.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * Reads the JSON that DataManager.saveTrackList writes, and the update server's JSON.
 * Malformed input gives null.
 */
public class TrackParser {

    public static ArrayList<Track> parseTrackList(InputStream inputStream) {
        // try-with-resources closes the reader, and with it the input stream, on both success and
        // error.
        try (Reader reader = new InputStreamReader(inputStream, StandardCharsets.UTF_8)) {
            // The anonymous TypeToken subclass keeps the generic type ArrayList<Track>, which a
            // plain class literal would lose.
            return new Gson().fromJson(reader, new TypeToken<ArrayList<Track>>() {
            }.getType());
        } catch (IOException | JsonParseException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static UpdateInfo parseUpdateInfo(String json) {
        try {
            return new Gson().fromJson(json, UpdateInfo.class);
        } catch (JsonParseException e) {
            e.printStackTrace();
        }
        return null;
    }
}
