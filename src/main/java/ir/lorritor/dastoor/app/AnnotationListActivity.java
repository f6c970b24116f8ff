/*
 * Builds a drawer screen around a sticky-header list of Annotate items. Tapping a row opens
 * LawContentViewActivity at that annotation's law and law content. An EventBus subscription, held
 * from onCreate until onDestroy, asks the adapter to redraw on each AnnotateView.AnnotationUpdat
 * event.
 */
package ir.lorritor.dastoor.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import de.greenrobot.event.EventBus;

import ir.lorritor.dastoor.R;
import ir.lorritor.dastoor.lawservice.Annotate;
import ir.lorritor.dastoor.view.AnnotateView;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Lists the user's annotations, with a sticky header per law. The list reloads whenever an
 * annotation is saved or deleted.
 */
public class AnnotationListActivity extends DrawerActivity {

    private AnnotationListAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.annotation_list_activity);
        getDrawerToggle().setDrawerIndicatorEnabled(true);
        setTitle(R.string.annotations);

        StickyListHeadersListView listView = (StickyListHeadersListView) findViewById(R.id.annotations_list_view);
        adapter = new AnnotationListAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
                Annotate annotate = adapter.getItem(pos);
                // Both ids travel as extras under these keys, so any reader of this intent must
                // use the same names.
                Intent intent = new Intent(AnnotationListActivity.this, LawContentViewActivity.class)
                        .putExtra("law_id", annotate.getLaw().getId())
                        .putExtra("law_content_id", annotate.getLawContent().getId());
                startActivity(intent);
            }
        });

        // Paired with the unregister in onDestroy; without it the bus would keep this activity as
        // a subscriber after it is destroyed.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * EventBus finds this method by its onEventMainThread name and parameter type, and calls it on
     * the main thread, where the list's views can be touched.
     */
    public void onEventMainThread(AnnotateView.AnnotationUpdat event) {
        adapter.notifyDataSetChanged();
    }
}
