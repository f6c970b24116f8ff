/*
 * Serves the stored annotations as law content, mapping each position to one annotation. The
 * contents at a position are the law contents for that annotation's law and block number, fetched
 * from the shared Service.
 */
package ir.lorritor.dastoor.app;

import ir.lorritor.dastoor.content.LawContentProvider;
import ir.lorritor.dastoor.lawservice.Annotate;
import ir.lorritor.dastoor.lawservice.Service;
import ir.lorritor.dastoor.lawservice.model.LawContent;

import java.util.Iterator;
import java.util.List;

class AnnotationContentProvider extends LawContentProvider {

	private List<Annotate> annotateList;

    /**
     * Called by the adapter before it notifies observers, so counts and items match the list
     * Service returns now.
     */
    void updateList(){
        annotateList = Service.getInstance().getAnnotates();
    }

	public AnnotationContentProvider() {
		super();
        annotateList = Service.getInstance().getAnnotates();
	}

	@Override
	public int getCount() {
		return annotateList.size();
	}

	@Override
	public Iterator<LawContent> getLawContents(int position) {
		Annotate annotate = annotateList.get(position);
		return Service.getInstance().getLawContents(annotate.getLaw().getId(),
				annotate.getLawContent().getBlockNo());
	}

	@Override
	public CharSequence getTitle() {
		return null;
	}

	@Override
	public CharSequence getSubTitle() {
		return null;
	}

	public Annotate getItem(int position){
		return annotateList.get(position);
	}
}
