/*
 * Keeps the board of number tiles in two int grids that swap roles, with -1 meaning empty, plus
 * per-cell flags for dead and held tiles. moveDownTiles scrolls the base offset every frame. When
 * the offset passes moveYmax, it shifts rows down, marks tiles that land on the bottom as dead,
 * removes held tiles and asks CoreTask for new rows. Edits go to the Prev grid, and swapArrays
 * makes that grid the drawn one. onDrawNumTileVal does not paint; it fills the syncer arrays,
 * which a caller reads and clears through sync.
 */
package com.daldefen.nom;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;

import java.util.Hashtable;
import java.util.Map;

public class NumbersBmp {
    protected double moveYmax = 0;
	protected int NEW_ROW_CNT = 0;
	protected static final int INIT_VALUE = 0;

	protected static final int RET_NORM_ROW = 0;
	protected static final int RET_NEXT_ROW = 1;
	protected static final int RET_NEW_ROW = 2;
	
	protected static final String ARR_STATE_1 = "NumbersBmpArr1"; 
	
	private CoreTask ct;
	private BnMap bnMap;
	private Paint mPaint;
  
 	/**
 	 * The two backing grids. onDrawNumTilesValCur and onDrawNumTilesValPrev point at them in turn.
 	 */
 	private int[][] onDrawNumTilesVal;
    private int[][] onDrawNumTilesVal1;
    protected int[][] onDrawNumTilesValCur;
    protected int[][] onDrawNumTilesValPrev;
    protected int[][] onDrawNumTilesDead;
    private boolean[][] onDrawNumTilesHold;
    
    protected double moveYmax1;
    protected int[] onDrawSyncerVal;
    protected int[] onDrawSyncerX;
    protected int[] onDrawSyncerY;
    protected int onDrawSyncerIdx;
    
    private Bitmap[] onDrawNumBmp;

	private int baseX;
    protected double baseY;
    private int newBrickerRowCnt; //count rows fall
    
    private int[] tileDirtyList;
    private int tileDirtyIdx;
    private int recentTileDirtyIdx;
    
    /**
     * Maps a packed cell position (row in the bits above 8, column in the low 8 bits) to a value
     * that findAndRemoveFromCurKeyTable looks up.
     */
    Hashtable<Integer, Integer> keyTable;
    private boolean redrawAllTiles;
    protected double moveYdelta; //move down in pixels per frame
    private double MULTI_INC;
    private double multiplier;

    private int lastRowIdx;
    private boolean blinker;
    private boolean pinPong;
    
    public NumbersBmp( MainActivity act, Paint mPaint ){
    	this.bnMap = MainActivity.bnMapView;
    	this.mPaint = mPaint;
    	
    	keyTable = new Hashtable<Integer, Integer>();
    	
    	onDrawNumBmp = new Bitmap[BnMap.NUM_CNT];
        onDrawNumTilesVal1 = new int[BnMap.ROW_CNT][BnMap.COL_CNT];
        onDrawNumTilesVal = new int[BnMap.ROW_CNT][BnMap.COL_CNT];
        onDrawNumTilesDead = new int[BnMap.ROW_CNT][BnMap.COL_CNT];
        onDrawNumTilesHold = new boolean[BnMap.ROW_CNT][BnMap.COL_CNT];
    	onDrawSyncerVal = new int[BnMap.ROW_CNT * BnMap.COL_CNT];
    	onDrawSyncerX = new int[BnMap.ROW_CNT * BnMap.COL_CNT];
    	onDrawSyncerY = new int[BnMap.ROW_CNT * BnMap.COL_CNT];

    	tileDirtyList = new int[BnMap.MAX_DIRTY_TILE];
    	redrawAllTiles = true;
    	
    	preInit();
    	MULTI_INC = 0.05;
    	lastRowIdx = 11;
    	blinker = false;
    }

    private void preInit(){
    	initNumTilesVal(0, BnMap.ROW_CNT);
    	clearTileDirtyList();
    	initSyncer();
    	multiplier = 1;
    }
    
    /**
     * Needs BnMap.bn1 to be set up. The scroll step is one game pixel, so a screen height of 1600
     * gives 2 px per frame.
     */
    public void initDim(){
    	ct = BnMap.bn1.ct;
    	resetBase();
		moveYmax1 = baseY + bnMap.nH;
		BnMap.gamePixel = BnMap.actualH/800.0;
		moveYdelta = BnMap.gamePixel;
    }

    /**
     * Swaps the references so the grid that was just edited becomes Cur, which is the one drawn.
     * It then copies that grid into the new Prev so the next edits start from the same board.
     */
    protected void swapArrays(){
        if ( pinPong == true ){
            pinPong = false;
            onDrawNumTilesValCur = onDrawNumTilesVal1;
            onDrawNumTilesValPrev = onDrawNumTilesVal;
        }else{
        	pinPong = true;
            onDrawNumTilesValCur = onDrawNumTilesVal;
            onDrawNumTilesValPrev = onDrawNumTilesVal1;
        }
    	//copy the current frame into the working array
        for ( int i = 0; i < BnMap.ROW_CNT; i++){
        	for ( int j = 0; j < BnMap.COL_CNT; j++){
        		onDrawNumTilesValPrev[i][j] = onDrawNumTilesValCur[i][j];
        	}
        }
    }
    
    protected void blink(){
    	if ( blinker == true ){
    		blinker = false;
    	}else{
    		blinker = true;
    	}
    }
    
	public void resetSyncer(){
	    onDrawSyncerIdx = INIT_VALUE;
	}
	
	public void initSyncer(){
		for ( int i = 0; i < BnMap.ROW_CNT * BnMap.COL_CNT; i++ ){
			onDrawSyncerVal[i] = INIT_VALUE;
			onDrawSyncerX[i] = INIT_VALUE;
			onDrawSyncerY[i] = INIT_VALUE;
		}
		resetSyncer();
	}
	
	/**
	 * Copies the onDrawSyncerIdx entries collected since the last call into the caller's arrays,
	 * then zeroes the buffer. The caller's arrays need room for up to ROW_CNT*COL_CNT entries.
	 */
	public int sync(int[] lVal, int[] lX, int[] lY){
		int retCnt = INIT_VALUE; //number of changed elements
		
		retCnt = onDrawSyncerIdx;
		
        for ( int i = 0; i < onDrawSyncerIdx; i++ ){
        	lVal[i] = onDrawSyncerVal[i];
        	lX[i] = onDrawSyncerX[i];
        	lY[i] = onDrawSyncerY[i];
        }
        
        initSyncer();
        
        return retCnt;
	}

	private void updateSyncer( int val, int x, int y){
		onDrawSyncerVal[onDrawSyncerIdx] = val;
        onDrawSyncerX[onDrawSyncerIdx] = x;
        onDrawSyncerY[onDrawSyncerIdx] = y;
        onDrawSyncerIdx++;
	}
	
	/**
	 * Also points Cur at the first grid and Prev at the second with pinPong true, so the next
	 * swapArrays has a known starting point.
	 */
	public void initNumTilesVal(int start, int end){
	    for ( int i = start; i < end; i++ ){
	    	for ( int j = 0; j < BnMap.COL_CNT; j++ ){
	    		onDrawNumTilesVal[i][j] = -1;
		        //initialize second array	
	    		onDrawNumTilesVal1[i][j] = -1;  
	            onDrawNumTilesDead[i][j] = 0;
	            onDrawNumTilesHold[i][j] = false;
	        }
	    }
        pinPong = true;
        onDrawNumTilesValCur = onDrawNumTilesVal;
        onDrawNumTilesValPrev = onDrawNumTilesVal1;
	    
	    resetBase();
	    
	    newBrickerRowCnt = 0;
	    
		moveYmax = 0;
		NEW_ROW_CNT = 0;
	}
	
	public void initNumTilesValPrev(int start, int end){
	    for ( int i = start; i < end; i++ ){
	        for ( int j = 0; j < BnMap.COL_CNT; j++ ){
        		onDrawNumTilesValPrev[i][j] = -1;
	        }
	    }
	}
	
	protected void resetBase(){
	    baseX = bnMap.nX0;
	    baseY = bnMap.nY0;
	}  
    
	/**
	 * Returns RET_NORM_ROW while the tiles are only scrolling. When a shift happens it returns
	 * RET_NEXT_ROW, or RET_NEW_ROW after more than NEW_ROW_CNT shifts. For example, with
	 * NEW_ROW_CNT 2 the shifts return NEXT, NEXT, NEW and then the count starts again.
	 */
	protected int moveDownTiles( CoreTask ct, BnMap bn ){//move BASE
	    int retStatus = RET_NORM_ROW;
	    int[] cnt = new int[2];
	    int[] firstColIdx = new int[2];
	    cnt[0] = INIT_VALUE;
	    cnt[1] = INIT_VALUE;
	    
	    baseY += moveYdelta*multiplier;
	    if ( baseY >= moveYmax ){
	        multiplier = 1;
	        baseY = bnMap.nY0;
	        newBrickerRowCnt++;	        
	        if ( newBrickerRowCnt > NEW_ROW_CNT ){
	            newBrickerRowCnt = 0;
	            retStatus = RET_NEW_ROW;
	        }else{
	            retStatus = RET_NEXT_ROW;
	        }
	        // Rows are walked from the bottom up so each row copies the row above before that row
	        // is overwritten. This means row i+1 already holds its new content when it is tested
	        // below.
	        for ( int i = lastRowIdx; i > -1; i-- ){
	        	cnt[0] = 0;
	        	cnt[1] = 0;
	        	int p = i-1;
	            for ( int j = 0; j < BnMap.COL_CNT; j++ ){
	                if ( i == 0 ){
	                    onDrawNumTilesValPrev[0][j] = -1;
	                }else if ( CoreTask.multiplayer == true ){
	                    onDrawNumTilesValPrev[i][j] = onDrawNumTilesValPrev[p][j];
	                }else if ( onDrawNumTilesDead[i][j] == 1 && onDrawNumTilesValPrev[p][j] != -1 ){//dead tile with a tile above it
	                    onDrawNumTilesDead[p][j] = 1;
	                    ct.tutOnGenNum = true;
	                }else if ( lastRowIdx == i && onDrawNumTilesValPrev[i][j] != -1 ){//tile reached the last row
	                    onDrawNumTilesDead[i][j] = 1;
	                    ct.tutOnGenNum = true;
	                }else if ( onDrawNumTilesDead[p][j] != 1 && onDrawNumTilesDead[i][j] != 1 ){
	                    onDrawNumTilesValPrev[i][j] = onDrawNumTilesValPrev[p][j];
                        if ( onDrawNumTilesHold[p][j] == true ){
                        	onDrawNumTilesHold[i][j] = true;
                        	onDrawNumTilesHold[p][j] = false;
                            if ( i == lastRowIdx ){
                                cnt[0]++;
                                if ( cnt[0] == 1 ){
                                    firstColIdx[0] = j;
                                }
	                        }else{// not lastRowIdx
	                            // A held tile landing on a filled cell counts in both row i and
	                            // row i+1.
	                            if ( onDrawNumTilesValPrev[i+1][j] != -1 ){
	                                cnt[0]++;
	                                if ( cnt[0] == 1 ){
	                                    firstColIdx[0] = j;
	                                }
	                                cnt[1]++;
	                                if ( cnt[1] == 1 ){
	                                    firstColIdx[1] = j;
	                                }
	                            }else{
	                                checkOnhold( firstColIdx, cnt, i, j);
	                            }
	                        }
                        }
                        // This runs after every column, so cnt[0] is at most 1 here. Each held
                        // tile that reaches the last row is cleared on its own and gets its own
                        // effect.
                        if ( i == lastRowIdx ){
                            if ( cnt[0] > 0 ){
                                //reset values and off hold at addressed pos
                                int a = firstColIdx[0];
                                for ( int c = 0; c < cnt[0]; c++ ){
                                    onDrawNumTilesHold[i][a] = false;
                                    onDrawNumTilesValPrev[i][a] = -1;
                                    onDrawNumTilesDead[i][a] = 0;
                                    a++;
                                }
                                ct.fe.startEffect( i, firstColIdx[0], cnt[0], bn.nY0 );
                                cnt[0] = 0;
                            }
                        }else{// check hold previousRow
                            // Runs for every column, so a held tile that was just counted above a
                            // filled cell is removed at once, together with that cell.
                            checkOnhold( firstColIdx, cnt, i, j);
                        }
	                }
	            }// loop over columns
	        }// loop over rows on board
	    }
	    
	    if ( retStatus == RET_NEW_ROW ){
	        ct.gen_row_nummbers( this );
	    }	    
	       
	    swapArrays();

	    return retStatus;
	}
	
	/**
	 * Only acts when both rows have a count. It empties cnt[0] cells from firstColIdx[0] in rows i
	 * and i+1, clears hold in row i and dead in row i+1, starts an effect for each row and resets
	 * both counters.
	 */
	private void checkOnhold( int[] firstColIdx, int[] cnt, int i, int j ){
        if ( cnt[0] > 0 && cnt[1] > 0 ){
            int a = firstColIdx[0];
            for ( int c = 0; c < cnt[0]; c++ ){
                onDrawNumTilesHold[i][a] = false;
                onDrawNumTilesDead[i+1][a] = 0;
                onDrawNumTilesValPrev[i][a] = -1;
                onDrawNumTilesValPrev[i+1][a] = -1;
                a++;
            }
            ct.fe.startEffect( i, firstColIdx[0], cnt[0], bnMap.nY0 );
            ct.fe.startEffect( i+1, firstColIdx[1], cnt[1], bnMap.nY0 );
            cnt[0] = 0;
            cnt[1] = 0;
        }
    }

    public void setOnDrawNumBmp( Bitmap b, int i){
        this.onDrawNumBmp[i] = b;
    }  

    public void clearTileDirtyList(){
    	tileDirtyIdx = 0;
    	recentTileDirtyIdx = 0;
    }
    
    /**
     * Packs the cell as row*COL_CNT+col; with 8 columns, cell (2,3) becomes 19. Pushes past
     * MAX_DIRTY_TILE are dropped, and those drops are not counted in recentTileDirtyIdx either.
     */
    public void pushTileDirtyList( int i, int j ){
    	int v = i*BnMap.COL_CNT+j;
    	if ( tileDirtyIdx < BnMap.MAX_DIRTY_TILE ){
    		tileDirtyList[tileDirtyIdx] = v;
    		tileDirtyIdx++;
    		
    		recentTileDirtyIdx++;
    	}
    }

    /**
     * Returns the most recently pushed entry first. Call it only while entries remain.
     */
    public int popTileDirtyList(){
    	int v;
		tileDirtyIdx--;
		v = tileDirtyList[tileDirtyIdx];
		return v;
    }

    protected int[][] getArr(){
    	return this.onDrawNumTilesValPrev;
    }
    
    protected int[][] getArrDeadTiles(){
    	return this.onDrawNumTilesDead;
    }
    
    protected boolean[][] getArrHoldTiles(){
    	return this.onDrawNumTilesHold;
    }
    
    /**
     * Hashtable.contains tests values, not keys. The loop runs over a copy so entries can be
     * removed from keyTable while it iterates. For key 0x0305 it starts at row 3, column 5 and
     * empties cells to the right until it reaches an empty cell or the last column.
     */
    protected boolean findAndRemoveFromCurKeyTable( int key){
    	boolean ret = false;
    	
    	ret = keyTable.contains(key); 
    	if ( ret == true ){
    		for (Map.Entry<Integer, Integer> entry : new Hashtable<Integer, Integer>(keyTable).entrySet()){
    			if ( entry.getValue() == key ){
    				int k = entry.getKey();
    				int x = k>>8;
    				int y = (k & 0xff);
    				while ( y < BnMap.COL_CNT && onDrawNumTilesValPrev[x][y] != -1 ){
    					onDrawNumTilesValPrev[x][y] = -1;
    					keyTable.remove(k);
    					y++;
    				}
    			}
    		}
    	}
    	return ret;
    }
    
    protected void addToCurKeyTable( int pos, int len ){
    	keyTable.put(pos, len);
    }
    
    protected void removeFromCurKeyTable( int pos ){
    	keyTable.remove(pos);
    }
    
    /**
     * Only the upper bounds are checked. The write goes to the Prev grid and marks the cell dirty.
     */
    public void setNumTileVal( int val, int x, int y ){
    	if (( x <  BnMap.ROW_CNT ) && ( y <  BnMap.COL_CNT ) ){
    		onDrawNumTilesValPrev[x][y] = val;
    		pushTileDirtyList( x, y );
    	}
    }    

    public void setNumTileOnHold( int x, int y){
    	if (( x <  BnMap.ROW_CNT ) && ( y <  BnMap.COL_CNT ) ){
    		onDrawNumTilesHold[x][y] = true;
    	}
    }
    
    /**
     * Writes the Bricker's digits from the last array element to the first, going right across the
     * columns. With digits {4,7} at column 3, column 3 gets 7 and column 4 gets 4.
     */
    public void setNumTileRowVal( Bricker b ){
    	int[] a = b.getDigArr();        
    	
    	int dig_cnt = b.getCnt();
    	
    	int[] rC = b.getRC();
    	int col = rC[1];
    	int row = rC[0];
		if (dig_cnt != 0){ // no more empty
            				
		    for ( int k= dig_cnt; k > 0; k--){
		    	// A dead tile under any target cell ends the game. In tutorial mode it instead
		    	// resets the board and makes a new row.
		    	if ( onDrawNumTilesDead[row+1][col] == 1 ){ //Lost below
			    	if (( CoreTask.tutOn == true ) && ( BnMap.tutOn == true )){
			    		preInit();
	    		    	ct.bricker1.init();
	        			ct.tutOnGenNum = true;
	    			    ct.gen_row_nummbers( this );
	    			    return;
	    			}else{
			    		bnMap.setGameState(BnMap.GAME_OVER);
	    		        ct.gameState = BnMap.GAME_OVER;
			    	}
		    	}
		    	setNumTileVal( a[dig_cnt - 1], row, col);
		    	dig_cnt--;
		    	col++;
		    }
		}else{
			clearNumTileVal( row, col);
		}

    }
    
    /**
     * Writes row 0 one column at a time, and each column pushes two dirty entries.
     */
    public void setNumTileRowVal1( byte[] a ){
    	for ( int j = 0; j < BnMap.COL_CNT; j++ ){
    		int v = 0;
    		if (a[j] == -1){ 
    			v = -1;
    		}else{
    			v = a[j];
    		}
    		setNumTileVal( 0, 0, j );
    		setNumTileVal( v, 0, j );
    	}
    }
    
    public void clearNumTileVal( int x, int y ){
        onDrawNumTilesValPrev[x][y] = -1;
    }
    
    private boolean isTileDirtyListNotEmpty(){
        return false;
    }
        
    public void redraw(){
    	redrawAllTiles = true;
    }
    
    public void invalidateNumArea(){
    	bnMap.invalidate(bnMap.nX0, bnMap.dbY, bnMap.nX1, bnMap.nY1);
        redraw();//always redraw all tiles
    }

    /**
     * Draws nothing unless redrawAllTiles is set. Position is baseX + nW*col and offset + nH*row.
     * In single player, tiles on the last row or tiles that are dead stay at nY0 and do not
     * scroll.
     */
    public void onDrawNumTileVal( CoreTask ct, Canvas canvas ){
		int v = INIT_VALUE;
		double y = 0;
		int x = 0;
		
	    if ( redrawAllTiles == true ){
	        Bitmap b;
	    	for ( int i = 0; i < BnMap.ROW_CNT; i++ ){
	    		for ( int j = 0; j < BnMap.COL_CNT; j++ ){
	    	        v = onDrawNumTilesValCur[i][j];			    	
	    	        if ( v != -1 ){
	    	        	// While the base is scrolling (baseY != nY0), a tile on the last row
	    	        	// becomes dead. A tile above a dead tile also becomes dead but still moves
	    	        	// with the base.
	    	        	if (( CoreTask.multiplayer == false ) && ( i == lastRowIdx || onDrawNumTilesDead[i][j] == 1)){
	    		        	y = bnMap.nY0;
	    		            if ( baseY != bnMap.nY0 && lastRowIdx == i ){
	    		                onDrawNumTilesDead[i][j] = 1;
	    		            }
	    	        	}else if (( CoreTask.multiplayer == false ) && ( baseY != bnMap.nY0 ) && (( i < lastRowIdx && onDrawNumTilesDead[i+1][j] == 1) || (lastRowIdx == i))){
	    		        	y = baseY;
	    	        			onDrawNumTilesDead[i][j] = 1;	
	    	        	}else{
	    		        	y = baseY;
	    	        	}
	    		        b = onDrawNumBmp[v];
	    		        x = baseX + bnMap.nW*(j);
	    		        y += bnMap.nH*(i); 
	    		        // Dead tiles are sent as -1. Held tiles are sent as -1 every other blink
	    		        // frame, which makes them blink.
	    		        if ( onDrawNumTilesDead[i][j] == 1 ){
                            v = -1;
	    		        }
	    		        if ( onDrawNumTilesHold[i][j] == true && blinker == true ){
		    		        updateSyncer( -1, x, (int)y);//let it blink	    		        	
	    		        }else{
		    		        updateSyncer( v, x, (int)y );
	    		        }
	    	        }
	    		}
	    	}
	    }
    }

	/**
	 * Saves Cur in row-major order under ARR_STATE_1. restoreState expects the same
	 * ROW_CNT*COL_CNT layout and writes it into both grids.
	 */
	protected void saveState( Bundle outState ){
		int[] a = new int[BnMap.ROW_CNT * BnMap.COL_CNT];
		int k = 0;
        for (int i = 0; i < BnMap.ROW_CNT; i++){
            for (int j = 0; j < BnMap.COL_CNT; j++){
            	a[k] = onDrawNumTilesValCur[i][j];
            	k++;
            }
        }
        outState.putIntArray(ARR_STATE_1, a);		
	}
	
	protected void restoreState( Bundle savedInstanceState ){
		int[] a = savedInstanceState.getIntArray(ARR_STATE_1);
		int k = 0;
        for (int i = 0; i < BnMap.ROW_CNT; i++){
            for (int j = 0; j < BnMap.COL_CNT; j++){
            	onDrawNumTilesValCur[i][j] = a[k];
            	onDrawNumTilesValPrev[i][j] = a[k];
            	k++;
            }
        }		
        redraw();
	}
	
}
