package ir.lorritor.dastoor.app;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;

import ir.lorritor.dastoor.R;
import ir.lorritor.dastoor.content.LawRelationsContentProvider;

public class LawRelationsViewActivity extends DrawerActivity {
    public static final String LawContentsIdParam = "LawContentsIdParam";

    private LawContentFragment lawContentFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.law_relations_activity_title);
        getDrawerToggle().setDrawerIndicatorEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // At least one id is required. A missing or empty extra throws, so the activity fails at
        // creation.
        int[] lawContentIds = getIntent().getIntArrayExtra(LawContentsIdParam);
        if (lawContentIds == null || lawContentIds.length == 0) {
            throw new RuntimeException();
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        lawContentFragment = LawContentFragment.newInstance(true);
        LawRelationsContentProvider contentProvider = new LawRelationsContentProvider(lawContentIds);
        // The provider is set before the transaction commits, so the fragment has its content when
        // it is created. Replacing drops the fragment restored after a rotation, which has none.
        lawContentFragment.setContentProvider(contentProvider);
        fragmentManager.beginTransaction().replace(R.id.container_view_id, lawContentFragment).commit();
    }
}
