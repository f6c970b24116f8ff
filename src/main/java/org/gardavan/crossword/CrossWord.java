/*
 * Builds a word-search grid: AddWords clears the board, places the given words longest first, then
 * fills each remaining blank with a random capital letter. To place a word, every cell and all
 * eight directions go through canBePlaced, which accepts a run that stays on the board and meets
 * only blanks or matching letters. BestPosition then picks at random among the preferred
 * candidates, and putWord writes the letters. The board is indexed board[row][column], with ' '
 * marking a free cell until filling. allWords keeps the placed words joined together so that
 * repeats are rejected.
 */
package org.gardavan.crossword;

import android.util.Pair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

public class CrossWord{


    /**
     * Tries every start cell in every direction, so the cost is rows × columns × 8 checks, each up
     * to the word's length; candidates that return No are dropped.
     */
    private List<WordPosition> FindPositions(String word){
        List<WordPosition> positions=new ArrayList<WordPosition>();

        for(int i=0;i<rowsNum;i++){
            for(int j=0;j<colsNum;j++){
                for(Direction d:Direction.values()){
                    CanBePlaceEnum placement=canBePlaced(word,i,j,d);
                    if(placement.equals(CanBePlaceEnum.Yes)){
                        positions.add(new WordPosition(i,j,d,false));
                    }else if(placement.equals(CanBePlaceEnum.YesCrossed)){
                        positions.add(new WordPosition(i,j,d,true));
                    }
                }
            }
        }
        return positions;
    }

    public enum CanBePlaceEnum{
        Yes,YesCrossed,No
    }

    /**
     * Prefers diagonal placements that reuse a letter, then straight ones that reuse a letter,
     * then diagonal ones that reuse none. Straight placements that reuse nothing go into none of
     * the three lists, so they are picked only by the final fallback, which is reached only when
     * every candidate is of that kind. Returns null when nothing fits.
     */
    private WordPosition BestPosition(String word){

        List<WordPosition> positions=FindPositions(word);

        List<Integer> diagonalAndCrossed=new ArrayList<Integer>();
        List<Integer> onlyCrossed=new ArrayList<Integer>();
        List<Integer> others=new ArrayList<Integer>();
        for(int i=0;i<positions.size();i++){
            WordPosition pos=positions.get(i);
            if(CrossWordUtils.isDiagonal(pos)){
                if(pos.isCrossWithOther) diagonalAndCrossed.add(i);
                else others.add(i);
            }
            else{
                if(pos.isCrossWithOther) onlyCrossed.add(i);
            }
        }

        if(diagonalAndCrossed.size()>0) return positions.get(diagonalAndCrossed.get(random.nextInt(diagonalAndCrossed.size())));
        if(onlyCrossed.size()>0)return positions.get(onlyCrossed.get(random.nextInt(onlyCrossed.size())));
        if(others.size()>0)return positions.get(others.get(random.nextInt(others.size())));

        if(positions.size()>0) return positions.get(random.nextInt(positions.size()));
        return null;
    }

    /**
     * Uses the same step per direction as canBePlaced, and the two tables must match; otherwise a
     * word could be written along a run that was never checked.
     */
    private void putWord(String word,int x,int y,Direction d){
        if(d.equals(Direction.Left))putWord(word,x,y,0,1);
        if(d.equals(Direction.TopLeft))putWord(word,x,y,1,1);
        if(d.equals(Direction.Top))putWord(word,x,y,1,0);
        if(d.equals(Direction.TopRight))putWord(word,x,y,1,-1);
        if(d.equals(Direction.Right))putWord(word,x,y,0,-1);
        if(d.equals(Direction.BottomRight))putWord(word,x,y,-1,-1);
        if(d.equals(Direction.Bottom))putWord(word,x,y,-1,0);
        if(d.equals(Direction.BottomLeft))putWord(word,x,y,-1,1);
    }

    /**
     * Writes without any checks, so the run must first have been accepted by canBePlaced; x steps
     * over rows and y over columns.
     */
    private void putWord(String word,int x,int y,int dx,int dy){
        for(int i=0;i<word.length();i++){
            board[x][y]=word.charAt(i);
            x+=dx;
            y+=dy;
        }
    }

    private CanBePlaceEnum canBePlaced(String word,int x,int y,Direction d){
        if(d.equals(Direction.Left))return canBePlaced(word,x,y,0,1);
        if(d.equals(Direction.TopLeft))return canBePlaced(word,x,y,1,1);
        if(d.equals(Direction.Top))return canBePlaced(word,x,y,1,0);
        if(d.equals(Direction.TopRight))return canBePlaced(word,x,y,1,-1);
        if(d.equals(Direction.Right))return canBePlaced(word,x,y,0,-1);
        if(d.equals(Direction.BottomRight))return canBePlaced(word,x,y,-1,-1);
        if(d.equals(Direction.Bottom))return canBePlaced(word,x,y,-1,0);
        if(d.equals(Direction.BottomLeft))return canBePlaced(word,x,y,-1,1);
        return CanBePlaceEnum.No;
    }

    /**
     * Fails on the first cell that is off the board or holds a different letter. Example: CAT from
     * (0,0) with step (0,1), over a row holding ' ', 'A', ' ', passes every cell and returns
     * YesCrossed because the A matches.
     */
    private CanBePlaceEnum canBePlaced(String word,int x,int y,int dx,int dy){
        boolean crossedFlag=false;
        for(int i=0;i<word.length();i++,x+=dx,y+=dy){
            if(!isValidPosition(x,y))
                return CanBePlaceEnum.No;

            if((board[x][y]==' ') || (board[x][y]==word.charAt(i))){
                if(board[x][y]==word.charAt(i))
                    crossedFlag=true;
                continue;
            }
            return CanBePlaceEnum.No;
        }
        if(crossedFlag) return CanBePlaceEnum.YesCrossed;
        return CanBePlaceEnum.Yes;
    }
    private boolean isValidPosition(int x,int y){
        return !((x<0)||(y<0)||(x>=rowsNum)||(y>=colsNum));
    }
    // region Public Methods

    public List<Pair<String,AddResult>> AddWords(String[] words){
        // Starts from a new empty board, so each call builds a fresh puzzle, and an array obtained
        // earlier from GetBoard no longer reflects it.
        clear();
        List<Pair<String,AddResult>> results=new ArrayList<Pair<String,AddResult>>();
        // Sorts the caller's array in place, longest first, so long words claim space while the
        // board is emptiest; the returned pairs follow this sorted order.
        Arrays.sort(words, new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {
                if(lhs.length()<rhs.length()) return 1;
                if(lhs.length()>rhs.length()) return -1;
                return 0;
            }
        });
        for(String word:words){
            AddResult res=AddWord(word);
            results.add(new Pair<String,AddResult>(word,res));
        }

        String fillerLetters="ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
        // After upper-casing, each capital appears twice among the 52 characters, so every capital
        // is still equally likely to be drawn.
        fillerLetters=fillerLetters.toUpperCase();

        for(int i=0;i<rowsNum;i++){
            for(int j=0;j<colsNum;j++){
                if(board[i][j]==' ')
                    board[i][j]=fillerLetters.charAt(random.nextInt(fillerLetters.length()));
            }
        }
        return results;
    }


    private AddResult AddWord(String word){

        // allWords holds the placed words joined with no separator, so this also rejects a word
        // spanning two of them: after CAT and DOG it reads CATDOG, and TDO is refused. An empty
        // word is always refused, because indexOf of an empty string is 0.
        if(allWords.indexOf(word)>=0)
        {
            return AddResult.Unsuccessfully_SubWord;
        }

        WordPosition pos=BestPosition(word);
        if(pos!=null){
            putWord(word,pos.x,pos.y,pos.direction);

            allWords.append(word);
            return AddResult.Successfully;
        }
        return AddResult.Unsuccessfully_NotEnoughSpace;
    }


    // endregion

    // region Variables and Enums
    public enum AddResult{
        Successfully,Unsuccessfully_SubWord,Unsuccessfully_NotEnoughSpace
    }
    public enum Direction{
        Left,TopLeft,Top,TopRight,
        Right,BottomRight,Bottom,BottomLeft
    }

    /**
     * Concatenation of the words placed so far; clear() replaces it with an empty builder.
     */
    private StringBuilder allWords;
    private char[][] board;
    private final String LETTERS="ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
    private int colsNum,rowsNum;
    private Random random;

    // endregion

    // region Constructors And Overrides
    public CrossWord(int width,int height){
        // width is the column count and height the row count.
        this.colsNum=width;
        this.rowsNum=height;
        random=new Random();
        clear();
    }

    @Override
    public String toString() {
        // A cell holding anything outside LETTERS, such as a blank before filling, prints as a
        // space; rows are separated by newlines, with none after the last.
        String str="";
        for(int i=0;i<rowsNum;i++){
            for(int j=0;j<colsNum;j++){
                str+=(LETTERS.contains(String.valueOf(board[i][j]))?board[i][j]:' ');
            }
            if(i<rowsNum-1)str+="\n";
        }
        return str;
    }
    // endregion

    public int getWidth(){
        return colsNum;
    }
    public int getHeight(){return rowsNum;}

    public boolean isLetter(char ch){
        return LETTERS.contains(String.valueOf(ch));
    }
    /**
     * Returns the live array, so writes made by the caller change this puzzle.
     */
    public char[][] GetBoard(){
        return this.board;
    }

    private void clear(){
        board=new char[rowsNum][colsNum];
        allWords=new StringBuilder();
        for(int i=0;i<rowsNum;i++){
            for(int j=0;j<colsNum;j++)
                board[i][j]=' ';
        }
    }

}
