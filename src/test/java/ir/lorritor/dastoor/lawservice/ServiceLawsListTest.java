/*
 * Robolectric tests cover the law-list queries of the Service singleton. They check filtering by
 * type, approval authority, inclusive year bounds, title text and topic, and each Order's sorting.
 * They also check that a LawFilter with checked authority positions survives Java serialization.
 * The helpers turn results into id lists and build a filter holding a single authority, so the
 * expected values can be read against the sample table above.
 */
package ir.lorritor.dastoor.lawservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.SparseBooleanArray;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ir.lorritor.dastoor.TestData;
import ir.lorritor.dastoor.lawservice.model.ApprovalAuthority;
import ir.lorritor.dastoor.lawservice.model.Law;
import ir.lorritor.dastoor.lawservice.model.LawType;

/**
 * The queries behind the laws lists. Sample laws (id: type, authority, approval date, visits):
 * 1 CIVIL 1 1307/02/18 5, 2 CIVIL 1 1310/12/26 0, 3 CIVIL 1 1391/12/01 12, 10 CRIMINAL 1 1392/02/01 7,
 * 11 CRIMINAL 1 1392/12/04 0, 12 CRIMINAL 2 1384/06/07 3, 20 UNKNOWN 3 1358/09/12 9, 21 UNKNOWN 2 1386/03/20 1.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceLawsListTest {

    private IService service;

    @Before
    public void setUp() {
        TestData.install();
        service = Service.getInstance();
    }

    private static List<Integer> ids(List<Law> laws) {
        List<Integer> ids = new ArrayList<>();
        for (Law law : laws)
            ids.add(law.getId());
        return ids;
    }

    /**
     * Builds a filter with only the authority of this id, no checked positions and the given year
     * bounds; it fails when no authority has that id.
     */
    private LawFilter authority(int id, int after, int before) {
        for (ApprovalAuthority authority : service.getAllApprovalAuthority())
            if (authority.getId() == id)
                return new LawFilter(Collections.singletonList(authority), null, after, before);
        throw new AssertionError("no authority " + id);
    }

    @Test
    public void findInLawsListFiltersByTypeAuthorityYearBoundsAndTitle() {
        assertEquals(Arrays.asList(10, 11, 12), ids(service.getLawsList(LawType.CRIMINAL, null, null)));
        // Authority 2 approved laws 12 and 21.
        assertEquals(Arrays.asList(12, 21), ids(service.getLawsList(null, authority(2, 0, 0), null)));
        assertEquals(Arrays.asList(12), ids(service.getLawsList(LawType.CRIMINAL, authority(2, 0, 0), null)));
        // Both year bounds are inclusive; 0 means no bound.
        assertEquals(Arrays.asList(2, 12, 20, 21),
                ids(service.getLawsList(null, new LawFilter(null, null, 1310, 1386), null)));
        // Only the year part of the date is compared: law 3, approved in 1391/12, meets the lower
        // bound 1391.
        assertEquals(Arrays.asList(3, 10, 11), ids(service.getLawsList(null, new LawFilter(null, null, 1391, 0), null)));
        // Law 2, approved in 1310/12, passes the upper bound 1310.
        assertEquals(Arrays.asList(1, 2), ids(service.getLawsList(null, new LawFilter(null, null, 0, 1310), null)));

        // Title search for "آیین" matches laws 11, 12 and 21.
        assertEquals(Arrays.asList(11, 12, 21), ids(service.findInLawsList(null, null, null, "آیین")));
        // Law 12 (1384) is kept and law 21 (1386) falls past the bound 1385.
        assertEquals(Arrays.asList(12), ids(service.findInLawsList(null, authority(2, 0, 1385), null, "آیین")));
        assertEquals(Collections.emptyList(), ids(service.findInLawsList(LawType.CIVIL, null, null, "آیین")));

        // The same within a topic ("دادرسی کیفری": laws 10, 11, 12).
        assertEquals(Arrays.asList(10, 11), ids(service.getLawsList(5, LawType.CRIMINAL, new LawFilter(null, null, 1390, 0), null)));
        assertEquals(Arrays.asList(11, 12), ids(service.findInLawsList(5, LawType.CRIMINAL, null, null, "آیین")));
        assertEquals(Collections.emptyList(), ids(service.getLawsList(5, LawType.CIVIL, null, null)));
    }

    @Test
    public void eachOrderSortsByItsColumn() {
        // The order dialog's row i is Order.values()[i].
        for (int i = 0; i < Order.values().length; i++)
            assertEquals(i, Order.getIndex(Order.values()[i]));

        assertEquals(Arrays.asList(1, 2, 3, 10, 11, 12, 20, 21), ids(service.getLawsList(null, null, Order.DefaultRank)));
        // Sorted by full date: 1307, 1310, 1358, 1384, 1386, 1391, 1392/02, 1392/12.
        assertEquals(Arrays.asList(1, 2, 20, 12, 21, 3, 10, 11), ids(service.getLawsList(null, null, Order.Old2New)));
        assertEquals(Arrays.asList(11, 10, 3, 21, 12, 20, 2, 1), ids(service.getLawsList(null, null, Order.New2Old)));
        // Equal visit counts (2 and 11) keep id order.
        assertEquals(Arrays.asList(3, 20, 10, 1, 12, 21, 2, 11), ids(service.getLawsList(null, null, Order.VisitCount)));
        assertEquals(Arrays.asList(11, 10, 12), ids(service.getLawsList(5, LawType.CRIMINAL, null, Order.New2Old)));
    }

    @Test
    public void aFilterWithCheckedAuthoritiesIsSavedAndRestoredWhole() throws Exception {
        // As the filter dialog makes it: authority 2 checked at its position 2.
        SparseBooleanArray checked = new SparseBooleanArray();
        checked.put(2, true);
        // Copies the authority list out of the one-authority filter, as the dialog would supply
        // it.
        LawFilter filter = new LawFilter(new ArrayList<>(authority(2, 0, 0).getApprovalAuthorities()), checked, 1300, 1392);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new ObjectOutputStream(bytes).writeObject(filter);
        // A round trip through Java serialization; the restored filter still has the checked
        // position and still selects laws 12 and 21.
        LawFilter restored = (LawFilter) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertTrue(restored.getCheckedApprovalAuthoritiesPositions().get(2));
        assertEquals(Arrays.asList(12, 21), ids(service.getLawsList(null, restored, null)));
    }
}
