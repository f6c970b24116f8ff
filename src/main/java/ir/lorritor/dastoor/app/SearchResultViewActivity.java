/*
 * Shows search results by placing a LawContentFragment, with block titles on and a
 * SearchLawContentProvider as its source, into the container view. The drawer indicator is
 * replaced by an Up arrow.
 */
package ir.lorritor.dastoor.app;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import ir.lorritor.dastoor.R;
import ir.lorritor.dastoor.content.SearchLawContentProvider;

public class SearchResultViewActivity extends DrawerActivity{
  private LawContentFragment lawContentFragment;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setTitle(R.string.search_result);

    getDrawerToggle().setDrawerIndicatorEnabled(false);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    FragmentManager fm = getSupportFragmentManager();

    lawContentFragment = new LawContentFragment();
    lawContentFragment.showBlockLawTitle(true);
    // A fresh provider is created on each onCreate and handed to the new fragment.
    SearchLawContentProvider contentProvider = new SearchLawContentProvider();
    lawContentFragment.setContentProvider(contentProvider);
    // Replacing drops the fragment restored after a rotation, which has no provider.
    fm.beginTransaction().replace(R.id.container_view_id, lawContentFragment)
      .commit();

  }
}
