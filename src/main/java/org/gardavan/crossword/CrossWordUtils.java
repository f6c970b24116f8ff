/*
 * Provides geometry helpers for a straight run between two board cells, where a point's x indexes
 * the row and y the column. A run counts as straight when its slope, taken as the x difference
 * over the y difference in float, is 0, infinite, NaN for a single cell, or ±1. canBeSelected
 * tests that shape, getWord reads the letters along the run, and isInPath tests whether a third
 * cell lies on it.
 */
package org.gardavan.crossword;

import android.graphics.Point;

public class CrossWordUtils {

    public static boolean canBeSelected(Point start,Point current){
        // Example: from (2,3) to (5,6) the slope is -3/-3 = 1, a diagonal, so the result is true;
        // to (3,5) it is 0.5, so the result is false.
        float m=(float) (start.x - current.x)/(start.y - current.y);
        if(m==0) return true;
        if(Float.isInfinite(m)) return true;
        if(Float.isNaN(m)) return true;
        if(Math.abs(m)==1) return true;
        return false;
    }

    public static String getWord(char[][] board,Point start,Point current){
        float m=(float) (start.x - current.x)/(start.y - current.y);
        int i=-1,j=-1;
        // A zero slope means the same x, so only y steps, by +1 or -1 toward current.
        if(m==0) {
            if(start.y<current.y) i=1;
            return getWord(board,start,current,0,i);
        }
        if(Float.isInfinite(m))
        {
            if(start.x<current.x) j=1;
            return getWord(board,start,current,j,0);
        }
        if(Float.isNaN(m))
            return getWord(board,start,current,0,0);
        if(Math.abs(m)==1){
            if(start.x<current.x) i=1;
            if(start.y<current.y) j=1;
            return getWord(board,start,current,i,j);
        }
        return "";
    }


    public static boolean isDiagonal(WordPosition wp){
        return wp.direction.equals(CrossWord.Direction.TopLeft) ||
                wp.direction.equals(CrossWord.Direction.TopRight)  ||
                wp.direction.equals(CrossWord.Direction.BottomRight)  ||
                wp.direction.equals(CrossWord.Direction.BottomLeft) ;
    }

    /**
     * When m and n are the same cell the slope is NaN and matches no branch, so the result is
     * false even if p is that cell.
     */
    public static boolean isInPath(Point m,Point n,Point p){
        float slope=(float) (m.x - n.x)/(m.y - n.y);
        int i=-1,j=-1;
        if(slope==0) {
            if(m.y<n.y) i=1;
            return isInPath(m,n,p,0,i);
        }
        if(Float.isInfinite(slope))
        {
            if(m.x<n.x) j=1;
            return isInPath(m,n,p,j,0);
        }
        if(Math.abs(slope)==1){
            if(m.x<n.x) i=1;
            if(m.y<n.y) j=1;
            return isInPath(m,n,p,i,j);
        }
        return false;
    }


    /**
     * Reads from start to current inclusive. current must be reachable from start in steps of
     * (i,j); otherwise the walk passes it and runs off the board.
     */
    public static String getWord(char[][] board,Point start,Point current,int i,int j){
        StringBuilder b=new StringBuilder();
        int x=start.x;
        int y=start.y;
        while(!(x==current.x && y==current.y)){
            b.append(board[x][y]);
            x+=i;
            y+=j;
        }
        if((x==current.x && y==current.y)) b.append(board[x][y]);
        return b.toString();
    }
    private static boolean isInPath(Point m,Point n,Point p,int i,int j){
        int x=m.x;
        int y=m.y;
        while(!(x==n.x && y==n.y)){
            if(x==p.x && y==p.y) return true;
            x+=i;
            y+=j;
        }
        return (x==p.x && y==p.y);
    }
}
