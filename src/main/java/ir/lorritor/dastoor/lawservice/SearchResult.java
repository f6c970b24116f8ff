package ir.lorritor.dastoor.lawservice;

import ir.lorritor.dastoor.lawservice.model.Law;
import ir.lorritor.dastoor.lawservice.model.LawContent;

import java.util.Iterator;

/**
 * Every index i is a position in the hit list, from 0 to getResultsCount() - 1.
 */
public interface SearchResult {

	/**
	 * Count of results
	 */
	int getResultsCount();

	/**
	 * Returns text fragments of matched documents
	 */
	String getContent(int i, boolean fragmented);

	Iterator<LawContent> getContent(int i);

	/**
	 * Returns a law, the content of which matched the search query
	 */
	Law getLaw(int i);

	int getBlockNo(int i);
}
