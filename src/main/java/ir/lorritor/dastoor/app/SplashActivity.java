/*
 * Shows an animated splash while a background thread settles where data is stored, then unpacks
 * the database and search index from zipped assets before opening TopicsListActivity. The worker
 * and the UI thread share four flags: storage checked, database copied, index copied and data
 * encrypted. closeRunnable first runs SPLASH_MIN_WAIT after each resume and then re-checks every
 * 200 ms, moving on only once all four flags are true. Choosing storage may need a dialog on the
 * UI thread, so the worker polls the storage flag until the user answers. The copies are skipped
 * when the installed version was already run and the files exist. The installed version is
 * recorded only after the database is in place.
 */
package ir.lorritor.dastoor.app;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;

import com.daimajia.easing.Glider;
import com.daimajia.easing.Skill;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import ir.lorritor.dastoor.R;
import ir.lorritor.dastoor.lawservice.Service;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.IOUtils;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.store.SimpleFSDirectory;

public class SplashActivity extends Activity {

    /**
     * Minimum time in milliseconds before the first close check; the animations below finish at
     * 300 + 1000 + 700 + 400 + 300 = 2700 ms, well inside it.
     */
    private static final int SPLASH_MIN_WAIT = 4200;
    private static final int INITIAL_DELAY = 300;

    /**
     * Each duration in milliseconds also delays the start of the next piece in the sequence.
     */
    private static final int MAIN_LOGO_VISIBILITY = 700;
    private static final int DESCRIPTION_VISIBILITY = 400;
    private static final int VERSION_NO_VISIBILITY = 300;
    private static final int MALLET_VISIBILITY = 1000;

    /**
     * Volatile because the worker thread busy-waits on it while the UI-thread dialog may be the
     * one that sets it.
     */
    private volatile boolean mIsStorageChecked = false;
    private boolean mIsDataBaseCopied = false;
    private boolean mIsIndexCopied = false;
    /**
     * Set once the worker has passed both copy steps, whatever their outcome.
     */
    private boolean mDataEncrypted = false;
    /**
     * Keeps the loading thread to one start per activity instance, even though onResume runs again
     * on every return.
     */
    private boolean mIsLoadingStarted = false;

    private Handler mHandler;
    /**
     * Written by the worker before the copy methods read it on that same thread; it stays false if
     * the package lookup fails.
     */
    private boolean isVersionFirstRun;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.splash);
        // Pretend there is no hardware menu key so the overflow menu is always shown
        try {
            ViewConfiguration config = ViewConfiguration.get(this);
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            if (menuKeyField != null) {
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
            }
        } catch (Exception ex) {
            // Ignore
        }

        mHandler = new Handler();
        // Runs once per creation of the splash, not on each resume.
        Configuration.getInstance().decreaseRankingCountdown();
    }

    @Override
    protected void onResume() {
        super.onResume();
        showSplashAnimation();

        // Every resume posts a fresh check, and onPause removes it, so at most one close check is
        // pending.
        mHandler.postDelayed(closeRunnable, SPLASH_MIN_WAIT);

        // The data is loaded once, however often the screen resumes.
        if (mIsLoadingStarted)
            return;
        mIsLoadingStarted = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Falls back to the stored version, so a failed package lookup records the same
                // number again and forces no recopy.
                int versionCode = Configuration.getInstance().getLastInstalledVersion();

                try {
                    PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                    versionCode = pinfo.versionCode;
                    // For example, a stored value of 5 and an installed versionCode of 6 give
                    // true, forcing both assets to be copied again.
                    isVersionFirstRun = (versionCode != Configuration.getInstance().getLastInstalledVersion());
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

                checkDataStorageLocation();
                // The copy needs the storage that the user may still be choosing in a dialog.
                try {
                    while (!mIsStorageChecked) {
                        // If a dialog's answer finishes the activity, the flag never becomes true
                        // and this check ends the thread.
                        if (isFinishing())
                            return;
                        Thread.sleep(100);
                    }
                } catch (InterruptedException e) {
                    return;
                }
                // The index is only attempted after the database is in place; a database failure
                // leaves the index flag false, so the splash never moves on.
                if (copyDatabaseFromAsset())
                    copyIndexFromAsset();
                mDataEncrypted = true;

                // A failed database copy is made again on the next start.
                if (mIsDataBaseCopied)
                    Configuration.getInstance().setLastInstalledVersion(versionCode);
            }
        }).start();
    }

    @Override
    protected void onPause() {
        // onResume posts the check again.
        mHandler.removeCallbacks(closeRunnable);
        super.onPause();
    }

    private Runnable closeRunnable = new Runnable() {
        @Override
        public void run() {
            // Keeps re-posting itself until every loading flag is set; finishing the splash stops
            // it from returning here.
            if (isLoadingEnd()) {
                startActivity(new Intent(SplashActivity.this, TopicsListActivity.class));
                finish();
            }
            else
                mHandler.postDelayed(closeRunnable, 200);
        }
    };

    private boolean isLoadingEnd() {
        // The non-short-circuit & evaluates all four flags but gives the same result as &&.
        return mIsStorageChecked & mIsDataBaseCopied & mIsIndexCopied & mDataEncrypted;
    }

    /**
     * Starts the four pieces one after another: the mallet at 300 ms, the app name at 1300 ms, the
     * description at 2000 ms and the version number at 2400 ms.
     */
    private void showSplashAnimation() {
        final ImageView logoAppName = (ImageView) findViewById(R.id.splash_logo_app_name);
        final ImageView logoDescription = (ImageView) findViewById(R.id.splash_logo_description);
        final ImageView logoVersionNo = (ImageView) findViewById(R.id.splash_logo_version_no);
        final ImageView mallet = (ImageView) findViewById(R.id.splash_mallet_view);

        // The mallet fades in linearly over 1000 ms.
        mallet.postDelayed( new Runnable() {
            @Override
            public void run() {
                final AnimatorSet set = new AnimatorSet();
                set.playTogether(Glider.glide(Skill.Linear, MALLET_VISIBILITY,
                        ObjectAnimator.ofFloat(mallet, "alpha", 0f, 1f)));
                set.setDuration(MALLET_VISIBILITY);
                set.start();
                mallet.setVisibility(View.VISIBLE);
            }
        }, INITIAL_DELAY);

        // The app name fades in while shrinking from double size, with a bounce at the end.
        logoAppName.postDelayed( new Runnable() {
            @Override
            public void run() {
                final AnimatorSet set = new AnimatorSet();
                set.playTogether(
                        Glider.glide(Skill.BounceEaseOut, MAIN_LOGO_VISIBILITY,
                        ObjectAnimator.ofFloat(logoAppName, "alpha", 0f, 1f)),
                        Glider.glide(Skill.BounceEaseOut, MAIN_LOGO_VISIBILITY,
                        ObjectAnimator.ofFloat(logoAppName, "scaleX", 2f, 1f)),
                        Glider.glide(Skill.BounceEaseOut, MAIN_LOGO_VISIBILITY,
                        ObjectAnimator.ofFloat(logoAppName, "scaleY", 2f, 1f)));
                set.setDuration(MAIN_LOGO_VISIBILITY);
                set.start();
                logoAppName.setVisibility(View.VISIBLE);
            }
        }, INITIAL_DELAY + MALLET_VISIBILITY);

        // The description fades in while sliding down 100 pixels into place.
        logoDescription.postDelayed(new Runnable() {
            @Override
            public void run() {
                final AnimatorSet set = new AnimatorSet();
                set.playTogether(
                        Glider.glide(Skill.CubicEaseOut, DESCRIPTION_VISIBILITY,
                        ObjectAnimator.ofFloat(logoDescription, "alpha", 0f, 1f)),
                        Glider.glide(Skill.CubicEaseOut, DESCRIPTION_VISIBILITY,
                        ObjectAnimator.ofFloat(logoDescription, "translationY", -100f, 0f)));
                set.setDuration(DESCRIPTION_VISIBILITY);
                set.start();
                logoDescription.setVisibility(View.VISIBLE);
            }
        }, INITIAL_DELAY + MAIN_LOGO_VISIBILITY + MALLET_VISIBILITY);

        // The version number fades in while sliding 100 pixels left into place.
        logoVersionNo.postDelayed(new Runnable() {
            @Override
            public void run() {
                final AnimatorSet set = new AnimatorSet();
                set.playTogether(
                        Glider.glide(Skill.BounceEaseInOut, VERSION_NO_VISIBILITY,
                                ObjectAnimator.ofFloat(logoVersionNo, "alpha", 0f, 1f)),
                        Glider.glide(Skill.BounceEaseInOut, VERSION_NO_VISIBILITY,
                                ObjectAnimator.ofFloat(logoVersionNo, "translationX", 100f, 0f)));
                set.setDuration(VERSION_NO_VISIBILITY);
                set.start();
                logoVersionNo.setVisibility(View.VISIBLE);
            }
        }, INITIAL_DELAY + DESCRIPTION_VISIBILITY + MAIN_LOGO_VISIBILITY + MALLET_VISIBILITY);
    }

    /**
     * Runs on the worker thread, so each dialog is posted through runOnUiThread, and only the
     * paths that need no user answer set the flag directly.
     */
    private void checkDataStorageLocation() {
        Configuration.DataStorage storage = Configuration.getInstance().getStorage();
        if (storage.equals(Configuration.DataStorage.UNDEFINED)) {
            // Asks about internal storage only when external storage is not a built-in,
            // non-removable volume on Gingerbread or later and is also not mounted. For example,
            // an unmounted removable card leads to the dialog, while built-in storage is chosen as
            // EXTERNAL even if unmounted.
            if (!((Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) && !Environment.isExternalStorageRemovable()) &&
                    !Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        final MessageDialog alertDialog = DialogUtils.createConfirmCancelDialog(SplashActivity.this,
                                getString(R.string.message_use_internal_storage), new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        switch (which) {
                                            case DialogInterface.BUTTON_POSITIVE:
                                                dialog.dismiss();
                                                Configuration.getInstance().setStorage(Configuration.DataStorage.INTERNAL);
                                                mIsStorageChecked = true;
                                                break;

                                            // Declining leaves the storage flag false, so the
                                            // waiting worker sees the activity finishing and
                                            // returns.
                                            case DialogInterface.BUTTON_NEGATIVE:
                                                dialog.dismiss();
                                                finish();
                                                break;
                                        }
                                    }
                                });
                        alertDialog.show();
                    }
                });
            } else {
                Configuration.getInstance().setStorage(Configuration.DataStorage.EXTERNAL);
                mIsStorageChecked = true;
            }
        } else if (storage.equals(Configuration.DataStorage.EXTERNAL) &&
                !Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final MessageDialog alertDialog = DialogUtils.createWarningDialog(SplashActivity.this,
                            getString(R.string.message_sdcard_not_found));
                    alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            finish();
                        }
                    });
                    alertDialog.show();
                }
            });
        } else {
            // Reached for a stored INTERNAL choice or a stored EXTERNAL choice with the card
            // mounted.
            mIsStorageChecked = true;
        }
    }

    /**
     * Returns whether the database file is in place, and records the same answer in
     * mIsDataBaseCopied for isLoadingEnd.
     */
    private boolean copyDatabaseFromAsset() {
        ZipInputStream in = null;
        OutputStream out = null;
        try {
            File dbFile = new File(Service.getDatabasePath());
            // Keeps the existing database unless this version has not run before or the file is
            // missing.
            if ((!isVersionFirstRun) && dbFile.exists()) {
                mIsDataBaseCopied = true;
                return mIsDataBaseCopied;
            }

            // The asset is a zip archive holding the database as its first entry
            in = new ZipInputStream(getAssets().open("db.jpg"));
            // Only the archive's first entry is written, replacing any database file already at
            // that path.
            if (in.getNextEntry() != null) {
                out = new FileOutputStream(Service.getDatabasePath());
                IOUtils.copy(in, out);
            }
            // The flag is set even when the archive holds no entry, in which case nothing is
            // written.
            mIsDataBaseCopied = true;

        } catch (Exception e) {
            e.printStackTrace();

            // A failed copy leaves the flag false and closes the splash when the warning is
            // dismissed; the version is then not recorded, so the next start tries again.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final MessageDialog alertDialog = DialogUtils.createWarningDialog(SplashActivity.this,
                            getString(R.string.copy_database_failed));
                    alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            finish();
                        }
                    });
                    alertDialog.show();
                }
            });
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                // Ignore
            }
        }

        return mIsDataBaseCopied;
    }

    /**
     * Unpacks the index archive into the configured index folder and returns whether the index
     * counts as ready.
     */
    private boolean copyIndexFromAsset() {
        ZipInputStream in = null;
        OutputStream out = null;
        SimpleFSDirectory fsDirectory = null;
        try {
            File dbFile = new File(Service.getDatabasePath());
            File indexFolder = Configuration.getInstance().getIndexFolder();
            fsDirectory = new SimpleFSDirectory(indexFolder);
            // Reuses an existing index only when the version is unchanged, the database file
            // exists and Lucene finds an index in the folder.
            if ((!isVersionFirstRun) && dbFile.exists() && DirectoryReader.indexExists(fsDirectory)) {
                mIsIndexCopied = true;
                return mIsIndexCopied;
            }

            // The asset is a zip archive whose entries are the index files
            in = new ZipInputStream(getAssets().open("index.jpg"));
            ZipEntry zipEntry;
            while ((zipEntry = in.getNextEntry()) != null) {
                // Each entry becomes a file named after the entry directly inside the index
                // folder.
                out = new FileOutputStream(indexFolder.getAbsolutePath() + File.separator + zipEntry.getName());
                IOUtils.copy(in, out);
                out.close();
            }
            mIsIndexCopied = true;

        } catch (Exception e) {
            e.printStackTrace();

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final MessageDialog alertDialog = DialogUtils.createWarningDialog(SplashActivity.this,
                            getString(R.string.copy_index_failed));
                    alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // An index failure does not stop the app: dismissing the warning marks
                            // the index as done, so the splash goes on to the topics list.
                            mIsIndexCopied = true;
                        }
                    });
                    alertDialog.show();
                }
            });
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
                if (fsDirectory != null) {
                    fsDirectory.close();
                }
            } catch (IOException e) {
                // Ignore
            }
        }

        return mIsIndexCopied;
    }
}
