/*
 * Searches one law's text for a phrase on a background thread, reports every match to a listener,
 * and builds highlighted snippets around a match. findInLaw cancels any earlier search, stores the
 * iterator, phrase, listener and color in fields the runnable reads, then starts a new thread. The
 * runnable scans each content's tag-free text and calls onStart, then onResultFound per match,
 * then onEnd. findThread doubles as the stop signal: cancel clears it and joins, and the loop ends
 * once the running thread is no longer findThread.
 */
package ir.lorritor.dastoor.lawservice;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.BackgroundColorSpan;
import android.util.Pair;

import com.j256.ormlite.dao.CloseableIterator;

import ir.lorritor.dastoor.lawservice.model.LawContent;

import java.text.BreakIterator;
import java.util.Iterator;
import java.util.Locale;

import org.gardavan.util.TextUtils;

public class Finder implements IService.IFinder {
	private Runnable findRunnable = new Runnable() {
		
		@Override
		public void run() {
            if (isRunning() && listener != null) {
            	listener.onStart();
            }
            
			// Comparing thread identity lets cancel or a newer search stop this thread: once
			// findThread is null or another thread, the loop exits after the current content.
			while (Thread.currentThread() == findThread && lawContentIterator.hasNext()) {
				LawContent lawContent = lawContentIterator.next();
				String plainTextContent = lawContent.getPureText(LawContent.PureTextType.RemoveAllTags);
				
				int startPosition = 0;
				
				Pair<Integer, Integer> result;
				do {
					result = TextUtils.findString(plainTextContent, searchPhrase, startPosition);
					
					// A span whose end is not past its start ends the scan of this content, which
					// also stops startPosition from staying in place.
					if (result.second <= result.first) break;
					
					if (isRunning() && listener != null) {
		            	listener.onResultFound(lawContent, result.first, result.second);
		            }
					
					// Resumes at the match end, so overlapping matches are not reported.
					startPosition = result.second;
				} while (startPosition < plainTextContent.length());
			}
            
            // Once cancel has cleared findThread, isRunning is false and listener calls are
            // skipped.
            if (isRunning() && listener != null) {
            	listener.onEnd();
            }
            
            closeIterator();
		}
	};

	/**
	 * volatile so the search thread sees cancel clearing the field or a new search replacing it.
	 */
	private volatile Thread findThread;
	private IService.FindListener listener;
	private int highlightColor;
	private Iterator<LawContent> lawContentIterator;
	private String searchPhrase;

	/**
	 * How many word borders splitAndHighlight steps outward on each side of a match.
	 */
	private static int SPLIT_HIGHLIGHT_WORD_THRESHOLD = 8;

	@Override
	public void findInLaw(int lawId, String word, IService.FindListener findListener, int highlightColor) {
		/* find in law iterator part declaration */
		cancel();

		lawContentIterator = Service.getInstance().getLawContentIterator(lawId);
		searchPhrase = word;
		listener = findListener;
		this.highlightColor = highlightColor;
		
		/* find in law iterator part execution */
		findThread = new Thread(findRunnable);
		findThread.start();
	}
	
	@Override
	public void cancel() {
		if (findThread != null && findThread.isAlive()) {
			Thread tmpFindInLawThread = findThread;
			// Cleared before join so the running loop sees it is no longer findThread and exits;
			// join then waits for it to finish before the iterator is closed.
			findThread = null;
			try {
				tmpFindInLawThread.join();
				closeIterator();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public boolean isRunning() {
		return findThread != null && findThread.isAlive();
	}

	private void closeIterator() {
		if (lawContentIterator != null && lawContentIterator instanceof CloseableIterator) {
			try {
				((CloseableIterator<LawContent>)lawContentIterator).close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static CharSequence splitAndHighlight(CharSequence fullContent, int searchResultStartPosition, int searchResultEndPosition, int highlightColor) {
		// Word borders come from a break iterator with an Arabic locale, run on the plain string
		// form of the content.
		BreakIterator borderIterator = BreakIterator.getWordInstance(new Locale("ar", "AE"));
		borderIterator.setText(fullContent.toString());
		
		// step back a few words before the match, keeping the last valid border
		int splitStartPosition = searchResultStartPosition;
		// Moves back at most eight word borders; DONE or reaching position 0 stops early and keeps
		// the last valid border.
		for (int i = 0; i < SPLIT_HIGHLIGHT_WORD_THRESHOLD && splitStartPosition > 0; i++) {
			int precedingPosition = borderIterator.preceding(splitStartPosition);
			if (precedingPosition == BreakIterator.DONE) break;
			splitStartPosition = precedingPosition;
		}
		
		// step forward a few words after the match, keeping the last valid border
		int splitEndPosition = searchResultEndPosition;
		// Moves forward at most eight word borders, stopping early at DONE or at the end of the
		// text.
		for (int i = 0; i < SPLIT_HIGHLIGHT_WORD_THRESHOLD && splitEndPosition < fullContent.length(); i++) {
			int followingPosition = borderIterator.following(splitEndPosition);
			if (followingPosition == BreakIterator.DONE) break;
			splitEndPosition = followingPosition;
		}
		
		SpannableStringBuilder resultContent = new SpannableStringBuilder();
		// The snippet stays empty unless at least one character lies between the two borders.
		if (splitEndPosition > splitStartPosition) {
			if (splitStartPosition > 0) resultContent.append("...");
			// Shifts match offsets into the snippet: with the snippet starting at 20, a match at
			// 30..35 and a three-character leading ellipsis, the span covers 13..18.
			int containerStartPosition = searchResultStartPosition - splitStartPosition + resultContent.length();
			int containerEndPosition = searchResultEndPosition - splitStartPosition + resultContent.length();
			resultContent.append(fullContent,splitStartPosition,splitEndPosition);
			// EXCLUSIVE_INCLUSIVE means text inserted at the span's end extends the highlight,
			// while text inserted at its start does not.
			resultContent.setSpan(new HighlightSpan(highlightColor), containerStartPosition, containerEndPosition, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			// Trailing ellipsis only when text was cut after the snippet.
			if (splitEndPosition < fullContent.length()) resultContent.append("...");
		}
		
		return resultContent;
	}
	
	private static class HighlightSpan extends BackgroundColorSpan {
		public HighlightSpan(int color) {
			super(color);
		}
	}
}
