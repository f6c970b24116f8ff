/*
 * Base for the sources that feed law text to the reader. Subclasses supply a position count, an
 * iterator of LawContent per position, and a title and subtitle. This class builds on
 * getLawContents to return a position's first item or an HTML rendering of all its items.
 */
package ir.lorritor.dastoor.content;

import com.j256.ormlite.dao.CloseableIterator;

import ir.lorritor.dastoor.lawservice.model.LawContent;

import java.io.Closeable;
import java.util.Iterator;

import org.apache.commons.lang3.StringUtils;

public abstract class LawContentProvider {
	
	public abstract int getCount();
	
	public abstract Iterator<LawContent> getLawContents(int position);
	
	/**
	 * Get the first law content at the given position.
	 * 
	 * @param position
	 * @return
	 */

	public LawContent getFirstLawContent(int position){
		// Takes a fresh iterator for each call and returns only its head, or null when the
		// position has no contents.
		Iterator<LawContent> iterator = getLawContents(position);
		if(iterator.hasNext()){
			return iterator.next();
		}
		
		return null;
	}

	/**
	 * Get formatted content as HTML
	 * @param position
	 * @param removeHyperlink
	 * @return
	 */
	public String getContent(int position, boolean removeHyperlink){
		
		Iterator<LawContent> iterator = getLawContents(position);
		
		// A null iterator yields an empty string rather than an exception.
		if(iterator != null){
			StringBuilder contentBuilder = new StringBuilder();
			
			while(iterator.hasNext()){
				LawContent lawContent = iterator.next();
				
				// With removeHyperlink set, the text with hyperlinks stripped is used; otherwise
				// the stored content is used as is.
				String contentText = removeHyperlink ?
						lawContent.getPureText(LawContent.PureTextType.RemoveHyperlink) :
							lawContent.getContent();

				// Null or empty text is skipped, so no empty element is emitted.
				if(!StringUtils.isEmpty(contentText)){					
					// Level above 0 becomes a heading of that level, so level 2 with text A gives
					// <h2>A</h2>; otherwise a paragraph carries the content id, so id 7 gives <p
					// id="7">...</p>.
					if(lawContent.getLevel() > 0){
						contentBuilder.append("<h");
						contentBuilder.append(String.valueOf(lawContent.getLevel()));
						contentBuilder.append(">");
						contentBuilder.append(contentText);
						contentBuilder.append("</h");
						contentBuilder.append(String.valueOf(lawContent.getLevel()));
						contentBuilder.append(">");
					} else {
						contentBuilder.append("<p");

						contentBuilder.append(" id=\"");
						contentBuilder.append(String.valueOf(lawContent.getId()));
						contentBuilder.append("\"");

						contentBuilder.append(">");
						contentBuilder.append(contentText);
						contentBuilder.append("</p>");
					}
				}
			}
			
			// Closed only after every item is read; a failed close is printed and the built HTML
			// is still returned.
			if(iterator instanceof Closeable){
				/*
				 * Closeable iterators hold resources and need closing.
				 */
				try {
					((CloseableIterator<LawContent>)iterator).close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			return contentBuilder.toString();
		}
		
		return "";
	}
	
	/**
	 * Get summarized content
	 * @param position
	 * @return
	 */
	public String getSummarizedContent(int position){
		// No summary by default; SearchLawContentProvider overrides this.
		return "";
	}

	/**
	 * Return text for TitleText
	 * 
	 * @return
	 */
	public abstract CharSequence getTitle();
	
	/**
	 * Return text for SubTitleText
	 * 
	 * @return
	 */
	public abstract CharSequence getSubTitle();
}
