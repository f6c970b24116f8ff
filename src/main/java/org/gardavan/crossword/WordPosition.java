/*
 * Holds one candidate placement found by CrossWord: start row x, start column y, direction, and
 * whether the placement reuses an existing letter.
 */
package org.gardavan.crossword;

class WordPosition{
    public int x,y;
    public CrossWord.Direction direction;
    public boolean isCrossWithOther;
    public WordPosition(int x,int y,CrossWord.Direction direction,boolean isCrossWithOther){
        this.x=x;
        this.y=y;
        this.direction=direction;
        this.isCrossWithOther=isCrossWithOther;
    }
}
