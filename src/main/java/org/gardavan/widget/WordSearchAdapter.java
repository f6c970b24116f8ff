package org.gardavan.widget;

import android.database.DataSetObserver;
import android.graphics.Point;
import android.util.Pair;

import java.util.Collection;
import java.util.List;

public interface WordSearchAdapter {
	public char[][] getBoardChars();
	public List<String> getWords();
	
	/**
	 * change number of rows and number of columns in board
	 * @param colsNo
	 * @param rowsNo
	 */
	public void setDimention(int colsNo,int rowsNo);
	
	/**
	 * chooses a word from selected cells.
	 * 
	 * @param firstPoint: x and y of first selected points. two item point
	 * @param lastPoint: x and y of last selected points.   two item point
	 * @return Selected word.
	 */
	public String selectWordAlong(Point firstPoint,Point lastPoint);
	
	/** 
	 * get position of match founded words
	 * @return positions
	 */
	public Collection<Pair<Point,Point>> getFoundWordsPosition();
	
	/**
	 * Observers are registered here so they can be told when the board or word list changes.
	 */
	public void registerDataSetObserver(DataSetObserver observer);
	public void unregisterDataSetObserver(DataSetObserver observer);
}
