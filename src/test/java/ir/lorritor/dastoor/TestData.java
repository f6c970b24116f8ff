package ir.lorritor.dastoor;

import ir.lorritor.dastoor.app.Configuration;
import ir.lorritor.dastoor.lawservice.Service;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.IOUtils;
import org.gardavan.app.GardaVanApplication;

/**
 * Installs the sample data assets (db.jpg, index.jpg) as SplashActivity does and marks the app as
 * installed, so a test can start any screen directly. Call it first in a test (or @Before).
 */
public class TestData {

    /**
     * Drops the app's singletons (Configuration, Service), which outlive a Robolectric test, so the
     * app starts as a new process would, with nothing installed.
     */
    public static void reset() {
        try {
            for (Class<?> type : new Class<?>[]{Configuration.class, Service.class}) {
                Field field = type.getDeclaredField("singletonInstance");
                field.setAccessible(true);
                field.set(null, null);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static void install() {
        reset();
        try {
            Configuration.getInstance().setStorage(Configuration.DataStorage.INTERNAL);
            Configuration.getInstance().setLastInstalledVersion(Configuration.getInstance().getAppVersion());

            ZipInputStream in = new ZipInputStream(GardaVanApplication.getContext().getAssets().open("db.jpg"));
            if (in.getNextEntry() != null) {
                copy(in, new File(Service.getDatabasePath()));
            }
            in.close();

            File indexFolder = Configuration.getInstance().getIndexFolder();
            in = new ZipInputStream(GardaVanApplication.getContext().getAssets().open("index.jpg"));
            ZipEntry zipEntry;
            while ((zipEntry = in.getNextEntry()) != null) {
                copy(in, new File(indexFolder, zipEntry.getName()));
            }
            in.close();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static void copy(ZipInputStream in, File file) throws Exception {
        OutputStream out = new FileOutputStream(file);
        IOUtils.copy(in, out);
        out.close();
    }
}
