/*
 * Tests Configuration's stored values on a fresh singleton for each test: the rating countdown
 * with its floor at zero, reset and the done flag; user contact fields; and search history saved
 * and read with a delimiter.
 */
package ir.lorritor.dastoor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ir.lorritor.dastoor.TestData;

@RunWith(RobolectricTestRunner.class)
public class ConfigurationTest {

    private Configuration config;

    @Before
    public void setUp() {
        TestData.reset();
        config = Configuration.getInstance();
    }

    @Test
    public void rankingIsNeededAfterFifteenDecrementsAndTheCountdownStopsAtZero() {
        // Fourteen decrements are not enough; the fifteenth reaches zero. The four extra ones show
        // the stored value stays at zero rather than going negative.
        for (int i = 0; i < 14; i++)
            config.decreaseRankingCountdown();
        assertFalse(config.isRankingNeeded());
        for (int i = 0; i < 5; i++)
            config.decreaseRankingCountdown();
        assertTrue(config.isRankingNeeded());
        // Reads the stored value under its preference key. The default of -1 would show up if the
        // key had never been written.
        assertEquals(0, PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getInt("ranking_countdown", -1));

        // A reset puts the countdown back, so the prompt is no longer needed.
        config.resetRankingCountdown();
        assertFalse(config.isRankingNeeded());
        for (int i = 0; i < 15; i++)
            config.decreaseRankingCountdown();
        // The done flag wins over a countdown that has run out.
        config.rankingDone();
        assertFalse("done stops the prompt for good", config.isRankingNeeded());
    }

    @Test
    public void userFieldsAreEmptyUntilSetAndKeepTheirValues() {
        // Unset user fields read as empty strings, not null.
        assertEquals("", config.getUserMobile());
        assertEquals("", config.getUserEmail());
        config.setUserMobile("09120000000");
        config.setUserEmail("user@example.com");
        assertEquals("09120000000", config.getUserMobile());
        assertEquals("user@example.com", config.getUserEmail());
    }

    @Test
    public void searchHistoryRoundTripsThroughTheDelimiter() {
        assertEquals(Collections.emptyList(), config.getSearchHistory());
        config.saveSearchHistory(Arrays.asList("قانون مدنی", "ماده ۱۰"));
        assertEquals(Arrays.asList("قانون مدنی", "ماده ۱۰"), config.getSearchHistory());

        // With a comma inside an entry, a different delimiter keeps the entry whole. This shows
        // the same delimiter is used for both saving and reading.
        config.setStringSetDelimiter(";");
        config.saveSearchHistory(Arrays.asList("a,b", "c"));
        assertEquals(Arrays.asList("a,b", "c"), config.getSearchHistory());
    }
}
