package ir.lorritor.dastoor.app;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;

import ir.lorritor.dastoor.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.gardavan.app.GardaVanApplication;

/**
 * Configuration holds different settings of the application.
 */
public class Configuration {
    private final static String KEY_DATA_STORAGE = "data_storage";
    private final static String KEY_DELIMITER = "delimiter";
    private final static String KEY_SEARCH_HISTORY = "search_history";
    private final static String KEY_LAST_LAW_CONTENT_ID = "last_visited_law";
    private final static String KEY_LAST_INSTALLED_VERSION = "last_installed_version";
    private final static String KEY_UPDATED_ONCE = "updated_once";
    private static final String KEY_RANKING_DONE = "ranking_done";
    private static final String KEY_RANKING_COUNTDOWN = "ranking_countdown";
    private static final String KEY_TEXT_SIZE_INDEX = "text_size_index";
    private static final String KEY_USER_MOBILE = "user_mobile";
    private static final String KEY_USER_EMAIL = "user_email";
    /**
     * Number of decrements before the ranking prompt is due; "later" restores this value.
     */
    private static final int RANKING_DEFAULT_COUNTDOWN = 15;
    /**
     * Returned by getLastInstalledVersion when nothing has been stored.
     */
    private static final int MAIN_DATA_VERSION = 1;

    /**
     * Created lazily over the default SharedPreferences; getInstance is synchronized, so
     * concurrent first calls still share one instance.
     */
    private static Configuration singletonInstance;

    private Context mContext;
    private SharedPreferences mSettings;

    /**
     * Data storage can be on internal or external storage as files.
     */
    public enum DataStorage {
        /**
         * These integers are what is persisted under KEY_DATA_STORAGE, so stored values depend on
         * them staying the same.
         */
        UNDEFINED(0),
        INTERNAL(1),
        EXTERNAL(2);
        private int value;

        private DataStorage(int value) {
            this.value = value;
        }

        public static DataStorage fromValue(int value ) {
            for (DataStorage storage : DataStorage.values()) {
                if (value == storage.getValue()) {
                    return storage;
                }
            }
            // An unknown stored value yields null, so getStorage can return null.
            return null;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * get list of user search history strings.
     */
    public List<String> getSearchHistory() {
        List<String> list = new ArrayList<String>();
        String history = mSettings.getString(KEY_SEARCH_HISTORY, null);
        if (history != null && !history.isEmpty()) {
            // split treats the delimiter as a regex, so "|" or "." need escaping. The result is
            // fixed-size, so add throws. An empty stored string reads back as an empty list.
            // Example: "a,b" gives [a, b].
            list = Arrays.asList(history.split(mSettings.getString(KEY_DELIMITER, ",")));
        }
        return list;
    }

    public int getTextSize() {
        return mSettings.getInt(KEY_TEXT_SIZE_INDEX, R.dimen.text_size);
    }

    public void setTextSize(int textSizeResId) {
        updateValue(KEY_TEXT_SIZE_INDEX, textSizeResId);
    }

    private Configuration() {
        mContext = GardaVanApplication.getContext();
        mSettings = PreferenceManager.getDefaultSharedPreferences(mContext);
    }

    public static synchronized Configuration getInstance() {
        if (singletonInstance == null) {
            singletonInstance = new Configuration();
        }
        return singletonInstance;
    }

    /**
     * Accepts only String, Integer, Boolean and Long. Anything else throws
     * IllegalArgumentException, and null fails on getClass. commit writes synchronously on the
     * caller's thread.
     */
    private void updateValue(String key, Object value) {
        SharedPreferences.Editor editor = mSettings.edit();
        if (value instanceof String) {
            editor.putString(key, (String)value);
        }
        else if (value instanceof Integer) {
            editor.putInt(key, (Integer)value);
        }
        else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean)value);
        }
        else if (value instanceof Long) {
            editor.putLong(key, (Long)value);
        }
        else {
            throw new IllegalArgumentException("Unsupported type: " + value.getClass().getSimpleName());
        }
        editor.commit();
    }

    /**
     * Get data storage type, could be internal or external.
     */
    public DataStorage getStorage() {
        return DataStorage.fromValue(mSettings.getInt(KEY_DATA_STORAGE, DataStorage.UNDEFINED.getValue()));
    }

    /**
     * Set storage type, possible method of storage is internal or external.
     */
    public void setStorage(DataStorage storage) {
        // Write-once: the value is stored only while still UNDEFINED, and later calls are ignored.
        if (getStorage() == DataStorage.UNDEFINED) {
            updateValue(KEY_DATA_STORAGE, storage.getValue());
        }
    }

    /**
     * Save search history list.
     */
    public void saveSearchHistory(List<String> list) {
        // Joined with the current delimiter, so history saved before a delimiter change is split
        // wrongly later. An item containing the delimiter comes back as several items: ["a,b"]
        // reads back as [a, b].
        updateValue(KEY_SEARCH_HISTORY, StringUtils.join(list, mSettings.getString(KEY_DELIMITER, ",")));
    }

    /**
     * Set delimiter used to concatenate strings in list.
     */
    public void setStringSetDelimiter(String delimiter) {
        updateValue(KEY_DELIMITER, delimiter);
    }

    /**
     * Download folder path.
     */
    public File getDownloadFolder() {
        // Prefers the public Downloads folder and falls back to "downloads" under the data folder
        // when it can't be created.
        File downloadFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        if (!downloadFolder.exists()) {
            if (!downloadFolder.mkdirs()) {
                downloadFolder = new File(getDataFolder() + File.separator + "downloads");
                downloadFolder.mkdirs();
            }
        }
        return downloadFolder;
    }

    /**
     * Index folder path.
     */
    public File getIndexFolder() {
        File indexFolder = new File(getDataFolder() + File.separator + "index");
        if (!indexFolder.exists()) {
            indexFolder.mkdirs();
        }
        return indexFolder;
    }

    /**
     * Return absolute path for data folder, path destination may be different in external or internal storage.
     */
    public String getDataFolder() {
        // Stays null for UNDEFINED storage, and getExternalFilesDir returns null when external
        // storage is unavailable.
        File folder = null;
        switch (getStorage()) {
            case INTERNAL:
                folder = mContext.getFilesDir();
                break;
            case EXTERNAL:
                folder = mContext.getExternalFilesDir(null);
                break;
        }

        return folder != null ? folder.getAbsolutePath() : null;
    }

    /**
     * Get version of last installed data.
     */
    public int getLastInstalledVersion() {
        return mSettings.getInt(KEY_LAST_INSTALLED_VERSION, MAIN_DATA_VERSION);
    }

    /**
     * Get last visited law by user.
     */
    public int getLastVisitedLaw() {
        return mSettings.getInt(KEY_LAST_LAW_CONTENT_ID, -1);
    }

    /**
     * Set last updated version.
     */
    public void setLastInstalledVersion(int version) {
        updateValue(KEY_LAST_INSTALLED_VERSION, version);
    }

    /**
     * check if data was updated at least once, or its required to check for updates on data.
     */
    public boolean isUpdateChecked() {
        return mSettings.getBoolean(KEY_UPDATED_ONCE, false);
    }

    /**
     * Mark whether data update was checked.
     */
    public void setUpdateChecked(boolean checked) {
        updateValue(KEY_UPDATED_ONCE, checked);
    }

    /**
     * Send the update broadcast to registered receivers.
     */
    public void requestForUpdate() {
        Intent updateIntent = new Intent();
        updateIntent.setAction(Constants.UPDATE_BROADCAST);
        mContext.sendBroadcast(updateIntent);
    }

    /**
     * Call this to set last law that was selected by user.
     * @param id contentId of the law
     */
    public void setLastVisitedLaw(int id) {
        updateValue(KEY_LAST_LAW_CONTENT_ID, id);
    }

    /**
     * Countdown determines when rank dialog should be shown. when it reaches zero, its time for ranking.
     * @return if its time for ranking or not
     */
    public boolean isRankingNeeded() {
        // With the default of 15, this is true after 15 decrements unless ranking is already done.
        return !isRankingDone() && getRankingCountDown() <= 0;
    }

    private int getRankingCountDown() {
        return mSettings.getInt(KEY_RANKING_COUNTDOWN, RANKING_DEFAULT_COUNTDOWN);
    }

    /**
     * Decrease the ranking countdown, never below zero.
     */
    public void decreaseRankingCountdown() {
        // Clamped, so a countdown already at 0 stays at 0.
        updateValue(KEY_RANKING_COUNTDOWN, Math.max(0, getRankingCountDown() - 1));
    }

    public void resetRankingCountdown() {
        updateValue(KEY_RANKING_COUNTDOWN, RANKING_DEFAULT_COUNTDOWN);
    }

    public boolean isRankingDone() {
        return mSettings.getBoolean(KEY_RANKING_DONE, false);
    }

    public void rankingDone() {
        updateValue(KEY_RANKING_DONE, true);
    }

    public String getUserMobile() {
        // Returns an empty string, never null, when nothing is stored.
        return mSettings.getString(KEY_USER_MOBILE, "");
    }

    public void setUserMobile(String userMobile) {
        updateValue(KEY_USER_MOBILE, userMobile);
    }

    public String getUserEmail() {
        return mSettings.getString(KEY_USER_EMAIL, "");
    }

    public void setUserEmail(String email) {
        updateValue(KEY_USER_EMAIL, email);
    }

    public int getAndroidVersion() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * Returns -1 when the package info lookup fails.
     */
    public int getAppVersion() {
        Context context = GardaVanApplication.getContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }
}
