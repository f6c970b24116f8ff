package ir.lorritor.dastoor.content;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.net.Uri;

import ir.lorritor.dastoor.lawservice.Finder;
import ir.lorritor.dastoor.lawservice.IService;
import ir.lorritor.dastoor.lawservice.model.LawContent;

/**
 * Search suggestion provider with one result row per match. Only query is supported; the other
 * operations throw.
 */
public class InstantSearchInLawContentProvider extends ContentProvider {
	private int lawId;
	private Finder finder;
	private static final String[] COLUMNS = new String[] { "_id",
	SearchManager.SUGGEST_COLUMN_TEXT_1 };
	private MatrixCursor cursor;
	private IService.FindListener findInLawListener = new IService.FindListener() {
		
		@Override
		public void onStart() {
			
		}
		
		@Override
		public void onResultFound(LawContent lawContent, int start, int end) {
			// The snippet is the match plus up to 10 characters on each side, clamped to the text.
			// A match at 3..8 in a 12-character text gives 0..12. The offsets are in the text
			// without tags, so the snippet is cut from that text.
			String text = lawContent.getPureText(LawContent.PureTextType.RemoveAllTags);
			String resultContent = text.substring(
					Math.max(start - 10, 0),
					Math.min(end + 10, text.length())
					);
			
			Object[] row = createRow(1, resultContent);
			
			cursor.addRow(row);
		}
		
		@Override
		public void onEnd() {
			cursor.requery();
		}
	};

	@Override
	public boolean onCreate() {
		finder = new Finder();
		
		lawId = 20;
		
		return true;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}

	@Override
	public String getType(Uri uri) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException();
	}

	@Override
	public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		String query = uri.getLastPathSegment();
	    // A missing or empty last path segment gives no cursor at all.
	    if (query == null || query.length() == 0) {
	        return null;
	    }
	    
	    // Each query gets a fresh cursor, and the listener writes into whichever cursor is
	    // current. Queries run one at a time, so no other search writes into it.
	    cursor = new MatrixCursor(COLUMNS);
		
		// Finder searches on its own thread; the cursor is returned only once that search has
		// ended, so the caller never reads it while rows are added.
		findInLaw(query);
		while (finder.isRunning()) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				finder.cancel();
			}
		}
		
		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}
	
	private void findInLaw(String findPhrase) {
		// Finder cancels any search still running before it starts this one.
		finder.findInLaw(lawId, findPhrase, findInLawListener, Color.BLUE);
	}
	
	private Object[] createRow(Integer id, String text) {
		return new Object[] { id, text };
	}
}
