package unnamed;

import java.util.ArrayList;

/**
 * The update server's answer: the newest version, whether it must be installed, and the download
 * settings (online mode, and the ids of tracks that may not be downloaded).
 */
public class UpdateInfo {
    private long versionCode;
    private boolean forceUpdate;
    private String message;
    private String url;
    private boolean onlineMode;
    private ArrayList<Long> songs;

    public long getVersionCode() { return versionCode; }

    public boolean isForceUpdate() { return forceUpdate; }

    public String getMessage() { return message; }

    public String getUrl() { return url; }

    public boolean isOnlineMode() { return onlineMode; }

    public ArrayList<Long> getSongs() { return songs; }
}
