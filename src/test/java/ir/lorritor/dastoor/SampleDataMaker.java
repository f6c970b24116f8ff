/*
 * Builds the app's bundled sample data. It loads an SQL script into a fresh SQLite database,
 * rewrites every law_content row through the service's encryptDecrypt, and zips the database as
 * one asset. It then runs the search service's private index method over that data and zips the
 * resulting index folder as a second asset. The closing assertions read back through the service:
 * a content text, topic counts per law type, and search hit counts with a highlight.
 */
package ir.lorritor.dastoor;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import ir.lorritor.dastoor.app.Configuration;
import ir.lorritor.dastoor.lawservice.IService;
import ir.lorritor.dastoor.lawservice.SearchService;
import ir.lorritor.dastoor.lawservice.Service;
import ir.lorritor.dastoor.lawservice.model.LawType;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.IOUtils;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.SimpleFSDirectory;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * One-off run (not a test: surefire skips the name) that remakes src/main/assets/db.jpg and
 * index.jpg from src/test/resources/sample_data.sql:
 * {@code /work/tools/build NAME test -Dtest=SampleDataMaker -DfailIfNoTests=false -Dsample.assets=/work/main/src/main/assets}
 * (without -Dsample.assets the files go to src/main/assets of the build folder).
 */
@RunWith(RobolectricTestRunner.class)
public class SampleDataMaker {

    @Test
    public void make() throws Exception {
        File assets = new File(System.getProperty("sample.assets", "src/main/assets"));
        // Storage is set before anything asks for a location, so the database path and the index
        // folder below are both taken with this setting.
        Configuration.getInstance().setStorage(Configuration.DataStorage.INTERNAL);
        IService service = Service.getInstance();

        // The plain database from the SQL, then law_content.content encoded by the app's own code.
        File dbFile = new File(Service.getDatabasePath());
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
        InputStream sql = getClass().getResourceAsStream("/sample_data.sql");
        // Comment lines starting with -- are emptied first, because multiline mode makes ^ and $
        // match at each line. The script is then cut wherever a semicolon is followed by optional
        // whitespace and a newline, so a semicolon in the middle of a line does not split a
        // statement. Blank pieces, such as the one after the final statement, are skipped.
        for (String statement : IOUtils.toString(sql, StandardCharsets.UTF_8).replaceAll("(?m)^--.*$", "").split(";\\s*\n")) {
            if (!statement.trim().isEmpty())
                db.execSQL(statement);
        }
        Cursor cursor = db.rawQuery("SELECT id, content FROM law_content", null);
        while (cursor.moveToNext()) {
            // Rows are read and rewritten through the same connection. Each UPDATE binds the
            // encoded text and the id as parameters, so quotes in the content need no escaping.
            db.execSQL("UPDATE law_content SET content = ? WHERE id = ?",
                    new Object[]{service.encryptDecrypt(cursor.getString(1)), cursor.getInt(0)});
        }
        cursor.close();
        // The script must have set the database version to 2; otherwise the run fails before the
        // database is zipped.
        assertEquals(2, db.getVersion());
        // VACUUM rebuilds the file without the free pages left by the updates, keeping the zipped
        // asset small.
        db.execSQL("VACUUM");
        db.close();
        // The database becomes the archive's single entry, which TestData.install copies to the
        // database path whatever the entry's name.
        zip(new File(assets, "db.jpg"), dbFile.getParentFile(), dbFile.getName());

        // The index from that database with the app's own indexing (it writes into the index folder).
        File indexFolder = Configuration.getInstance().getIndexFolder();
        // index is not public, so it is reached by reflection. It is given a file-system directory
        // on the app's index folder and writes the index files there.
        Method index = SearchService.class.getDeclaredMethod("index", Directory.class);
        index.setAccessible(true);
        index.invoke(new SearchService(), new SimpleFSDirectory(indexFolder));
        // The writer's lock file is removed so it is not packed. The result of delete is ignored,
        // so an absent lock does not fail the run.
        new File(indexFolder, "write.lock").delete();
        // list() gives every file name in the folder, and each becomes a flat entry, the form
        // TestData.install unpacks into the index folder.
        zip(new File(assets, "index.jpg"), indexFolder, indexFolder.list());

        assertEquals("ماده 12 - مال غیر منقول آن است که از محلی به محل دیگر نتوان نقل نمود. <Pavaraqi index=\"1\">",
                service.getLawContentById(4).getContent());
        assertEquals(3, service.getTopicList(LawType.CIVIL).size());
        assertEquals(2, service.getTopicList(LawType.CRIMINAL).size());
        // SearchLaws returns a hit count. The query written in Persian digits still finds one law,
        // and its first result shows the match highlighted as 190.
        assertEquals(2, service.getSearcher().SearchLaws("ملت", null));
        assertEquals(1, service.getSearcher().SearchLaws("۱۹۰", null));
        assertTrue(service.getSearcher().GetSearchResult().getContent(0, true).contains("<highlight>190</highlight>"));
    }

    /**
     * Writes each named file of folder as a top-level entry of zipFile, replacing any existing
     * file. Names are relative to folder, with no subfolders.
     */
    private static void zip(File zipFile, File folder, String... names) throws Exception {
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile));
        for (String name : names) {
            out.putNextEntry(new ZipEntry(name));
            FileInputStream in = new FileInputStream(new File(folder, name));
            IOUtils.copy(in, out);
            in.close();
            out.closeEntry();
        }
        out.close();
    }
}
