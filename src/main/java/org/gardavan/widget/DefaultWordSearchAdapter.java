/*
 * Builds a word-search board from a base word list, records which listed words the player has
 * selected, and notifies registered DataSetObservers of changes. The constructor calls
 * setDimention, which creates a new CrossWord of the given size and places the words. It calls
 * AddWords again when space runs out, keeps only the placed words as the puzzle list and clears
 * the matches. selectWordAlong reads the letters between two points and, for a listed word not yet
 * found, stores its endpoints and notifies observers.
 */
package org.gardavan.widget;

import android.database.DataSetObserver;
import android.graphics.Point;
import android.util.Log;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.gardavan.crossword.CrossWord;
import org.gardavan.crossword.CrossWordUtils;

public class DefaultWordSearchAdapter implements WordSearchAdapter
{
    /**
     * Upper bound on AddWords attempts in one setDimention call.
     */
    private static final int MaxRetryNumber=5;

    private List<String> words;
    private List<String> baseWordList;
    private CrossWord crossWordGenerator;
    private List<DataSetObserver> dataSetObservers;
    /**
     * Found words mapped to the start and end points used to select them; the keys make each word
     * count only once.
     */
    private HashMap<String, Pair<Point,Point>> matchWords;


    public DefaultWordSearchAdapter(List<String> baseWordList, int width, int height)
    {
        this.baseWordList = baseWordList;
        dataSetObservers = new ArrayList<DataSetObserver>();
        setDimention(width, height);
    }


    private void notifyDataSetChange(){
        for(DataSetObserver observer : dataSetObservers)
            observer.onChanged();
    }

    private void notifyDataSetInvalidate(){
        for(DataSetObserver observer : dataSetObservers)
            observer.onInvalidated();
    }

    @Override
    public char[][] getBoardChars() {
        return crossWordGenerator.GetBoard();
    }

    @Override
    public String selectWordAlong(Point start, Point end) {
        // Selections that CrossWordUtils rejects are never read and yield the empty string.
        if(CrossWordUtils.canBeSelected(start,end)) {
            String word = CrossWordUtils.getWord(crossWordGenerator.GetBoard(),
                    start, end);
            // A word returns only on its first find; a repeat selection or a word outside words
            // falls through to "" without notifying.
            if (words.contains(word))
                if(!matchWords.containsKey(word)) {
                    matchWords.put(word, new Pair<Point, Point>(start, end));
                    notifyDataSetChange();
                    return word;
                }
        }
        return "";
    }

    @Override
    public Collection<Pair<Point,Point>> getFoundWordsPosition() {
        // Returns the live map view, so later finds show up in it, but after setDimention the
        // caller still holds the old map's values.
        return this.matchWords.values();
    }

    @Override
    public List<String> getWords() {
        return this.words;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        // Duplicate registrations are ignored so an observer gets one callback per change.
        if(!dataSetObservers.contains(observer))
            dataSetObservers.add(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        if(dataSetObservers.contains(observer))
            dataSetObservers.remove(observer);
    }

    @Override
    public void setDimention(int width, int height) {
        // A new map means a resize starts the puzzle with no found words.
        matchWords = new HashMap<String, Pair<Point, Point>>();
        crossWordGenerator = new CrossWord(width,height);
        List<Pair<String, CrossWord.AddResult>> addResults=null;
        // Regenerate the board until no word fails for lack of space, up to MaxRetryNumber attempts
        for(int i = 0; i< MaxRetryNumber; i++) {
            addResults =crossWordGenerator.AddWords(
                    baseWordList.toArray(new String[baseWordList.size()]));
            boolean enoughSpace=true;
            // Every non-successful result is logged, but only the not-enough-space result forces
            // another attempt.
            for(Pair<String, CrossWord.AddResult> p : addResults){
                if(!p.second.equals(CrossWord.AddResult.Successfully)) {
                    Log.e("WordSearchViewAdapter",
                            String.format("Error on word %s (%s)", p.first, p.second.toString()));
                }
                if(p.second.equals(CrossWord.AddResult.Unsuccessfully_NotEnoughSpace)) {
                    enoughSpace=false;
                }
            }
            if(enoughSpace)
                break;
            // The logged number is the next attempt's 1-based index, e.g. a failing first pass
            // (i=0) logs Retry #2.
            Log.e("WordSearchViewAdapter", String.format("Retry #%d", i + 2));
        }

        // Only words placed successfully in the last attempt form the puzzle list; addResults
        // stays null only if MaxRetryNumber is zero.
        words =new ArrayList<String>();
        if(addResults!=null)
            for(Pair<String, CrossWord.AddResult> p : addResults){
                if(p.second.equals(CrossWord.AddResult.Successfully))
                    words.add(p.first);
            }
        // Invalidate rather than change, since the board, words and matches were all replaced.
        notifyDataSetInvalidate();
    }
}
