/*
 * Drives DynamicListAdapter with a fake loader that serves five items two per page, and with a
 * listener that records events and asks for the next page on every completion, so one loadNextPage
 * call chains page after page. waitForLoads sleeps and runs the paused main looper until the
 * loader has run enough times and no load is outstanding.
 */
package org.gardavan.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.gardavan.content.AsyncListDataLoader;
import org.gardavan.content.ServiceListResponse;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DynamicListAdapterTest {

    /**
     * A null item array stands for a failed response with code 500; the total is always 5.
     */
    static class Page implements ServiceListResponse<Integer, String> {
        final String[] items;
        Page(String[] items) { this.items = items; }
        public Integer getResponseCode() { return items == null ? 500 : 200; }
        public boolean isFailed() { return items == null; }
        public String[] getResult() { return items; }
        public int getTotal() { return 5; }
    }

    /** Serves ITEMS two at a time from where the last page ended; with failing set, every page fails. */
    static class PagedLoader extends AsyncListDataLoader<ServiceListResponse<Integer, String>> {
        static final List<String> ITEMS = Arrays.asList("a", "b", "c", "d", "e");
        int calls;
        boolean failing;
        PagedLoader(Context context) { super(context); }
        @Override
        public ServiceListResponse<Integer, String> loadInBackground() {
            calls++;
            if (failing)
                return new Page(null);
            // Clamping keeps subList in range once every item is served; pages come out as a,b,
            // then c,d, then e, then empty, which makes four calls.
            int from = Math.min(loadedCount, ITEMS.size());
            return new Page(ITEMS.subList(from, Math.min(from + 2, ITEMS.size())).toArray(new String[0]));
        }
    }

    final List<String> events = new ArrayList<String>();

    private DynamicListAdapter<Integer, String> adapter(PagedLoader loader) {
        // getView returns null, because only the loaded data is checked.
        final DynamicListAdapter<Integer, String> adapter = new DynamicListAdapter<Integer, String>(loader) {
            public View getView(int position, View convertView, ViewGroup parent) { return null; }
        };
        adapter.registerLoadListener(new DynamicListAdapter.OnListLoadListener<Integer>() {
            public void onLoadStart() { events.add("start"); }
            public void onLoadComplete() {
                events.add("complete");
                // Requests the next page from inside the completion callback, which chains the
                // loads.
                adapter.loadNextPage(false);
            }
            public void onLoadFail(Integer errorCode) { events.add("fail " + errorCode); }
        });
        return adapter;
    }

    private void waitForLoads(PagedLoader loader, int calls) throws InterruptedException {
        // At most 300 rounds of 10 ms; a last event of "start" means a load is still outstanding.
        for (int i = 0; i < 300 && (loader.calls < calls || events.get(events.size() - 1).equals("start")); i++) {
            Thread.sleep(10);
            // Runs the delivery posted to the main looper, which Robolectric does not run on its
            // own.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void loadsPageAfterPageUntilAnEmptyPage() throws Exception {
        PagedLoader loader = new PagedLoader(RuntimeEnvironment.getApplication());
        DynamicListAdapter<Integer, String> adapter = adapter(loader);

        adapter.loadNextPage(false);
        waitForLoads(loader, 4);

        assertEquals(PagedLoader.ITEMS, adapter.getItems());
        // Four rounds, the last bringing the empty page, after which no further start is recorded.
        assertEquals(Arrays.asList("start", "complete", "start", "complete", "start", "complete", "start", "complete"), events);
    }

    @Test
    public void aFailedPageIsTriedOnceMoreThenReported() throws Exception {
        PagedLoader loader = new PagedLoader(RuntimeEnvironment.getApplication());
        loader.failing = true;
        DynamicListAdapter<Integer, String> adapter = adapter(loader);

        // The adapter starts a second load on its own after the first failure, then reports the
        // code.
        adapter.loadNextPage(false);
        waitForLoads(loader, 2);
        // A request after the failure does not reach the loader again; calls stays at 2.
        adapter.loadNextPage(false);

        assertEquals(2, loader.calls);
        assertEquals(Arrays.asList("start", "start", "fail 500"), events);
    }
}
