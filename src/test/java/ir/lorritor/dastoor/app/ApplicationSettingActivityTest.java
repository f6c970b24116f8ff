/*
 * Checks the settings screen. The chosen text size is stored and later used by a law reader; the
 * version line and the about and latest-updates pages show their HTML; and the update check talks
 * to a store service that Robolectric binds in place of an installed store. Each test starts from
 * reset singletons and a freshly set-up settings activity with the main looper idled. The static
 * helpers idle, installStore, message and find are shared with BaseActionBarActivityTest.
 */
package ir.lorritor.dastoor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.farsitel.bazaar.StoreUpdateCheckService;

import java.util.Collections;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import ir.lorritor.dastoor.R;
import ir.lorritor.dastoor.TestData;
import ir.lorritor.dastoor.view.LawContentView;

@RunWith(RobolectricTestRunner.class)
public class ApplicationSettingActivityTest {

    private ApplicationSettingActivity settings;

    @Before
    public void setUp() {
        // Only reset, not install, so settings opens as on a new install; the first test installs
        // the sample data itself once it needs a law.
        TestData.reset();
        settings = Robolectric.buildActivity(ApplicationSettingActivity.class).setup().get();
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Registers the store's update-check service as an installed store would offer it. */
    static void installStore(Map<String, Long> catalogue) {
        // The bind intent's action and package must match what the app binds to, for Robolectric
        // to connect it to the given service object. The catalogue maps package names to the
        // version the store reports; an empty map means no newer version is listed.
        Application app = RuntimeEnvironment.getApplication();
        Intent bind = new Intent("com.farsitel.bazaar.service.UpdateCheckService.BIND").setPackage("com.farsitel.bazaar");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.farsitel.bazaar", "com.farsitel.bazaar.service.UpdateCheckService"),
                new StoreUpdateCheckService(catalogue));
    }

    /**
     * Text of the dialog's R.id.message view; a dialog without that view makes this throw.
     */
    static String message(android.app.Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.message)).getText().toString();
    }

    /**
     * Depth-first search in child order. It returns view itself when it is of the given type,
     * otherwise the first match found among its descendants, or null when there is none.
     */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view))
            return type.cast(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null)
                    return found;
            }
        return null;
    }

    @Test
    public void chosenTextSizeIsStoredAndUsedByALawOpenedAfterwards() {
        Spinner spinner = settings.findViewById(R.id.text_size_spinner);
        // A new install opens on medium, and opening settings keeps the law text's size.
        assertEquals(1, spinner.getSelectedItemPosition());
        // getTextSize gives a dimension resource id, so both sides are resolved to pixel values
        // before being compared.
        assertEquals(settings.getResources().getDimension(R.dimen.text_size),
                settings.getResources().getDimension(Configuration.getInstance().getTextSize()), 0);
        // The data is installed only now, after settings has opened. install also drops the
        // singletons, so the size chosen below is read back through a fresh Configuration.
        TestData.install();
        // Position 2 must store the large size, as the next assertion requires. The idle delivers
        // the spinner's selection callback.
        spinner.setSelection(2);
        idle();
        assertEquals(R.dimen.text_size_large, Configuration.getInstance().getTextSize());

        // Law 20 exists in the installed sample data. The reader is a new activity, so its text
        // size can only come from the stored setting.
        Intent law = new Intent(settings, LawContentViewActivity.class).putExtra("law_id", 20);
        LawContentViewActivity reader = Robolectric.buildActivity(LawContentViewActivity.class, law).setup().get();
        idle();
        LawContentView content = find(reader.getWindow().getDecorView(), LawContentView.class);
        TextView text = content.findViewById(R.id.expanded_content_view);
        // TextView.getTextSize returns pixels, so it is compared with the large dimension's pixel
        // size.
        assertEquals(settings.getResources().getDimensionPixelSize(R.dimen.text_size_large), text.getTextSize(), 0.01);

        // A second settings screen must show position 2, read back from storage.
        ApplicationSettingActivity again = Robolectric.buildActivity(ApplicationSettingActivity.class).setup().get();
        assertEquals("settings shows the stored size", 2,
                ((Spinner) again.findViewById(R.id.text_size_spinner)).getSelectedItemPosition());
    }

    @Test
    public void aboutAndLatestUpdatesShowTheirAssetPagesAndSettingsShowsTheVersion() {
        TextView version = settings.findViewById(R.id.version);
        assertEquals(View.VISIBLE, version.getVisibility());
        assertTrue(version.getText().toString().startsWith(settings.getString(R.string.version) + " "));
        assertTrue(version.getText().toString().contains("\u06F1.\u06F0"));

        settings.findViewById(R.id.about_software).performClick();
        // Each click starts an HtmlViewActivity intent, which pageOf opens to read what its
        // WebView was given.
        String about = pageOf(shadowOf(settings).getNextStartedActivity());
        assertTrue(about.contains("درباره دستور"));
        assertTrue("line breaks are kept", about.contains("</title>\n</head>"));
        settings.findViewById(R.id.last_updates).performClick();
        assertTrue(pageOf(shadowOf(settings).getNextStartedActivity()).contains("نخستین نسخه برنامه"));
    }

    private static String pageOf(Intent intent) {
        // Builds the page activity from the recorded intent. It returns the HTML last passed to
        // loadDataWithBaseURL on the WebView, which must be the root layout's first child.
        HtmlViewActivity page = Robolectric.buildActivity(HtmlViewActivity.class, intent).setup().get();
        FrameLayout root = page.findViewById(R.id.html_view_root_layout);
        return shadowOf((WebView) root.getChildAt(0)).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void updateCheckOffersTheNewerVersionTheStoreHasAndOpensTheStorePage() {
        // The store reports version 7 for this app's package, and the dialog text must be the
        // update_available format filled with 7.
        installStore(Collections.singletonMap(settings.getPackageName(), 7L));
        settings.findViewById(R.id.update).performClick();
        idle();

        // The idle above let the service connection and the store's reply run, so the latest
        // dialog is the one the check opened.
        MessageDialog dialog = (MessageDialog) ShadowDialog.getLatestDialog();
        assertEquals(String.format(settings.getString(R.string.update_available), 7L), message(dialog));
        // An answer from the store sets the checked flag, here and in the up-to-date case below.
        assertTrue(Configuration.getInstance().isUpdateChecked());
        // The positive button starts an intent whose data is the store's details address for this
        // package.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("bazaar://details?id=ir.lorritor.dastoor",
                shadowOf(settings).getNextStartedActivity().getDataString());
    }

    @Test
    public void updateCheckSaysUpToDateWhenTheStoreListsNoNewerVersion() {
        installStore(Collections.<String, Long>emptyMap());
        // A fresh Configuration starts unchecked, so the flag asserted below is set by this click.
        assertFalse(Configuration.getInstance().isUpdateChecked());
        settings.findViewById(R.id.update).performClick();
        idle();

        assertEquals(settings.getString(R.string.updated), message(ShadowDialog.getLatestDialog()));
        assertTrue(Configuration.getInstance().isUpdateChecked());
    }
}
