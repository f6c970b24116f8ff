/*
 * Shows the favorites in a sticky-header list inside the drawer screen, one row per favorite with
 * headers grouped by law. Tapping a row opens LawContentViewActivity on top of this screen,
 * passing the favorite's law id and law content id.
 */
package ir.lorritor.dastoor.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import ir.lorritor.dastoor.R;
import ir.lorritor.dastoor.lawservice.Favorite;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class FavoriteLawsListActivity extends DrawerActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Goes through DrawerActivity's override, which puts this layout in the drawer's content
        // slot.
        setContentView(R.layout.favorite_laws_list_activity);
        getDrawerToggle().setDrawerIndicatorEnabled(true);
        setTitle(R.string.favorite);

        StickyListHeadersListView listView = (StickyListHeadersListView) findViewById(R.id.favorites_laws_list_view);
        final FavoriteLawsListAdapter adapter = new FavoriteLawsListAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
                // The position indexes the same favorite list the adapter built its rows from.
                Favorite favorite = adapter.getItem(pos);
                Intent intent = new Intent(FavoriteLawsListActivity.this, LawContentViewActivity.class)
                        .putExtra("law_id", favorite.getLaw().getId())
                        .putExtra("law_content_id", favorite.getLawContent().getId());
                // Started on top rather than as a restarted task, so Back returns to the favorites
                // list.
                startActivity(intent);
            }
        });
    }

}
