/*
 * Drives the law-content screen, the favorites list and the annotations list through Robolectric
 * to check that bookmarking, selection actions and annotation dialogs change what the Service
 * singleton stores and what the lists show. Screens are opened and rows read through the helpers
 * imported from LawContentViewActivityTest, while the Service is queried directly to confirm each
 * change. The tests follow the user's path: act on a law's rows, open a drawer entry, build the
 * next activity from the intent it started, then follow a row click to the intent after that.
 */
package ir.lorritor.dastoor.app;

import static ir.lorritor.dastoor.app.LawContentViewActivityTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import ir.lorritor.dastoor.R;
import ir.lorritor.dastoor.TestData;
import ir.lorritor.dastoor.lawservice.Annotate;
import ir.lorritor.dastoor.lawservice.Service;
import ir.lorritor.dastoor.lawservice.model.LawContent;
import ir.lorritor.dastoor.view.AnnotateView;
import ir.lorritor.dastoor.view.LawContentView;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import se.emilsjolander.stickylistheaders.WrapperView;

/**
 * Favorites and annotations of law 1 (rows: block 0 = contents 1-4, 1 = 5-6, 2 = 7-8, 3 = 9-11).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LawFavoritesAndAnnotationsTest {

    /**
     * Reinstalls the sample data before every test, so each test reads and changes the content ids
     * in the class comment starting from what TestData sets.
     */
    @Before
    public void setUp() {
        TestData.install();
    }

    /**
     * Looks a content up by id through the Service singleton, the same object the assertions pass
     * back to isInFavorite, getAnnotate and isInAnnotates.
     */
    static LawContent content(int id) {
        return Service.getInstance().getLawContentById(id);
    }

    @Test
    public void aRowReboundFromAnImmutableEntryCanBeBookmarkedAgain() {
        // Row 0 is block 0 of law 1. It is bound with the second flag true and then false, and the
        // bookmark view must be visible after the second call, so whatever the first bind did to
        // that view must not carry over.
        LawContentView row = row(list(open("law_id", 1)), 0);
        row.bookmark(false, true);
        row.bookmark(false, false);
        assertEquals(View.VISIBLE, row.findViewById(R.id.bookmark_view).getVisibility());
    }

    @Test
    public void bookmarkAndSelectionAddAndRemoveFavoritesListedUnderLawHeaders() {
        LawContentViewActivity activity = open("law_id", 1);
        ListView list = list(activity);
        // Clicking row 0's bookmark makes content 1, the first content of block 0, a favorite; a
        // second click at the end removes it again.
        row(list, 0).findViewById(R.id.bookmark_view).performClick();
        assertTrue(Service.getInstance().isInFavorite(content(1)));
        Service.getInstance().addToFavorite(content(27)); // law 20, between two favorites of law 1

        // Row 3 is block 3 (contents 9-11); the long press starts the selection with it and the
        // add item stores content 9.
        longPress(list, 3);
        actionModeItem(activity, R.id.action_add_to_favorite);
        assertTrue(Service.getInstance().isInFavorite(content(9)));
        // With every selected row a favorite the selection offers removal.
        actionModeItem(activity, R.id.action_remove_from_favorite);
        assertFalse(Service.getInstance().isInFavorite(content(9)));
        // Added back, so the favorites hold three contents: 1 and 9 of law 1, and 27 of law 20.
        actionModeItem(activity, R.id.action_add_to_favorite);

        drawerItem(activity, R.id.favorites_law);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        FavoriteLawsListActivity favorites = Robolectric.buildActivity(FavoriteLawsListActivity.class, intent).setup().get();
        idle();
        StickyListHeadersListView favoritesList = (StickyListHeadersListView) favorites.findViewById(R.id.favorites_laws_list_view);
        FavoriteLawsListAdapter adapter = (FavoriteLawsListAdapter) favoritesList.getAdapter();
        // Rows are grouped by law: positions 0 and 1 share law 1's header and content 27 sits at
        // position 2 under law 20's header, although it was favorited before content 9.
        assertEquals(3, adapter.getCount());
        assertEquals("قانون مدنی", ((TextView) adapter.getHeaderView(0, null, favoritesList)).getText().toString());
        assertEquals(adapter.getHeaderId(0), adapter.getHeaderId(1));
        assertEquals("قانون اساسی جمهوری اسلامی ایران", ((TextView) adapter.getHeaderView(2, null, favoritesList)).getText().toString());
        assertTrue(((TextView) adapter.getView(1, null, favoritesList)).getText().toString().startsWith("جلد دوم - در قراردادها"));

        // Position 2 is passed as both position and id; the click must start the content screen
        // with content 27's id.
        favoritesList.getWrappedList().performItemClick(null, 2, 2);
        intent = shadowOf(favorites).getNextStartedActivity();
        assertEquals(27, intent.getIntExtra("law_content_id", -1));
        LawContentViewActivity law20 = open(intent);
        // Law 20 shows three rows; row 1 holds content 27, which opens expanded with its bookmark
        // checked.
        assertEquals(3, count(list(law20)));
        assertTrue(row(list(law20), 1).isExpanded());
        assertTrue(((android.widget.Checkable) row(list(law20), 1).findViewById(R.id.bookmark_view)).isChecked());

        // The first screen's list is still usable after the other screens were opened.
        row(list, 0).findViewById(R.id.bookmark_view).performClick();
        assertFalse(Service.getInstance().isInFavorite(content(1)));
    }

    /**
     * Fills and confirms the most recently shown dialog, which must be an annotate dialog, so
     * callers open it first or the instanceof check fails. An empty text deletes the annotation,
     * as the next test shows.
     */
    static void saveAnnotation(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof LawContentFragment.AnnotateDialog);
        ((EditText) dialog.findViewById(R.id.edit_text)).setText(text);
        dialog.findViewById(R.id.ok_btn).performClick();
        idle();
    }

    @Test
    public void annotateItemAnnotatesTheFirstCheckedRowAndTheIconEditsOrRemovesIt() {
        LawContentViewActivity activity = open("law_id", 1);
        ListView list = list(activity);
        // Row 1 is selected, row 2 added, row 1 unchecked again: the annotation goes to row 2.
        longPress(list, 1);
        tap(list, 2);
        tap(list, 1);
        actionModeItem(activity, R.id.action_annotate);
        saveAnnotation("یادداشت نخست");
        // Row 2 is block 2 (contents 7-8), so its first content 7 holds the note, and content 5 of
        // row 1 gets none.
        assertEquals("یادداشت نخست", Service.getInstance().getAnnotate(content(7)).getAnnotate());
        assertNull(Service.getInstance().getAnnotate(content(5)));

        // Back is pressed and the looper idled before row 2's annotation icon is read; the icon
        // must then be visible.
        activity.onBackPressed();
        idle();
        View icon = row(list, 2).findViewById(R.id.annotation_view);
        assertEquals(View.VISIBLE, icon.getVisibility());
        icon.performClick();
        // The icon reopens the dialog filled with the saved text; saving it empty removes the
        // annotation.
        assertEquals("یادداشت نخست", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.edit_text)).getText().toString());
        saveAnnotation("");
        assertFalse(Service.getInstance().isInAnnotates(content(7)));
    }

    /**
     * Idles so the list is laid out, then turns an adapter position into a child index: with first
     * visible position 1, position 3 is child 2. Each child is a WrapperView, and its getItem is
     * the AnnotateView. The position must be on screen.
     */
    static AnnotateView annotationRow(StickyListHeadersListView list, int position) {
        idle();
        ListView rows = list.getWrappedList();
        return (AnnotateView) ((WrapperView) rows.getChildAt(position - rows.getFirstVisiblePosition())).getItem();
    }

    static String annotation(StickyListHeadersListView list, int position) {
        return ((TextView) annotationRow(list, position).findViewById(R.id.annotate_view)).getText().toString();
    }

    @Test
    public void drawerAnnotationsListEditsAndDeletesRowsAndOpensTheLaw() {
        // Listed by law, whatever the order they were written in.
        Service.getInstance().addAnnotation(new Annotate(content(27), "یادداشت دو"));
        LawContentViewActivity activity = open("law_id", 1);
        longPress(list(activity), 0);
        actionModeItem(activity, R.id.action_annotate);
        saveAnnotation("یادداشت یک");

        drawerItem(activity, R.id.annotations);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        AnnotationListActivity annotations = Robolectric.buildActivity(AnnotationListActivity.class, intent).setup().get();
        StickyListHeadersListView list = (StickyListHeadersListView) annotations.findViewById(R.id.annotations_list_view);
        // Two rows: content 1's note comes first although content 27's note was stored before it,
        // and position 1 carries law 20's header.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("یادداشت یک", annotation(list, 0));
        assertEquals("قانون اساسی جمهوری اسلامی ایران",
                ((TextView) list.getAdapter().getHeaderView(1, null, list)).getText().toString());

        // The edit icon opens the annotate dialog that saveAnnotation fills, and the row shows the
        // new text once it is saved.
        annotationRow(list, 0).findViewById(R.id.annotation_edit_view).performClick();
        saveAnnotation("یادداشت یک، ویرایش‌شده");
        assertEquals("یادداشت یک، ویرایش‌شده", annotation(list, 0));

        // Delete asks first; only the message dialog's positive button removes the row, leaving
        // content 27's note at position 0.
        annotationRow(list, 0).findViewById(R.id.annotation_delete_view).performClick();
        ((MessageDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("یادداشت دو", annotation(list, 0));

        // Tapping the remaining row starts the content screen with both ids, law 20 and content
        // 27.
        list.getWrappedList().performItemClick(null, 0, 0);
        intent = shadowOf(annotations).getNextStartedActivity();
        assertEquals(20, intent.getIntExtra("law_id", -1));
        assertEquals(27, intent.getIntExtra("law_content_id", -1));
    }
}
