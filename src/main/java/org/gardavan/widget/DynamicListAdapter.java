/*
 * Pages list data into a BaseAdapter from a support Loader that returns ServiceListResponse
 * objects. loadNextPage forces the loader and sets a loading flag, and the internal
 * OnLoadCompleteListener clears it. The listener then appends each non-empty page, or marks the
 * list finished on an empty page or once a failed page has used its attempts. Start, completion
 * and failure are broadcast to OnListLoadListener observers through LoadObservable, with the
 * response code typed as C. setLoader moves the listener between loaders and calls reset, which
 * clears data and counters.
 */
package org.gardavan.widget;

import android.database.Observable;
import android.support.v4.content.Loader;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.gardavan.content.ServiceListResponse;

public abstract class DynamicListAdapter<C, D> extends BaseAdapter {

    /**
     * Total tries per page: a failed load is retried once, pageAttempts going from 1 to 2, before
     * the failure is reported.
     */
    private static final int MAX_PAGE_RESULT_TRY = 2;
    /**
     * Blocks loadNextPage while a load is in flight.
     */
    private boolean isLoading = false;
    /**
     * Set by an empty page or a final failure; loadNextPage then does nothing unless force is
     * passed.
     */
    private boolean isFinished = false;

    /**
     * 1-based attempt count for the current page, returned to 1 after a page with items and by
     * reset.
     */
    private int pageAttempts=1;

    private ArrayList<D> data;

    private Loader<ServiceListResponse<C, D>> mLoader;
    private Loader.OnLoadCompleteListener<ServiceListResponse<C, D>> mInternalLoaderListener;

    private LoadObservable<C> mLoadObservable;

    protected DynamicListAdapter(){
        createOnLoadCompleteListener();
        data = new ArrayList<D>();
        mLoadObservable=new LoadObservable<C>();
    }

    protected DynamicListAdapter(Loader<ServiceListResponse<C, D>> loader) {
        this();
        setLoader(loader);
    }

    private void createOnLoadCompleteListener()
    {
        mInternalLoaderListener=new Loader.OnLoadCompleteListener<ServiceListResponse<C, D>>() {
            @Override
            public void onLoadComplete(
                    Loader<ServiceListResponse<C, D>> loader,
                    ServiceListResponse<C, D> response) {
                // Results from a loader that has since been replaced are ignored.
                if (loader == mLoader) {
                    isLoading = false;
                    C responseCode;
                    if (response == null || response.isFailed()) {
                        // Retry a failed page once before reporting the failure
                        if(pageAttempts < MAX_PAGE_RESULT_TRY) {
                            pageAttempts++;
                            // The retry goes through loadNextPage, so listeners see onLoadStart
                            // again and no failure is reported for the first attempt.
                            loadNextPage(false);
                            return;
                        }
                        // A null response reports a null code to listeners.
                        responseCode = (response != null ? response.getResponseCode() : null);
                        mLoadObservable.notifyFail(responseCode);
                        isFinished = true;
                    }
                    else {
                        D[] result = response.getResult();
                        // A null or empty result ends paging, yet listeners still get
                        // onLoadComplete rather than a failure.
                        if (result == null || result.length <= 0)
                            isFinished = true;
                        else{
                            pageAttempts=1;
                            addItems(Arrays.asList(result));
                        }
                        mLoadObservable.notifyComplete();
                    }
                }
            }
        };
    }

    @Override
    public int getCount() {
        return (data == null ? 0 : data.size());
    }

    @Override
    public D getItem(int i) {
        return data.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The list position serves as the id.
        return i;
    }

    public List<D> getItems(){
        // Read-only view over the live list, so it reflects pages appended later.
        return Collections.unmodifiableList(data);
    }
    public void addItems(List<D>  items){
        data.addAll(items);
        notifyDataSetChanged();
    }

    public void setLoader(Loader<ServiceListResponse<C, D>> loader) {
        // Detaching from the old loader keeps its late results from reaching this adapter.
        if (mLoader != null)
            mLoader.unregisterListener(mInternalLoaderListener);
        mLoader = loader;
        if (mLoader != null) {
            // Registered under the loader's own id.
            mLoader.registerListener(mLoader.getId(), mInternalLoaderListener);
        }
        reset();
    }

    public void reset() {
        if (mLoader != null) {
            // The loader is reset first, then local counters and data are cleared and views
            // refreshed.
            mLoader.reset();
        }
        pageAttempts=1;
        isFinished = false;
        isLoading =false;
        data.clear();
        notifyDataSetChanged();
    }

    public void loadNextPage(boolean force) {

        // Loads only with a loader set, nothing in flight, and pages remaining or force; force
        // reopens a finished list without clearing it.
        if (mLoader != null && !isLoading && (!isFinished || force)) {
            isLoading=true;
            mLoader.forceLoad();
            mLoadObservable.notifyStart();
        }
    }

    public void registerLoadListener(OnListLoadListener<C> listener){
        mLoadObservable.registerObserver(listener);
    }

    public void unregisterLoadListener(OnListLoadListener<C> listener){
        mLoadObservable.unregisterObserver(listener);
    }

    public static interface OnListLoadListener<T>{
        public void onLoadStart();
        public void onLoadComplete();
        public void onLoadFail(T errorCode);
    }

    /**
     * Each notify method walks mObservers from last to first while holding its lock.
     */
    private static class LoadObservable<T> extends Observable<OnListLoadListener<T>>{
        public void notifyStart(){
            synchronized (mObservers) {
                for (int i = mObservers.size() - 1; i >= 0; i--) {
                    mObservers.get(i).onLoadStart();
                }
            }
        }

        public void notifyComplete(){
            synchronized (mObservers) {
                for (int i = mObservers.size() - 1; i >= 0; i--) {
                    mObservers.get(i).onLoadComplete();
                }
            }
        }

        public void notifyFail(T errorCode){
            synchronized (mObservers) {
                for (int i = mObservers.size() - 1; i >= 0; i--) {
                    mObservers.get(i).onLoadFail(errorCode);
                }
            }
        }
    }
}
