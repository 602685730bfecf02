package unnamed;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * Reads the suggestion server's toolbar XML: each suggestion element's data attribute, in order.
 * The stream is closed; malformed XML gives null.
 */
public class SuggestionParser {

    public static ArrayList<String> parse(InputStream inputStream) {
        try (InputStream in = inputStream) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, null);
            ArrayList<String> suggestions = new ArrayList<>();
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "suggestion".equals(parser.getName())) {
                    String data = parser.getAttributeValue(null, "data");
                    if (!StringUtil.isNullOrEmpty(data)) suggestions.add(data);
                }
            }
            return suggestions;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
