/*
 * A Robolectric test checks how SearchCriteria turns its filters into query strings. Each id is
 * followed by a space, and the list is wrapped in parentheses. It also checks the search scope,
 * with and without filters set.
 */
package ir.lorritor.dastoor.lawservice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ir.lorritor.dastoor.TestData;
import ir.lorritor.dastoor.lawservice.model.LawType;

@RunWith(RobolectricTestRunner.class)
public class SearchCriteriaTest {

    @Before
    public void setUp() {
        TestData.install();
    }

    @Test
    public void filterStringsListTheIdsOrNothingWithoutAFilter() {
        SearchCriteria criteria = new SearchCriteria();
        // With no filter set, each filter string is empty and the scope covers both Text and
        // Title.
        assertEquals("", criteria.getLawTypesString());
        assertEquals("", criteria.getCategoriesString());
        assertEquals("", criteria.getApprovalAuthoritiesString());
        assertArrayEquals(new String[]{"Text", "Title"}, criteria.getSearchScope());

        // Authorities come in their "order" column: ids 1, 3, 2.
        criteria.setApprovalAuthorities(Service.getInstance().getAllApprovalAuthority().subList(1, 3));
        criteria.setCategories(Service.getInstance().getAllCategories());
        criteria.setLawTypes(Arrays.asList(LawType.CRIMINAL, LawType.UNKNOWN));
        criteria.setSearchScope(Arrays.asList(SearchCriteria.DocumentScope.Title));
        // Ids keep the list order: CRIMINAL is 2 and UNKNOWN is 0, and the authorities come out 3
        // then 2, not sorted.
        assertEquals("(2 0 )", criteria.getLawTypesString());
        assertEquals("(1 2 3 )", criteria.getCategoriesString());
        assertEquals("(3 2 )", criteria.getApprovalAuthoritiesString());
        assertArrayEquals(new String[]{"Title"}, criteria.getSearchScope());
    }
}
