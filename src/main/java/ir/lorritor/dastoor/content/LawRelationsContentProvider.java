/*
 * Shows a fixed set of law contents given by primary keys, one content per position, all loaded
 * once in the constructor; it has no title or subtitle.
 */
package ir.lorritor.dastoor.content;

import ir.lorritor.dastoor.lawservice.Service;
import ir.lorritor.dastoor.lawservice.model.LawContent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LawRelationsContentProvider extends LawContentProvider {

	private List<LawContent> lawContents;

	public LawRelationsContentProvider(int[] relationsPrimaryKey) {
		
		makeLawContentsList(relationsPrimaryKey);
	}

	private void makeLawContentsList(int[] relationsPrimaryKey) {
		
		// Keys are fetched in array order, so position i matches relationsPrimaryKey[i], and a
		// repeated key appears twice. Whatever getLawContentById returns is added as is.
		lawContents = new ArrayList<LawContent>(relationsPrimaryKey.length);
		
		for (int key : relationsPrimaryKey) {
			LawContent lawContent = Service.getInstance().getLawContentById(key);
			
			lawContents.add(lawContent);
		}
	}

	@Override
	public int getCount() {
		return lawContents.size();
	}

	@Override
	public Iterator<LawContent> getLawContents(int position) {
		// Wraps the single content in a one-item list so it fits the iterator-per-position
		// contract of the base class.
		LawContent lawContent = lawContents.get(position);
		
		List<LawContent> tmpList = new ArrayList<LawContent>();
		tmpList.add(lawContent);
		
		return tmpList.iterator();
	}

	@Override
	public CharSequence getTitle() {
		return null;
	}

	@Override
	public CharSequence getSubTitle() {
		return null;
	}
}
