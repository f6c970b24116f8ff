/*
 * Robolectric tests cover the law service's favorite and annotation storage against the installed
 * sample data. They add, re-add and remove entries through the IService singleton and read the
 * results back through its queries.
 */
package ir.lorritor.dastoor.lawservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ir.lorritor.dastoor.TestData;
import ir.lorritor.dastoor.lawservice.model.LawContent;

/**
 * Service's storage of favorites and annotations (contents 1 and 5 of law 1, 25 of law 20).
 */
@RunWith(RobolectricTestRunner.class)
public class FavoriteAndAnnotateStorageTest {

    private IService service;
    private LawContent first;
    private LawContent second;

    @Before
    public void setUp() {
        TestData.install();
        // The tests go through the singleton, so the stored favorites and annotations are whatever
        // TestData.install left.
        service = Service.getInstance();
        first = service.getLawContentById(1);
        second = service.getLawContentById(5);
    }

    @Test
    public void aContentIsAFavoriteOnceAndRemovingItLeavesTheOthers() {
        service.addToFavorite(first);
        // Adding the same content twice still leaves one entry for it.
        service.addToFavorite(first);
        service.addToFavorite(second);
        assertEquals(2, service.getFavorites().size());
        assertTrue(service.isInFavorite(Arrays.asList(first, second)));
        // The list overload is true only when every content in the list is a favorite; content 25
        // is not one.
        assertFalse(service.isInFavorite(Arrays.asList(first, service.getLawContentById(25))));
        // The law overload reports law 1, which holds both favorites.
        assertTrue(service.isInFavorite(first.getLaw()));

        service.removeFavorite(first);
        assertFalse(service.isInFavorite(first));
        // After removing the first content, the one remaining entry is content 5.
        assertEquals(5, service.getFavorites().get(0).getLawContent().getId());
        assertEquals(1, service.getFavorites().size());
    }

    @Test
    public void anAnnotationIsSavedUpdatedAndRemovedByEmptyTextOrByItsContent() {
        Annotate annotate = new Annotate(first, "الف");
        service.addAnnotation(annotate);
        annotate.setAnnotate("ب");
        // Saving the same content again replaces its text rather than adding a second entry.
        service.addAnnotation(annotate);
        assertEquals(1, service.getAnnotates().size());
        assertEquals("ب", service.getAnnotate(first).getAnnotate());

        annotate.setAnnotate("");
        // Saving an empty text removes the content's annotation.
        service.addAnnotation(annotate);
        assertFalse(service.isInAnnotates(first));

        service.addAnnotation(new Annotate(second, "ج"));
        service.addAnnotation(new Annotate(first, "د"));
        // removeAnnotation finds the annotation by its content and leaves the first content's
        // annotation in place.
        service.removeAnnotation(second);
        assertFalse(service.isInAnnotates(second));
        assertTrue(service.isInAnnotates(first));
    }
}
