package ir.lorritor.dastoor.lawservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Pair;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ir.lorritor.dastoor.TestData;
import ir.lorritor.dastoor.lawservice.model.LawContent;
import ir.lorritor.dastoor.lawservice.model.LawType;

/** Searches over the shipped index (src/test/resources/sample_data.sql: "ماده" is in 12 blocks of 6 laws). */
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
        assertEquals(12, searcher.SearchLaws("ماده", null));
        assertEquals(0, searcher.SearchLaws("", null));

        // Arabic-Indic digits in a phrase query: only law 1's block 4 holds "ماده 190".
        assertEquals(1, searcher.SearchLaws("\"ماده ١٩٠\"", null));
        assertEquals("\"ماده 190\"", searcher.GetQuery());
        SearchResult result = searcher.GetSearchResult();
        assertEquals(1, result.getLaw(0).getId());
        assertEquals(4, result.getBlockNo(0));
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
        assertEquals(5, searcher.SearchLaws("ماده", types));

        SearchCriteria categories = new SearchCriteria();
        categories.setCategories(Service.getInstance().getAllCategories().subList(1, 2));
        assertEquals(4, searcher.SearchLaws("ماده", categories));

        // Authority 2, "هیئت وزیران", approved laws 12 and 21.
        SearchCriteria authorities = new SearchCriteria();
        authorities.setApprovalAuthorities(Service.getInstance().getAllApprovalAuthority().subList(2, 3));
        assertEquals(2, searcher.SearchLaws("ماده", authorities));

        // Laws 3 (1391), 12 (1384) and 21 (1386).
        SearchCriteria years = new SearchCriteria();
        years.setApprovalDate(new Pair<String, String>("1384", "1391"));
        assertEquals(3, searcher.SearchLaws("ماده", years));

        years.setLawTypes(Collections.singletonList(LawType.CIVIL));
        assertEquals(1, searcher.SearchLaws("ماده", years));
    }

    @Test
    public void scopeChoosesBetweenTopHeadingsAndText() throws Exception {
        // "کلیات" is only in the top headings of laws 10, 11 and 12.
        SearchCriteria criteria = new SearchCriteria();
        criteria.setSearchScope(Collections.singletonList(SearchCriteria.DocumentScope.Title));
        assertEquals(3, searcher.SearchLaws("کلیات", criteria));
        criteria.setSearchScope(Collections.singletonList(SearchCriteria.DocumentScope.Text));
        assertEquals(0, searcher.SearchLaws("کلیات", criteria));
    }
}
