/*
 * One song as passed between search providers, player and downloads, built from a title, artist
 * and artwork with the rest set afterwards. The SerializedName values are the JSON keys Gson reads
 * and writes, independent of the field names. getPlayableUrl picks what to play: the local path
 * when set, otherwise the stream URL. Download progress lives in transient fields outside the
 * JSON.
 */
package unnamed;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class Track {

    /**
     * Mp3pnProvider puts the parsed numeric id here, or 0; TubidyProvider puts the hashCode of its
     * string id, so unrelated tracks can share a value.
     */
    @SerializedName("id")
    private long trackId;
    @SerializedName("title")
    private String title;
    @SerializedName("artist")
    private String artist;
    @SerializedName("artwork")
    private String artwork;
    @SerializedName("duration")
    private long duration;
    @SerializedName("durationStr")
    private String durationStr;
    @SerializedName("path")
    private String path;
    /**
     * Public and set either directly or through setStreamUrl.
     */
    @SerializedName("linkStream")
    public String streamUrl;
    /**
     * TubidyProvider stores the site's string id here, alongside its hash in trackId.
     */
    @SerializedName("bonusId")
    private String bonusId;
    /**
     * Holds the search type code of the provider that made the track, such as "S1" or "S2".
     */
    @SerializedName("musicSource")
    private String musicSource;

    /**
     * Runtime download progress only; being transient, Gson neither writes nor reads these fields.
     */
    private transient int percent;
    private transient long totalBytes;
    private transient long downloadedBytes;

    /**
     * Every other field starts at 0 or null until a setter runs.
     */
    public Track(String title, String artist, String artwork){
        this.title =  title;
        this.artist = artist;
        this.artwork = artwork;
    }

    public long getTrackId() { return trackId; }
    public void setTrackId(long trackId) { this.trackId = trackId; }

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    public String getArtwork() {
        return artwork;
    }

    public void setArtwork(String artwork){
        this.artwork = artwork;
    }

    public long getDuration(){
        return duration;
    }

    public void setDuration(long duration){ this.duration = duration; }

    public String getDurationStr(){
        return durationStr;
    }

    public void setDurationStr(String duration){
        this.durationStr = duration;
    }

    public String getPath(){ return path; }

    public void setPath(String path){
        this.path = path;
    }

    public void setStreamUrl(String streamUrl) {
        this.streamUrl = streamUrl;
    }

    /**
     * An empty path counts as unset, so the stream URL is used.
     */
    public String getPlayableUrl(){
        Logger.d("XXXX", "============>path=" + path);

        if(!TextUtils.isEmpty(path)){
            return  path;
        } else{
            return streamUrl;
        }
    }

    public String getBonusId() { return bonusId; }

    public void setBonusId(String bonusId) { this.bonusId = bonusId; }

    public String getMusicSource() {
        return musicSource;
    }

    public void setMusicSource(String musicSource) {
        this.musicSource = musicSource;
    }

    /**
     * Copies the serialized fields only; percent, totalBytes and downloadedBytes start at their
     * defaults in the copy.
     */
    public Track copy(){
        // Fields not taken by the constructor are copied through their setters.
        Track track = new Track(title, artist, artwork);
        track.setTrackId(trackId);
        track.setPath(path);
        track.setStreamUrl(streamUrl);
        track.setBonusId(bonusId);
        track.setDuration(duration);
        track.setDurationStr(durationStr);
        track.setMusicSource(musicSource);
        return track;
    }

    public long getDownloadedBytes() {
        return downloadedBytes;
    }

    public void setDownloadedBytes(long downloadedBytes) {
        this.downloadedBytes = downloadedBytes;
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    public void setTotalBytes(long totalBytes) {
        this.totalBytes = totalBytes;
    }

    public int getPercent() {
        return percent;
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }
}
