/*
 * Tests CrossWord placement and CrossWordUtils reading of a line of cells. Placement results are
 * checked through locate, which tries every ordered pair of cells that canBeSelected accepts and
 * compares the text read between them, so the assertions do not depend on where a word lands.
 */
package org.gardavan.crossword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;
import android.util.Pair;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CrossWordTest {

    /** The start and end cells between which CrossWordUtils reads word on the board, or null. */
    public static Point[] locate(char[][] board, String word) {
        // Cells are numbered row-major: with width 6, index 8 becomes row 1, column 2, and Point x
        // holds the row; a 6x4 board gives 24 cells and 576 pairs.
        for (int a = 0; a < board.length * board[0].length; a++)
            for (int b = 0; b < board.length * board[0].length; b++) {
                Point start = new Point(a / board[0].length, a % board[0].length);
                Point end = new Point(b / board[0].length, b % board[0].length);
                if (CrossWordUtils.canBeSelected(start, end) && word.equals(CrossWordUtils.getWord(board, start, end)))
                    return new Point[]{start, end};
            }
        return null;
    }

    @Test
    public void placesTheWordsOnABoardOfTheGivenSize() {
        // Width 6 and height 4 give a board of 4 rows with 6 characters each.
        CrossWord crossWord = new CrossWord(6, 4);
        List<Pair<String, CrossWord.AddResult>> results = crossWord.AddWords(new String[]{"CAT", "DOG", "HORSE"});

        assertEquals(6, crossWord.getWidth());
        assertEquals(4, crossWord.getHeight());
        char[][] board = crossWord.GetBoard();
        assertEquals(4, board.length);
        assertEquals(6, board[0].length);
        // longest first
        assertEquals("HORSE", results.get(0).first);
        for (Pair<String, CrossWord.AddResult> result : results) {
            assertEquals(CrossWord.AddResult.Successfully, result.second);
            // The word is the failure message, naming the word that could not be found.
            assertNotNull(result.first, locate(board, result.first));
        }
        // every other cell gets a filler letter
        assertTrue(crossWord.toString().matches("[A-Z]{6}(\n[A-Z]{6}){3}"));
    }

    @Test
    public void refusesASubWordAndAWordWithNoRoom() {
        // Results come back longest first: SCATTER has 7 letters and no 4x4 line fits it, SCAT
        // fits, and CAT lies inside SCAT.
        List<Pair<String, CrossWord.AddResult>> results = new CrossWord(4, 4).AddWords(new String[]{"CAT", "SCATTER", "SCAT"});

        assertEquals(CrossWord.AddResult.Unsuccessfully_NotEnoughSpace, results.get(0).second);
        assertEquals(CrossWord.AddResult.Successfully, results.get(1).second);
        assertEquals(CrossWord.AddResult.Unsuccessfully_SubWord, results.get(2).second);
    }

    @Test
    public void readsAWordAlongALineBetweenTwoCells() {
        // Rows read CAT, XOY, ZWG; the main diagonal is C, O, G.
        char[][] board = {"CAT".toCharArray(), "XOY".toCharArray(), "ZWG".toCharArray()};

        assertEquals("CAT", CrossWordUtils.getWord(board, new Point(0, 0), new Point(0, 2)));
        // Swapping the end cells reads the same cells backwards.
        assertEquals("TAC", CrossWordUtils.getWord(board, new Point(0, 2), new Point(0, 0)));
        assertEquals("CXZ", CrossWordUtils.getWord(board, new Point(0, 0), new Point(2, 0)));
        assertEquals("COG", CrossWordUtils.getWord(board, new Point(0, 0), new Point(2, 2)));
        assertEquals("C", CrossWordUtils.getWord(board, new Point(0, 0), new Point(0, 0)));
        // (0,0) to (1,2) is neither a row, a column nor a diagonal, so the result is empty.
        assertEquals("", CrossWordUtils.getWord(board, new Point(0, 0), new Point(1, 2)));
    }
}
