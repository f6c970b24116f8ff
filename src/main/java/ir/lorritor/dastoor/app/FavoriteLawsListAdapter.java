/*
 * Adapts FavoriteLawsContentProvider to a StickyListHeadersListView. Each row is a TextView
 * holding the favorite's content parsed from XML, and each header is a centered TextView holding
 * the law title, wrapped in an h1 element and parsed the same way. getHeaderId returns the law id,
 * so adjacent favorites of the same law share one header. Views are reused through convertView and
 * configured only when first created.
 */
package ir.lorritor.dastoor.app;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import ir.lorritor.dastoor.R;
import ir.lorritor.dastoor.lawservice.Favorite;
import ir.lorritor.dastoor.util.UiUtils;

import org.apache.commons.lang3.StringUtils;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

class FavoriteLawsListAdapter extends BaseAdapter implements StickyListHeadersAdapter {

    private FavoriteLawsContentProvider favoriteLawsContentProvider;

    public FavoriteLawsListAdapter() {
        this.favoriteLawsContentProvider = new FavoriteLawsContentProvider();
    }

    @Override
    public int getCount() {
        return favoriteLawsContentProvider.getCount();
    }

    @Override
    public Favorite getItem(int i) {
        return favoriteLawsContentProvider.getItem(i);
    }

    @Override
    public long getItemId(int i) {
        return getItem(i).getId();
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup viewGroup) {

        TextView textView;
        // New rows show at most 3 lines, ellipsized at the end; reused rows keep that setup and
        // only get new text.
        if (convertView == null) {
            textView = new TextView(viewGroup.getContext());
            textView.setMaxLines(3);
            textView.setEllipsize(TextUtils.TruncateAt.END);
            UiUtils.setDefaultTypeface(textView);
        } else {
            textView = (TextView) convertView;
        }

        String content = favoriteLawsContentProvider.getContent(pos, false);
        // A null or empty content shows as an empty row instead of being parsed.
        textView.setText(StringUtils.isEmpty(content) ? "" : LawContentParser.fromXml(content));
        return textView;
    }

    @Override
    public View getHeaderView(int pos, View convertView, ViewGroup viewGroup) {
        TextView textView;

        if (convertView == null) {
            textView = new TextView(viewGroup.getContext());
            textView.setGravity(Gravity.CENTER);
            textView.setBackgroundResource(R.color.law_title_background);
            // The header line limit comes from the law_content_title_max_line integer resource.
            textView.setMaxLines(viewGroup.getContext().getResources().getInteger(R.integer.law_content_title_max_line));
            textView.setEllipsize(TextUtils.TruncateAt.END);
            int dim = viewGroup.getContext().getResources().getDimensionPixelSize(R.dimen.padding_small);
            textView.setPadding(dim, dim, dim, dim);
            UiUtils.setDefaultTypeface(textView);
        } else {
            textView = (TextView) convertView;
        }


        // The title is wrapped in an h1 element so it goes through the same XML parser as row
        // content.
        String content = "<h1>" + getItem(pos).getLaw().getTitle() + "</h1>";
        textView.setText(StringUtils.isEmpty(content) ? "" : LawContentParser.fromXml(content));
        return textView;
    }

    @Override
    public long getHeaderId(int i) {
        // Equal ids on neighbouring positions make the list show one shared header for them.
        return getItem(i).getLaw().getId();
    }


}
