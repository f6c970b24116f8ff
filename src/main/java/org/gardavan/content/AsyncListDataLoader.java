package org.gardavan.content;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

public abstract class AsyncListDataLoader<T extends ServiceListResponse> extends AsyncTaskLoader<T> {
    protected int totalCount=0;
    protected int loadedCount=0;

    public AsyncListDataLoader(Context context) {
        super(context);
    }



    @Override
    public abstract T loadInBackground();


    /**
     * Counts build up across deliveries. Each page's length adds to loadedCount, while
     * totalCount takes the latest total. Null or failed results leave both unchanged.
     */
    @Override
    public void deliverResult(T data) {
        if (data!=null && !data.isFailed()) {
            if (data.getResult()!=null) {
            loadedCount+=data.getResult().length;
                totalCount = data.getTotal();
            }
        }
        super.deliverResult(data);
    }

    /**
     * Counters are zeroed before the base reset, so the next load starts counting from nothing.
     */
    @Override
    protected void onReset() {
        totalCount=0;
        loadedCount=0;
        super.onReset();
    }


}
