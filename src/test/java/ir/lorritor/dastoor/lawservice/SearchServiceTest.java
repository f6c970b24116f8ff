/*
 * Robolectric tests run the searcher from the Service singleton over the index installed by
 * TestData. The count SearchLaws returns is the number of matching blocks, and GetSearchResult
 * gives each hit's law, block number and highlighted content. Tests cover criteria by type,
 * category, authority, approval years, scope and order. The last test checks that a searcher made
 * before the index exists picks it up once it is installed.
 */
package ir.lorritor.dastoor.lawservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Pair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.io.FileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ir.lorritor.dastoor.TestData;
import ir.lorritor.dastoor.app.Configuration;
import ir.lorritor.dastoor.lawservice.model.LawContent;
import ir.lorritor.dastoor.lawservice.model.LawType;

/** Searches over the shipped index (src/test/resources/sample_data.sql: "ماده" is in 12 blocks of 7 laws). */
@RunWith(RobolectricTestRunner.class)
public class SearchServiceTest {

    private IService.ISearcher searcher;

    @Before
    public void setUp() {
        TestData.install();
        searcher = Service.getInstance().getSearcher();
    }

    @Test
    public void searchWithoutCriteriaFindsEveryBlockAndHighlightsTheMatches() throws Exception {
        assertTrue(searcher.IsSearchAvailable());
        // An empty phrase finds nothing.
        assertEquals(12, searcher.SearchLaws("ماده", null));
        assertEquals(0, searcher.SearchLaws("", null));

        // Arabic-Indic digits in a phrase query: only law 1's block 4 holds "ماده 190".
        assertEquals(1, searcher.SearchLaws("\"ماده ١٩٠\"", null));
        // GetQuery gives the phrase as searched, with its digits turned to ASCII.
        assertEquals("\"ماده 190\"", searcher.GetQuery());
        SearchResult result = searcher.GetSearchResult();
        assertEquals(1, result.getLaw(0).getId());
        assertEquals(4, result.getBlockNo(0));
        // The true flag returns the block text with each matched term wrapped in highlight tags.
        assertTrue(result.getContent(0, true).contains("<highlight>ماده</highlight> <highlight>190</highlight>"));

        // The whole block, matches highlighted, then the link to the law at the block's first content.
        Iterator<LawContent> contents = result.getContent(0);
        assertEquals(9, contents.next().getId());
        assertEquals(10, contents.next().getId());
        assertTrue(contents.next().getContent().contains("<highlight>190</highlight>"));
        assertEquals("<fulllaw law_id=\"9\"/>", contents.next().getContent());
    }

    @Test
    public void eachCriterionLeavesOutTheOtherLaws() throws Exception {
        SearchCriteria types = new SearchCriteria();
        types.setLawTypes(Arrays.asList(LawType.CRIMINAL, LawType.UNKNOWN));
        // Laws of either type hold 5 of the 12 blocks.
        assertEquals(5, searcher.SearchLaws("ماده", types));

        SearchCriteria categories = new SearchCriteria();
        // subList(1, 2) picks only the second category in the list.
        categories.setCategories(Service.getInstance().getAllCategories().subList(1, 2));
        assertEquals(4, searcher.SearchLaws("ماده", categories));

        // Authority 2, "هیئت وزیران", approved laws 12 and 21.
        SearchCriteria authorities = new SearchCriteria();
        authorities.setApprovalAuthorities(Service.getInstance().getAllApprovalAuthority().subList(2, 3));
        assertEquals(2, searcher.SearchLaws("ماده", authorities));

        // Laws 3 (1391), 12 (1384) and 21 (1386).
        SearchCriteria years = new SearchCriteria();
        years.setApprovalDate(new Pair<String, String>("1384", "1391"));
        // Both year bounds are inclusive: laws approved in 1384 and in 1391 count.
        assertEquals(3, searcher.SearchLaws("ماده", years));

        years.setLawTypes(Collections.singletonList(LawType.CIVIL));
        // Criteria combine: of the three laws in that year range, only law 3 is CIVIL.
        assertEquals(1, searcher.SearchLaws("ماده", years));
    }

    @Test
    public void scopeChoosesBetweenTopHeadingsAndText() throws Exception {
        // "کلیات" is only in the top headings of laws 10, 11 and 12.
        SearchCriteria criteria = new SearchCriteria();
        criteria.setSearchScope(Collections.singletonList(SearchCriteria.DocumentScope.Title));
        // Title scope searches only the top headings and Text only the body, so the same word
        // gives 3 hits and then none.
        assertEquals(3, searcher.SearchLaws("کلیات", criteria));
        criteria.setSearchScope(Collections.singletonList(SearchCriteria.DocumentScope.Text));
        assertEquals(0, searcher.SearchLaws("کلیات", criteria));
    }

    /** The laws of the hits, each once, in hit order. */
    private List<Integer> lawsInOrder(String phrase, Order order) throws Exception {
        SearchCriteria criteria = new SearchCriteria();
        criteria.setResultOrder(order);
        searcher.SearchLaws(phrase, criteria);
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < searcher.GetSearchResult().getResultsCount(); i++) {
            int id = searcher.GetSearchResult().getLaw(i).getId();
            // Keeps only the first hit of each law, so a law with several matching blocks appears
            // once, at its first place.
            if (!ids.contains(id))
                ids.add(id);
        }
        return ids;
    }

    @Test
    public void dateOrdersSortByTheWholeApprovalDate() throws Exception {
        // As the laws list orders them (ServiceLawsListTest), law 20 having no "ماده".
        assertEquals(Arrays.asList(11, 10, 3, 21, 12, 2, 1), lawsInOrder("ماده", Order.New2Old));
        assertEquals(Arrays.asList(1, 2, 12, 21, 3, 10, 11), lawsInOrder("ماده", Order.Old2New));
    }

    @Test
    public void aSearcherMadeBeforeTheIndexWasCopiedSearchesIt() throws Exception {
        // Empties the index folder, so a searcher made now finds no index.
        FileUtils.cleanDirectory(Configuration.getInstance().getIndexFolder());
        SearchService early = new SearchService();
        assertFalse(early.IsSearchAvailable());
        TestData.install();
        // The same instance reports the index once it is copied, so availability is not fixed at
        // construction.
        assertTrue(early.IsSearchAvailable());
        assertEquals(12, early.SearchLaws("ماده", null));
    }
}
