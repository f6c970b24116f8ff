/*
 * Exposes the searcher's current result through the provider API. Each call reads the search
 * result afresh from the service singleton, so count, contents and title follow whichever search
 * ran last.
 */
package ir.lorritor.dastoor.content;

import ir.lorritor.dastoor.R;
import ir.lorritor.dastoor.lawservice.Service;
import ir.lorritor.dastoor.lawservice.model.LawContent;

import java.util.Iterator;

import org.gardavan.app.GardaVanApplication;
import org.gardavan.util.TextUtils;

public class SearchLawContentProvider extends LawContentProvider {

	@Override
	public CharSequence getTitle() {
		// Fills the result count and the query into a string resource, then turns its digits into
		// Persian digits for right-to-left display.
		String titleStr = String.format(GardaVanApplication.getContext().getString(R.string.search_result_title), 
				getCount(),
				Service.getInstance().getSearcher().GetQuery());
		
		return TextUtils.reshapeToPersianDigit(titleStr, TextUtils.BIDI_RTL);
	}

	@Override
	public CharSequence getSubTitle() {
		return null;
	}

	@Override
	public int getCount() {
		return Service.getInstance().getSearcher()
				.GetSearchResult().getResultsCount();
	}

	@Override
	public Iterator<LawContent> getLawContents(int position) {
		return Service.getInstance().getSearcher()
				.GetSearchResult().getContent(position);
	}

	/**
	 * Summaries come from the search result itself instead of the base class's empty string.
	 */
	@Override
	public String getSummarizedContent(int position) {
		return Service.getInstance().getSearcher()
				.GetSearchResult().getContent(position, true);
	}
}
