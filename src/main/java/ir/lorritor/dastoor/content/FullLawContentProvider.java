/*
 * Serves one law's text block by block: setLaw stores the law id and fetches the law's block
 * numbers from the service, and each position maps to one entry of that list, which is passed back
 * to the service to load that block's contents. Title and subtitle are looked up from the law on
 * every call.
 */
package ir.lorritor.dastoor.content;

import ir.lorritor.dastoor.lawservice.Service;
import ir.lorritor.dastoor.lawservice.model.LawContent;

import java.util.Iterator;
import java.util.List;

public class FullLawContentProvider extends LawContentProvider {
	/**
	 * -1 means no law is set yet; getCount then reports 0 instead of reading the still-null block
	 * list.
	 */
	private int lawId = -1;
	private List<Integer> blockList;
	

	/**
	 * Providing law content with using it's id.
	 * 
	 * @param lawId 
	 * 			Law id of which the contents will be return
	 * @return this provider
	 */
	public FullLawContentProvider setLaw(int lawId) {
		this.lawId = lawId;
		this.blockList = Service.getInstance().getBlockList(lawId);
		
		return this;
	}

	@Override
	public CharSequence getTitle() {
		return Service.getInstance().getLawById(lawId)
				.getTitle();
	}

	@Override
	public CharSequence getSubTitle() {
		return Service.getInstance().getLawById(lawId)
				.getApprovalAuthority().getName();
	}

	@Override
	public int getCount() {
		return lawId >= 0 ? blockList.size() : 0;
	}

	@Override
	public Iterator<LawContent> getLawContents(int position) {
		// position indexes blockList rather than being a block number: with a list of [3, 5],
		// position 1 loads block 5. setLaw must run first.
		return Service.getInstance().getLawContents(lawId, blockList.get(position));
	}

	@Override
	public LawContent getFirstLawContent(int position) {
		return Service.getInstance().getFirstLawContent(lawId, blockList.get(position));
	}
}
