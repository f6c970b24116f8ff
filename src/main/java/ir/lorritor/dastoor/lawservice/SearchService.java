/*
 * Builds and queries a Lucene full-text index of law contents and hands back highlighted matches.
 * index rebuilds the index with one document per law block, carrying the block's title and text
 * plus its law's date, category, type, authority, law id and block number. SearchLaws parses the
 * phrase over the chosen fields, adds a filter from the criteria's ids and date range, picks a
 * sort and keeps every hit in the shared hits array. concreteSearchResult maps each hit back to
 * its law and block through the stored ids, reads the content again from Service and marks the
 * query terms with highlight tags.
 */
package ir.lorritor.dastoor.lawservice;

import ir.lorritor.dastoor.app.Configuration;
import ir.lorritor.dastoor.lawservice.model.Law;
import ir.lorritor.dastoor.lawservice.model.LawContent;
import ir.lorritor.dastoor.util.PersianReshape;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.fa.PersianAnalyzer;
import org.apache.lucene.analysis.util.CharArraySet;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.queryparser.classic.MultiFieldQueryParser;
import org.apache.lucene.queryparser.classic.ParseException;
import org.apache.lucene.queryparser.classic.QueryParser;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.QueryWrapperFilter;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.Sort;
import org.apache.lucene.search.SortField;
import org.apache.lucene.search.TermRangeQuery;
import org.apache.lucene.search.TopFieldDocs;
import org.apache.lucene.search.highlight.Highlighter;
import org.apache.lucene.search.highlight.InvalidTokenOffsetsException;
import org.apache.lucene.search.highlight.NullFragmenter;
import org.apache.lucene.search.highlight.QueryScorer;
import org.apache.lucene.search.highlight.SimpleHTMLFormatter;
import org.apache.lucene.search.highlight.SimpleSpanFragmenter;
import org.apache.lucene.store.Directory;
import org.apache.lucene.store.SimpleFSDirectory;
import org.apache.lucene.util.BytesRef;
import org.apache.lucene.util.Version;

public class SearchService implements IService.ISearcher {

	public static final String		FIELD_TITLE					= "Title";
	public static final String		FIELD_TEXT					= "Text";
	public static final String		FIELD_APPROVAL_DATE			= "ApprovalDate";
	public static final String		FIELD_CATEGORY_ID			= "CategoryId";
	private static final String		FIELD_LAW_TYPE				= "LawType";
	public static final String		FIELD_LAW_ID				= "LawId";
	private static final String		FIELD_BLOCK_NO				= "BlockId";
	public static final String		FIELD_APPROVAL_AUTHORITIES_ID	= "ApprovalAuthoritiesId";

	private static final int		HITS_PER_PAGE				= 20;

	private Query					query;
	private QueryWrapperFilter		queryWrapperFilter;
	private ScoreDoc[]				hits;

	private IndexSearcher			searcher;
	private IndexReader				indexReader;

	private SearchResult			searchResult;
	private Directory				indexDirectory;

	private Sort					sort						= Sort.RELEVANCE;

	/**
	 * Used for indexing, query parsing and highlighting alike, so terms in the index, the query
	 * and the highlighted text are split the same way.
	 */
	private PersianAnalyzer			analyzer;

	private static final int		FRAGMENT_SIZE				= 70;

	private static final int		MAX_NUM_FRAGMENT			= 3;

	private String					searchPhrase;

	private void index(Directory indexDirectory2) {
		IndexWriterConfig iwc;
		IndexWriter writer = null;
		try {
			// CREATE mode replaces any existing index, so each run rebuilds from scratch; if the
			// writer cannot be opened, documents are still built but none is written.
			iwc = new IndexWriterConfig(Version.LUCENE_36, analyzer).setOpenMode(IndexWriterConfig.OpenMode.CREATE);
			writer = new IndexWriter(indexDirectory, iwc);
		}
		catch (IOException e) {
			e.printStackTrace();
		}

		List<Law> laws = Service.getInstance().getLawsList(null, null, null);

		for (Law law : laws) {
			Document doc = null;
			Iterator<LawContent> contentIterator = Service.getInstance().getLawContentIterator(law.getId());
			// Starts below any block number of zero or more, so the first content opens a
			// document; contents are expected in non-decreasing block order, since a smaller
			// number is added to the current document instead of starting a new one.
			int crtBlockNo = -1;
			int lawId = law.getId();

			while (contentIterator.hasNext()) {
				LawContent lc = contentIterator.next();

				int blockNo = lc.getBlockNo();

				// each block of a law becomes one index document
				if (blockNo > crtBlockNo) {
					// The finished previous block is written only when a new block begins; the
					// last block of each law is written after the loop.
					if (doc != null && writer != null)
						try {
							writer.addDocument(doc);
						}
						catch (IOException e) {
							e.printStackTrace();
						}
					doc = new Document();

					try {
						// The date is one term, e.g. "1391/12/01", so it compares and sorts as a whole.
						// A law without an approval date gets the term "no date" instead.
						doc.add(new Field(SearchService.FIELD_APPROVAL_DATE, law.getApprovalDate(), Field.Store.NO, Field.Index.NOT_ANALYZED));
					}
					catch (NullPointerException e) {
						doc.add(new Field(SearchService.FIELD_APPROVAL_DATE, "no date", Field.Store.NO, Field.Index.NOT_ANALYZED));
					}
					// Ids are analyzed so that the filter query, parsed with the same analyzer,
					// finds them; LawId and BlockId are also stored because results read them back
					// to locate the block.
					doc.add(new Field(SearchService.FIELD_CATEGORY_ID, Integer.toString(law.getCategory().getId()), Field.Store.NO, Field.Index.ANALYZED));
					doc.add(new Field(SearchService.FIELD_LAW_TYPE, Integer.toString(law.getType().ordinal()), Field.Store.NO, Field.Index.ANALYZED));
					doc.add(new Field(SearchService.FIELD_LAW_ID, Integer.toString(lawId), Field.Store.YES, Field.Index.ANALYZED));
					doc.add(new Field(SearchService.FIELD_BLOCK_NO, Integer.toString(blockNo), Field.Store.YES, Field.Index.ANALYZED));
					doc.add(new Field(SearchService.FIELD_APPROVAL_AUTHORITIES_ID, Integer.toString(law.getApprovalAuthority().getId()), Field.Store.NO, Field.Index.ANALYZED));

					crtBlockNo = blockNo;
				}

				try {
					String text = lc.getPureText(LawContent.PureTextType.RemoveAllTags);
					// Contents without a parent go to the Title field and all others to Text;
					// several contents of one block add several values to the same field.
					if (lc.getParent() == null)
						doc.add(new Field(SearchService.FIELD_TITLE, text, Field.Store.NO, Field.Index.ANALYZED));
					else
						doc.add(new Field(SearchService.FIELD_TEXT, text, Field.Store.NO, Field.Index.ANALYZED));
				}
				catch (NullPointerException e) {
					e.printStackTrace();
				}

			}
			if (doc != null && writer != null)
				try {
					writer.addDocument(doc);
				}
				catch (IOException e) {
					e.printStackTrace();
				}
		}

		try {
			if (writer != null)
				writer.close();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds an instance with no directory, analyzer or reader.
	 */
	public SearchService(String constructorToDisableWarnings) {}

	public SearchService() throws IOException {
		indexDirectory = new SimpleFSDirectory(Configuration.getInstance().getIndexFolder());
		// The stop-word set is empty, so no words are dropped from indexed text or from queries.
		analyzer = new PersianAnalyzer(Version.LUCENE_36, new CharArraySet(Version.LUCENE_31, 0, false));

		// Without an index the reader stays null, and SearchLaws opens it on first use.
		if (DirectoryReader.indexExists(indexDirectory))
			indexReader = IndexReader.open(indexDirectory);
	}

	@Override
	public List<String> GetLatestSearchPhrase() {
		throw new UnsupportedOperationException("Not implemented");
	}

	@Override
	public boolean IsSearchAvailable() {
		try {
			// Reports only whether an index exists in the directory; an I/O error counts as
			// unavailable.
			if (DirectoryReader.indexExists(indexDirectory))
				return true;
			else
				return false;
		}
		catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	@Override
	public int SearchLaws(String queryString, SearchCriteria searchCriteria) throws IOException, ParseException {
		// Cleared first so that a search without filters does not reuse the previous search's
		// filter.
		queryWrapperFilter = null;

		queryString = PersianReshape.convertNumericChars(queryString);
		// Stored before the empty check, so GetQuery returns the phrase even when no search runs;
		// an empty phrase returns 0 and leaves the previous query and hits in place.
		searchPhrase = queryString;

		if (StringUtils.isEmpty(queryString))
			return 0;

		if (searchCriteria == null)
			searchCriteria = new SearchCriteria();

		// Parses the phrase across every field in the scope, so a term may match either the title
		// or the text of a block.
		query = new MultiFieldQueryParser(Version.LUCENE_36, searchCriteria.getSearchScope(), analyzer).parse(queryString);

		// The reader is opened here when no index existed at construction, and reopened when the
		// index was rebuilt since; the searcher is made again over a new reader.
		if (indexReader == null)
			indexReader = DirectoryReader.open(indexDirectory);
		else {
			DirectoryReader changedReader = DirectoryReader.openIfChanged((DirectoryReader) indexReader);
			if (changedReader != null) {
				indexReader.close();
				indexReader = changedReader;
				searcher = null;
			}
		}
		if (searcher == null)
			searcher = new IndexSearcher(indexReader);

		// Each list filter becomes field:(ids), joined with AND; the parser's default OR applies
		// inside the parentheses, so a block must match one id of every given list, e.g. types 0
		// and 2 with category 5 give LawType:(0 2 )AND CategoryId:(5 ).
		StringBuilder filterString = new StringBuilder();
		boolean notEmpty = false;

		String f = searchCriteria.getLawTypesString();
		if (!StringUtils.isEmpty(f)) {
			filterString.append(FIELD_LAW_TYPE).append(":").append(f);
			notEmpty = true;
		}

		f = searchCriteria.getCategoriesString();
		if (!StringUtils.isEmpty(f)) {
			filterString.append(notEmpty ? "AND " : "").append(FIELD_CATEGORY_ID).append(":").append(f);
			notEmpty = true;
		}

		f = searchCriteria.getApprovalAuthoritiesString();
		if (!StringUtils.isEmpty(f)) {
			filterString.append(notEmpty ? "AND " : "").append(FIELD_APPROVAL_AUTHORITIES_ID).append(":").append(f);
			notEmpty = true;
		}

		TermRangeQuery dateFilterQuery = null;
		// Both ends are inclusive string comparisons: with bounds 1390 and 1391, both 1390/05/10
		// and 1391/12/01 fall inside because they sort between "1390" and "1391" followed by the
		// highest char, while 1392/01/01 falls outside.
		if (searchCriteria.getApprovalDate() != null) {
			// The bounds are years and the terms whole dates, so the upper bound takes in every
			// date that starts with its year.
			dateFilterQuery = new TermRangeQuery(FIELD_APPROVAL_DATE, new BytesRef(searchCriteria.getApprovalDate().first), new BytesRef(searchCriteria.getApprovalDate().second + Character.MAX_VALUE), true, true);
		}

		// The date range and the id filter become MUST clauses of one boolean query, which is used
		// as a filter and so removes hits without changing their scores.
		BooleanQuery booleanQuery = null;
		if (dateFilterQuery != null) {
			booleanQuery = new BooleanQuery();
			booleanQuery.add(dateFilterQuery, BooleanClause.Occur.MUST);
		}

		if (!StringUtils.isEmpty(filterString)) {
			QueryParser qp = new QueryParser(Version.LUCENE_36, FIELD_TEXT, analyzer);
			Query filterQuery = qp.parse(filterString.toString());

			if (booleanQuery == null)
				booleanQuery = new BooleanQuery();
			booleanQuery.add(filterQuery, BooleanClause.Occur.MUST);
		}

		// ApprovalDate sorts as a string: New2Old reversed, Old2New ascending.
		switch (searchCriteria.getResultOrder()) {
			case New2Old:
				sort = new Sort(new SortField(FIELD_APPROVAL_DATE, SortField.Type.STRING, true));
				break;
			case Old2New:
				sort = new Sort(new SortField(FIELD_APPROVAL_DATE, SortField.Type.STRING));
				break;
			// DefaultRank and any other order fall back to score ranking.
			default:
				sort = Sort.RELEVANCE;
				break;
		}

		if (booleanQuery != null)
			queryWrapperFilter = new QueryWrapperFilter(booleanQuery);

		// Asks for up to maxDoc hits, so every match is kept in one array instead of being paged;
		// totalHits is returned as the count.
		TopFieldDocs topDocs = searcher.search(query, queryWrapperFilter, indexReader.maxDoc(), sort);
		hits = topDocs.scoreDocs;
		// The result object is built only after query is set, because its scorer takes the query
		// at construction.
		searchResult = new concreteSearchResult();
		return topDocs.totalHits;
	}

	@Override
	public SearchResult GetSearchResult() {
		// Before any search, this builds a result over whatever query and hits are current.
		if (searchResult == null)
			searchResult = new concreteSearchResult();

		return searchResult;
	}

	@Override
	public String GetQuery() {
		return searchPhrase;
	}

	/**
	 * Reads hits and indexReader from the enclosing service at each call, so an older result
	 * object sees a later search's hits while its scorer keeps the query it was built with.
	 */
	class concreteSearchResult implements SearchResult {

		private static final String	HIGHLIGHT_POST_TAG	= "</highlight>";
		private static final String	HIGHLIGHT_PRE_TAG	= "<highlight>";

		private final QueryScorer	queryScorer			= new QueryScorer(query);

		private static final String	HIGHLIGHT_SEPARATOR	= "...";

		private Highlighter			highlighter			= new Highlighter(new SimpleHTMLFormatter(HIGHLIGHT_PRE_TAG, HIGHLIGHT_POST_TAG), queryScorer);

		public concreteSearchResult() {}

		@Override
		public int getResultsCount() {
			return hits.length;
		}

		@Override
		public String getContent(int docId, boolean fragmented) {
			// Joins the tag-free text of every content in the hit's block with spaces and
			// highlights it; fragmented mode cuts spans of about 70 characters and keeps up to
			// three, joined by "...", while NullFragmenter treats the whole text as one fragment.
			String result = null;
			try {
				// docId is a position in hits; the Lucene document at that hit gives the stored
				// law id and block number.
				int lawId = Integer.parseInt(indexReader.document(hits[docId].doc).get(SearchService.FIELD_LAW_ID));
				int blockNo = Integer.parseInt(indexReader.document(hits[docId].doc).get(SearchService.FIELD_BLOCK_NO));

				Iterator<LawContent> content = Service.getInstance().getLawContents(lawId, blockNo);
				StringBuilder allText = new StringBuilder();
				while (content.hasNext()) {
					LawContent lc = content.next();
					String text = lc.getPureText(LawContent.PureTextType.RemoveAllTags);
					allText.append(text).append(" ");
				}
				TokenStream tokenStream = analyzer.tokenStream(SearchService.FIELD_TEXT, new StringReader(allText.toString()));

				if (fragmented) // text fragments
					highlighter.setTextFragmenter(new SimpleSpanFragmenter(queryScorer, FRAGMENT_SIZE));
				else
					// whole content
					highlighter.setTextFragmenter(new NullFragmenter());

				result = highlighter.getBestFragments(tokenStream, allText.toString(), MAX_NUM_FRAGMENT, HIGHLIGHT_SEPARATOR);
			}
			catch (IOException | InvalidTokenOffsetsException e) {
				e.printStackTrace();
			}
			// A failed read gives null, so the caller shows the plain content instead.
			return result == null ? null : "<range>" + result + "</range>";
		}

		@Override
		public Iterator<LawContent> getContent(int i) {
			// Highlights each content's raw content in place, keeps the original text where
			// nothing matched, and appends one extra content holding a fulllaw reference built
			// from the first content's id; an I/O or highlighting error returns whatever was
			// collected so far.
			List<LawContent> lawContents = new ArrayList<LawContent>();
			Iterator<LawContent> contentIterator = Collections.<LawContent> emptyList().iterator();

			try {
				int lawId = Integer.parseInt(indexReader.document(hits[i].doc).get(SearchService.FIELD_LAW_ID));
				int blockNo = Integer.parseInt(indexReader.document(hits[i].doc).get(SearchService.FIELD_BLOCK_NO));

				contentIterator = Service.getInstance().getLawContents(lawId, blockNo);

				while (contentIterator.hasNext()) {
					LawContent lc = contentIterator.next();
					String text = lc.getContent();
					// Empty content is replaced by a fixed text so the highlighter always gets
					// input.
					if (StringUtils.isEmpty(text))
						text = "null content exception";
					TokenStream tokenStream = analyzer.tokenStream(SearchService.FIELD_TITLE, new StringReader(text));

					highlighter.setTextFragmenter(new NullFragmenter());

					String result = highlighter.getBestFragments(tokenStream, text, MAX_NUM_FRAGMENT, HIGHLIGHT_SEPARATOR);
					if (result.length() == 0)
						lc.setContent(text);
					else
						lc.setContent(result);
					lawContents.add(lc);
				}
				LawContent lastLawContent = new LawContent();
				// reference to the law
				lastLawContent.setContent((String.format("<fulllaw law_id=\"%d\"/>", lawContents.get(0).getId())));

				lawContents.add(lastLawContent);

			}
			catch (IOException | InvalidTokenOffsetsException e) {
				e.printStackTrace();
			}

			return lawContents.iterator();
		}

		@Override
		public Law getLaw(int i) {
			// Returns null when the stored document cannot be read.
			Law law = null;
			try {
				law = Service.getInstance().getLawById(Integer.parseInt(indexReader.document(hits[i].doc).get(SearchService.FIELD_LAW_ID)));
			}
			catch (IOException e) {
				e.printStackTrace();
			}
			return law;
		}

		@Override
		public int getBlockNo(int i) {
			// Returns 0 when the stored document cannot be read.
			int blockNo = 0;
			try {
				blockNo = Integer.parseInt(indexReader.document(hits[i].doc).get(SearchService.FIELD_BLOCK_NO));
			}
			catch (IOException e) {
				e.printStackTrace();
			}
			return blockNo;
		}
	}
}
