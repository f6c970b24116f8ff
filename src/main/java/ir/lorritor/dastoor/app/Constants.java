/*
 * Shared names for the app: intent extra keys, the broadcast action that
 * Configuration.requestForUpdate sends and BaseActionBarActivity listens for, asset file names and
 * a download address.
 */
package ir.lorritor.dastoor.app;

public class Constants {
    public static final String PARAM_ASSET_HTML = "asset_html";
    public static final String PARAM_LAW_CONTENT_ID = "law_content_id";
    public static final String PARAM_LAW_ID = "law_id";
    public static final String PARAM_HTML_BASE_DIR = "base_dir";
    public static final String PARAM_OPEN_DRAWER = "open_drawer";
    public static final String PARAM_DISABLE_LONGCLICK = "disable_longClick";

    public static final String APP_DOWNLOAD_URL = "http://download.example/App.apk";

    /**
     * Sender and receivers must use this exact string or the broadcast does not reach them.
     */
    public static final String UPDATE_BROADCAST = "ir.lorritor.dastoor.updateBroadcast";

    public static final String DatabaseAssetFileName = "db.jpg";
    public static final String IndexAssetFileName = "index.jpg";

    public static final String DBEncryptionKey = "DB_ENCRYPTION_KEY_PLACEHOLDER";
}
