/*
 * Estimates a list's vertical scroll offset in pixels from its first visible child. It either
 * assumes every row is as tall as that child or sums row heights cached per adapter position.
 */
package com.belnerex.quickreturn.library;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import java.util.Dictionary;
import java.util.Hashtable;

public class Helpers {
	
	protected static Dictionary<Integer, Integer> listViewItemHeightCache = new Hashtable();

    public static int getScrollY(ListView listview) {
        View child = listview.getChildAt(0);
        if (child == null) {
            return 0;
        }

        int firstVisiblePosition = listview.getFirstVisiblePosition();
        int top = child.getTop();

        // Example: first visible position 3, child height 100 and top -20 give 20 + 300 = 320.
        return -top + firstVisiblePosition * child.getHeight();
    }
    
    public static int getScrollY(AbsListView listview){
    	View child = listview.getChildAt(0);
    	if (child == null)
    		return 0;
    	
    	int firstVisiblePosition = listview.getFirstVisiblePosition();
        int top = child.getTop();
        int scrollY = -top;
        // The cache is static and keyed only by position, so all lists share it; positions with no
        // cached height add nothing to the sum.
        listViewItemHeightCache.put(listview.getFirstVisiblePosition(), child.getHeight());
        if(scrollY < 0)
        	scrollY = 0;
        // Sum the cached heights of the items above the first visible one
        for(int  i = 0 ;i < firstVisiblePosition ; i++ ){
        	if(listViewItemHeightCache.get(i)!= null)
        		scrollY += listViewItemHeightCache.get(i);
        }
        return scrollY;
    	
    }
}
