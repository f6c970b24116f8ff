/*
 * Defines the law service the app calls: lookups of laws, their blocks and contents, topics and
 * filter data, plus favorites, annotations, visit counts and database encryption. It also nests
 * the contracts for finding a phrase inside one law, for receiving those matches, and for
 * full-text search with a retained query and result.
 */
package ir.lorritor.dastoor.lawservice;

import android.app.Activity;
import android.util.Pair;

import ir.lorritor.dastoor.lawservice.model.ApprovalAuthority;
import ir.lorritor.dastoor.lawservice.model.Category;
import ir.lorritor.dastoor.lawservice.model.Law;
import ir.lorritor.dastoor.lawservice.model.LawContent;
import ir.lorritor.dastoor.lawservice.model.LawType;
import ir.lorritor.dastoor.lawservice.model.Topic;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import org.apache.lucene.queryparser.classic.ParseException;

public interface IService {
	/**
	 * Finder implements this by cancelling any earlier search at the start of findInLaw, so only
	 * one search runs per instance.
	 */
	public interface IFinder {
		void findInLaw(int lawId, String phrase, FindListener findListener, int highlightColor);
		void cancel();
		boolean isRunning();
	}
	
	/**
	 * In Finder these callbacks run on the search thread, and start and end are offsets into the
	 * content's tag-free text.
	 */
	public interface FindListener {
		void onStart();
		void onResultFound(LawContent lawContent, int start, int end);
		void onEnd();
	}
	
	public interface ISearcher {
		/**
		 * ParseException is Lucene's query-parser error, raised when the query string cannot be
		 * parsed.
		 */
		int SearchLaws(String queryString, SearchCriteria searchCriteria) throws IOException, ParseException;
		List<String> GetLatestSearchPhrase();
		SearchResult GetSearchResult();
		boolean IsSearchAvailable();
		String GetQuery();
	}
	
	Pair<Integer, Integer> getApprovalYearRange();
	List<LawType> getLawTypes();
	List<ApprovalAuthority> getAllApprovalAuthority();
	List<Category> getAllCategories();
	
	List<Law> getLawsList(LawType lawType, LawFilter lawFilter, Order order);
	List<Law> getLawsList(int topicNode, LawType lawType, LawFilter lawFilter, Order order);
	List<Law> findInLawsList(LawType lawType, LawFilter lawFilter, Order order, String findPhrase);
	List<Law> findInLawsList(int topicNode, LawType lawType, LawFilter lawFilter, Order order, String findPhrase);
	Law getLawById(int lawId);
	
	IService.ISearcher getSearcher();
	
	List<Topic> getTopicList(LawType lawType);
	/**
	 * The block numbers returned here are later passed back as lawBlockNumber to getLawContents
	 * and getFirstLawContent, as FullLawContentProvider does.
	 */
	List<Integer> getBlockList(int lawID);
	LawContent getLastReadLaw();
	List<LawContent> getLawTree(int lawId);
	
	/**
	 * Iterates over every content of a law; Finder closes it when it is a CloseableIterator.
	 */
	Iterator<LawContent> getLawContentIterator(int lawID);
	Iterator<LawContent> getLawContents(int lawID, int lawBlockNumber);
	LawContent getFirstLawContent(int lawID, int lawBlockNumber);
	
	int getMinLawBlockNumber(int lawID);
	int getMaxLawBlockNumber(int lawID);

	String encryptDecrypt(String source);
	
	String getFootnoteText(int lawID);
	LawContent getLawContentById(int lawContentId);
	List<Topic> getLawTopics(Law law);
	
	/*
	 * Methods for favorite stuffs
	 */
	List<Favorite> getFavorites();
	boolean isInFavorite(LawContent lc);
	boolean isInFavorite(List<LawContent> contents);
	boolean isInFavorite(Law law);
	void addToFavorite(LawContent lc);
	void removeFavorite(LawContent lc);
	
	/*
	 * Methods for annotates stuffs
	 */
	List<Annotate> getAnnotates();
	boolean isInAnnotates(LawContent lc);
	Annotate getAnnotate(LawContent lc);
	void addAnnotation(Annotate annotate);
	void removeAnnotation(LawContent lc);
	void deleteAnnotation(Annotate annotation);
	
	void encryptDB(Activity srcActivity);
	
	void incrementVisitCount(int lawId);
	
}
