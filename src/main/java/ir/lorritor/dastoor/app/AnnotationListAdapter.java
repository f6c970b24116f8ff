/*
 * Feeds a sticky-header list of annotations. Each row is an AnnotateView showing an annotation's
 * parsed law text, and each header is a centered text view with the law's title. Rows and headers
 * read from one AnnotationContentProvider, whose list is refreshed whenever the data set is
 * reported changed. Header ids are law ids, so adjacent annotations on the same law share one
 * header.
 */
package ir.lorritor.dastoor.app;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import ir.lorritor.dastoor.R;
import ir.lorritor.dastoor.lawservice.Annotate;
import ir.lorritor.dastoor.util.UiUtils;
import ir.lorritor.dastoor.view.AnnotateView;

import org.apache.commons.lang3.StringUtils;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

class AnnotationListAdapter extends BaseAdapter implements
        StickyListHeadersAdapter {

	private AnnotationContentProvider annotationContentProvider;

	public AnnotationListAdapter() {
		super();
		annotationContentProvider = new AnnotationContentProvider();
	}

    @Override
    public void notifyDataSetChanged() {
        // Refreshing before super.notifyDataSetChanged means the list redraws from the new
        // annotation list, not the old one.
        annotationContentProvider.updateList();
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return annotationContentProvider.getCount();
    }

    @Override
    public Annotate getItem(int i) {
        return annotationContentProvider.getItem(i);
    }

    @Override
    public long getItemId(int i) {
        return getItem(i).getId();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null)
            view = new AnnotateView(viewGroup.getContext());
        // Empty or null content shows as an empty string; anything else is parsed from XML into
        // styled text.
        String content = annotationContentProvider.getContent(i, false);
        CharSequence text = StringUtils.isEmpty(content) ? "" : LawContentParser
                .fromXml(content);
        ((AnnotateView) view).setData(text, annotationContentProvider.getItem(i));
        return view;
    }

    @Override
    public View getHeaderView(int i, View view, ViewGroup viewGroup) {
        TextView headerView;
        // Styling happens only when a new view is made; recycled header views already carry it and
        // only get new text.
        if (view == null) {
            headerView = new TextView(viewGroup.getContext());
            headerView.setGravity(Gravity.CENTER);
            headerView.setBackgroundResource(R.color.law_title_background);
            headerView.setMaxLines(viewGroup.getContext().getResources().getInteger(R.integer.law_content_title_max_line));
            headerView.setEllipsize(TextUtils.TruncateAt.END);
            final int padding = viewGroup.getContext().getResources().getDimensionPixelSize(R.dimen.padding_small);
            headerView.setPadding(padding, padding, padding, padding);
            UiUtils.setDefaultTypeface(headerView);
        } else {
            headerView = (TextView) view;
        }
        // set text
        String title = "<h1>" + getItem(i).getLaw().getTitle() + "</h1>";
        CharSequence text = StringUtils.isEmpty(title) ? "" : LawContentParser
                .fromXml(title);
        headerView.setText(text);
        return headerView;
    }

    @Override
    public long getHeaderId(int i) {
        return getItem(i).getLaw().getId();
    }
}
