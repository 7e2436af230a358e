/*
 * Lays out screen previews on a fixed three-by-three grid and lets the user add, select, reorder
 * and delete screens, passing each change on to the launcher. Each preview's tag is a CellState
 * from screenInfos, and that cell's index is its grid slot: slot i sits at row i / 3, column i %
 * 3. onMeasure computes the gaps and child positions, and onLayout places the children at those
 * pixels. moveScreen and moveCell shift cells and animate them. A preview drag starts in
 * onLongClick, is tracked in onDragOver and ends in onDragResult, and the default screen is kept
 * in shared preferences.
 */
package com.sylavel.app.home;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.RectF;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class PreviewScreens extends ViewGroup implements View.OnClickListener, View.OnLongClickListener, DropTarget, DragTarget
{
	private MLauncher launcher;
	private DragController dragController;
	
	/**
	 * The constructor fixes both counts at 3; onMeasure and onDragOver read them, while
	 * getCellRow, getCellColumn and addScreenAddButton use the literals 3 and 9, so changing these
	 * fields alone does not resize the grid.
	 */
	private int cellCountX;
	private int cellCountY;
	
    private View draggedView;
    private SharedPreferences prefs;
    
	/**
	 * Set in onMeasure when the given height exceeds the width; until the first measure it stays
	 * false and both gaps stay 0, so getCellPosition and onDragOver use zero gaps before then.
	 */
	private boolean landscape;
	private int widthGap;
	private int heightGap;
	private int previewWidth;
	private int previewHeight ;
	/**
	 * Long-axis padding is horizontal unless landscape is set, and vertical when it is; the
	 * short-axis paddings are fixed at zero.
	 */
	private int longAxisStartPadding;
	private int longAxisEndPadding;
	private int shortAxisStartPadding;
	private int shortAxisEndPadding;
	ScreenAddButton addButton;
    /**
     * Filled by onLayout with this view's on-screen position after a moved cell has been laid out.
     */
    int[] screenLocation = new int[2];
    private final RectF dragRect = new RectF();
    private Context context;
    AttributeSet attrs;
    /**
     * Slot index of the default screen, read once from preferences at construction; addScreen
     * marks a new cell selected when its slot equals this value.
     */
    private int defaultScreen;
    
	/**
	 * moveScreen re-sorts screenInfos with this comparator after the indices change.
	 */
	public static final Comparator<CellState> CELL_ORDER = new CellStateComparator();
    /**
     * One CellState per preview, in the order addScreen added them; moveCell finds a cell by its
     * list position, which matches its index while the list is in slot order.
     */
    private final ArrayList<CellState> screenInfos = new ArrayList<CellState>();

	public PreviewScreens(Context context) 
	{
		this(context, null);
	}
	
	public PreviewScreens(Context context, AttributeSet attrs) 
	{
        this(context, attrs, 0);
        
    }
	
	public PreviewScreens(Context context, AttributeSet attrs, int defStyle) 
	{
        super(context, attrs, defStyle);
        this.context = context;
        this.attrs = attrs;
        this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
        this.defaultScreen = prefs.getInt("default_home_screen", 0);
        
        Resources res = this.context.getResources();
        // The grid is always three by three; the paddings and preview size come from dimension
        // resources, truncated to whole pixels.
        cellCountX = 3;
        cellCountY = 3;
        
        //リソースからの取得
        longAxisStartPadding = (int) res.getDimension(R.dimen.preview_long_axis_start_padding);
        longAxisEndPadding = (int) res.getDimension(R.dimen.preview_long_axis_end_padding);
        shortAxisStartPadding = 0;
        shortAxisEndPadding = 0;
        previewWidth = (int)res.getDimension(R.dimen.preview_screen_width);
        previewHeight = (int)res.getDimension(R.dimen.preview_screen_height);
    }
	
	//デフォルトホームスクリーンを設定
	private void setDefaultScreen(int index)
    {
    	// -1 means no selected cell was found (see onDragResult), and the stored default is left
    	// untouched.
    	if(index == -1)
    	{
    		return;
    	}
    	else{
	    	// Preferences are written only when the index changes, and commit writes them
	    	// synchronously.
	    	if( this.defaultScreen != index)
	    	{
	    		this.defaultScreen = index;
	    		prefs.edit().putInt("default_home_screen", defaultScreen).commit();
	    	}
    	}
    }
	
	/**
	 * CellStateの順番を変更する (インデックス変更 + Viewの位置変更 )
	 * @param fromCell 移動元セル
	 * @param toCell 移動先セル
	 * @param animate アニメーションのON/OFF
	 */
	private void moveCell(int fromCell, int toCell, boolean animate)
    {
    	Log.d("changeCellXY", fromCell + " -> " + toCell);
    	
    	//移動元セル
    	int cellX = getCellRow(fromCell);
    	// getCellRow gives the row and getCellColumn the column, so here cellX holds the row and
    	// cellY the column; getCellPosition and the layout params take them swapped back. For
    	// example, slot 5 gives row 1, column 2.
    	int cellY = getCellColumn(fromCell);
    	String fromCellXY = "(" + cellX + "," + cellY + ")";
    	//移動元 -> 移動先のアニメーションを定義するためにアイコン移動前の座標を取っておく
    	int cellXY[] = new int[2];
    	
    	// Finds the child whose tag is the CellState at list position fromCell, records its pixel
    	// position before the move, and detaches it.
    	View preview = null;
    	final int count = getChildCount();
    	for(int i=0; i<count; i++)
    	{
    		preview = getChildAt(i);
    		CellState ci2 = screenInfos.get(fromCell);
    		CellState ci = (CellState)preview.getTag();
    		if(ci2 == ci)
    		{
    			preview.clearAnimation();
    	    	getCellPosition(cellY, cellX, cellXY);
    	    	
        	    removeView(preview);
        	    break;
        	}
    	}
    	
    	//移動先セル
    	cellX = getCellRow(toCell);
    	cellY = getCellColumn(toCell);
    	
    	String toCellXY = "(" + cellX + "," + cellY + ")";
    	Log.d("changeCellXY", fromCellXY+  " -> " + toCellXY);
    	//CellLayout.LayoutParamsを移動先に設定し直す
    	int[] targetCellXY = {cellY, cellX};
    	// addView(View) ends in the overridden addView, which sets fixed so that onMeasure gives
    	// the child a new id for its new cell; the child is appended after the others.
    	addView(preview);
    	if (preview != null)
    	{
            CellLayoutParams lp =  (CellLayoutParams)preview.getLayoutParams();
            // cellX takes the column and cellY the row, so slot 5 ends up with cellX 2 and cellY
            // 1.
            lp.cellX = targetCellXY[0];
            lp.cellY = targetCellXY[1];
            lp.dropped = false;
            // occupied makes the next onLayout refresh screenLocation.
            lp.occupied = true;
            dragRect.setEmpty();
    		preview.requestLayout();
    		invalidate();
        }
    	
	    //ドロップ後のリストアイコンのアニメーションを定義
    	int[] position = new int[2];
        getCellPosition(cellY, cellX,position);
        
        if(animate)
        {
	        // The animation starts at the old position minus the new one and slides to zero, so
	        // the view appears to travel from its old cell; going from column 2 to column 0 with
	        // 100-pixel previews and 20-pixel gaps starts it 240 pixels to the right.
	        float fromX = (float)(cellXY[0] - position[0]);
	        float fromY = (float)(cellXY[1] - position[1]);
	        float toX = 0.0f;
	        float toY = 0.0f;
	        Animation anim = new TranslateAnimation(Animation.ABSOLUTE, fromX, Animation.ABSOLUTE,
            toX, Animation.ABSOLUTE, fromY, Animation.ABSOLUTE, toY);
	        anim.setDuration(300);
	        AccelerateDecelerateInterpolator interpolator = new AccelerateDecelerateInterpolator(context, attrs);
	        anim.setInterpolator(interpolator);
	        // Brought to front so the sliding view is drawn over the cells it crosses.
	        preview.bringToFront();
	        preview.startAnimation(anim);	
        }
        
    }
	
	/**
	 * Writes the top-left pixel of a cell into result, with cellX as the column and cellY as the
	 * row; start padding 30, preview width 100, gap 20 and column 2 give x = 30 + 120 × 2 = 270.
	 */
	private void getCellPosition(int cellX, int cellY, int[] result)
	{
        int cellXY[] = result;
        
        int hStartPadding = landscape ? shortAxisStartPadding : longAxisStartPadding;
        int vStartPadding = landscape ? longAxisStartPadding : shortAxisStartPadding;
        cellXY[0] = hStartPadding + (previewWidth + widthGap) * cellX;
        cellXY[1] = vStartPadding + (previewHeight + heightGap) * cellY;
	}
	
	private void addDropTarget(View item) 
    {
    	// The cast requires the view to implement DragTarget.
    	dragController.addTarget((DragTarget) item);
    }
    
    private void removeDropTarget(View item) 
    {
    	dragController.removeTarget((DragTarget) item);
    }
	
    /**
     * Row of a slot is (index mod 9) / 3, so slot 7 gives row 2, and slot 10 wraps to row 0.
     */
    private int getCellRow(int index)
    {
    	int orientation = getResources().getConfiguration().orientation;
		return (index % (3 * 3)) / 3; 
    }
    
    /**
     * Column of a slot is (index mod 9) mod 3, so slot 7 gives column 1.
     */
    private int getCellColumn(int index)
    {
    	int orientation = getResources().getConfiguration().orientation;
    	return (index % (3 * 3)) % 3;
    }
    
    private void removeScreenInfo(CellState cellInfo)
    {
    	// Removes the first entry equal to cellInfo; later entries shift down one list position.
    	screenInfos.remove(cellInfo);
    }
    
    /**
     * プレビュースクリーン追加ボタンを追加
     */
    private void addScreenAddButton()
    {
    	// When the button has been removed first, count covers only previews, and the button takes
    	// the next free slot; four previews put it at row 1, column 1. Nothing is added once nine
    	// children exist or while a button is already present.
    	int count = getChildCount();
    	if(count < 9 && addButton == null){
        	int cellX = getCellRow(count);
            int cellY = getCellColumn(count);
        	
        	addButton = new ScreenAddButton(context,attrs);
        	addButton.setOnClickListener(this);
        	// CellLayoutParams takes the column first, then the row, as in moveCell.
        	CellLayoutParams lp = new CellLayoutParams(cellY,cellX);
        	addView(addButton, -1, lp);
    	}
    }
    
    /**
     * プレビュースクリーン追加ボタンを消す
     */
    private void removeScreenAddButton()
    {
    	removeView((View)addButton);
    	// Clearing the field lets addScreenAddButton create a new button later.
    	addButton = null;
    }
    
    private void ensureDefaultScreen()
    {
    	// Runs after a delete. If several cells are selected, the last one in list order becomes
    	// the default. If none is, the cell at list position 0 and the first child are selected
    	// and saved. An empty list changes nothing.
    	boolean isSet = true;
    	//すべてのcellを見てデフォルトに選択されているcellがあればその場所の値を保持する
        int count = screenInfos.size();
        for (int i = 0; i < count; i++) 
        {
            CellState cell = screenInfos.get(i);
            if(cell.isSelected())
            {
            	setDefaultScreen(i);
            	isSet = false;
            }
        }
        
        if(isSet && screenInfos.size() != 0)
        {
        	//基準になるCellInfoの選択状態の変更
        	screenInfos.get(0).setSelected(true);
        	//PreviewScreenの選択状態の変更
        	((PreviewScreen)getChildAt(0)).updateSelection();
        	//Defaultの変更
        	setDefaultScreen(0);
        }
    }
    
    /**
     * Logs each cell's index in list order; moveScreen calls this before and after its sort.
     */
    private void logScreenOrder(){
    	String tmp = "";
        for (int i = 0; i < screenInfos.size(); i++)
        {
        	CellState celllnfo = screenInfos.get(i);
        	tmp += celllnfo.index +" ";
        }
        Log.d("printList", tmp);
    }
    
    /**
     * すべてのセルを削除
     */
    public final void removeAllScreens()
    {
    	// The button goes first so that the loop sees only previews; each DragTarget child is
    	// unregistered from the drag controller before the views and the cell list are cleared.
    	removeScreenAddButton();
    	int count = getChildCount();
    	for(int i = 0; i < count; ++i)
    	{
    		View v = getChildAt(i);
    		if(v instanceof DragTarget)
    		{
    			removeDropTarget(v);
    		}
    	}
    	removeAllViews();
    	screenInfos.clear();
    }
    
    /**
     * 指定されたスクリーンのインデックスを移動する
     * CellStateのList順も変更する
     * @param from　Cellのインデックス
     * @param to Cellのインデックス
     */
    public final void moveScreen(int from, int to)
    {
    	Log.d("reOrderCells", from + " -> " + to);
    	// Nothing happens when from equals to, so repeated onDragOver calls for a cell that has
    	// already moved do nothing.
    	if(from != to)
    	{
    		// The launcher reorders its own screens before the previews are shifted.
    		launcher.onScreenMoved(from, to);
    		
    		CellState cellInfo = null;
    		// Walks the list positions between from and to. The cell at from jumps straight to to
    		// without animation, and each other cell in range shifts one slot toward from with
    		// animation. For example, moveScreen(4, 1) puts cell 4 at 1 and moves 3→4, 2→3 and
    		// 1→2.
    		if(from > to)
        	{
        		for(int cur = from; cur >= to; cur--)
        		{
        			// List position cur still equals the old index here because the list is
        			// re-sorted only after the loop; moveCell relies on this when it looks up the
        			// view by position.
        			cellInfo = screenInfos.get(cur);
        			if(cellInfo.index == from)
        			{
        				cellInfo.index = to;
        				moveCell(from, to, false);
        			}else{
        				int oldIndex = cellInfo.index++;
        				int newIndex = cellInfo.index;
        				moveCell(oldIndex, newIndex, true);
        			}
        		}
        	}else if(from < to){
        		// Moving forward uses the same scheme upward, and the other cells shift down one
        		// slot: moveScreen(1, 3) gives 1→3, 2→1 and 3→2.
        		for(int cur = from; cur <= to; cur++)
        		{
        			cellInfo = screenInfos.get(cur);
        			if(cellInfo.index == from)
        			{
        				cellInfo.index = to;
        				moveCell(from,to, false);
        			}else{
        				int oldIndex = cellInfo.index--;
        				int newIndex = cellInfo.index;
        				moveCell(oldIndex, newIndex, true);
        			}
        		}
       		}
    		logScreenOrder();
    		
    		// Re-sorts with CELL_ORDER; later moves, setCurrentScreen and onDragResult read list
    		// positions as slot numbers.
    		Collections.sort(screenInfos, CELL_ORDER);
        	
    		logScreenOrder();
    		
    	}
    }
    
    @Override
	public void onDragResult(View dragView, boolean success)
	{
    	// The dragged preview stopped being a drop target in onLongClick; every end of the drag
    	// registers it again.
    	addDropTarget(draggedView);
    	// onLongClick removed the add button; it returns in the slot after the last preview.
    	addScreenAddButton();
    	
    	draggedView = null;
    	//ここで選択状態の変化をさせる
    	int count = screenInfos.size();
    	// Stays -1 if no cell is selected, which setDefaultScreen ignores; otherwise the first
    	// selected list position becomes the default.
    	int selectedIndex = -1;
    	//すべてのcellを見てデフォルトに選択されているcellがあればその場所の値を保持する
        for (int i = 0; i < count; i++) {
            CellState cell = screenInfos.get(i);
            if(cell.isSelected())
        	{
        		selectedIndex = i;
        		break;
        	}
        }
        setDefaultScreen(selectedIndex);
	}
    
    /**
     * ドロップ後の処理はLauncherに依頼
     * @param launcher
     */
    public final void setLauncher(MLauncher launcher) 
    {
        this.launcher = launcher;
    }
    
    /**
     * ドラッグアンドドロップ管理オブジェクトを設定する.
     * @param dragController ドラッグアンドドロップ管理オブジェクト
     */
    public final void setDragController(DragController dragController) 
    {
        this.dragController = dragController;
    }
    
    /* (非 Javadoc)
     * @see android.view.ViewGroup#addView(android.view.View, int, android.view.ViewGroup.LayoutParams)
     */
    @Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) 
    {
    	// Every child added here, including through addView(View) in moveCell, is marked fixed so
    	// the next onMeasure assigns its id; params must be CellLayoutParams or the cast fails.
    	CellLayoutParams cellParams = (CellLayoutParams) params;
        cellParams.fixed = true;
        super.addView(child, index, params);
    }
    
    /**
     * プレビュースクリーンを追加する
     */
    public final PreviewScreen addScreen()
    {
    	//追加ボタンを消す
    	removeScreenAddButton();
    	
    	//直前のスクリーンの座標を取得して新しい座標の設定
    	int count = getChildCount();
    	// With the button removed, count is the number of previews and therefore the new slot: the
    	// fourth screen (count 3) goes to row 1, column 0.
    	int cellX = getCellRow(count);
        int cellY = getCellColumn(count);
        
        // The new cell's index is its slot, and it starts selected only if that slot matches the
        // stored default screen.
        CellState cellInfo = new CellState(count);
        cellInfo.setSelected(count == defaultScreen);
        screenInfos.add(cellInfo);

        PreviewScreen preview = PreviewScreen.create(context, cellInfo);
        preview.updateSelection();
        preview.setOnClickListener(this);
        preview.setOnLongClickListener(this);
        //スクリーンの追加、削除の管理を委任
        preview.setScreens(this);
        addView(preview,-1,new CellLayoutParams(cellY,cellX));
        // Registered as a drag target so items can be dropped onto this preview.
        addDropTarget(preview);
        
        //追加ボタンを追加する
      	addScreenAddButton();
      	
        return preview;
    }
    
    /**
     * プレビュースクリーン上にアイテムがドロップされたときの処理をLauncherに依頼し、そのスクリーンを選択する
     * @param source ドラッグ&ドロップしたアイコンのソースとなるViewオブジェクト.
     * @param x 座標
     * @param y 座標
     * @param xOffset 座標
     * @param yOffset 座標
     * @param dragView DragLayerに接続したDragViewオブジェクト.ドロップ操作中のアイコン.
     * @param dragInfo ドロップされたアイテムに関連する情報
     * @param info ドロップ先スクリーンのCellStateオブジェクト
     */
	public final void onDropInScreen(DropTarget source, int x, int y,
			int xOffset, int yOffset, DragView dragView, Object dragInfo, CellState info)
	{
		// The launcher handles the dropped item first, then the view switches to the screen that
		// received it.
		launcher.dropOnScreen(source, x, y, xOffset, yOffset, dragView, dragInfo, info);
		
		launcher.goToScreen(info.index);
	}
	
    /**
     * インターフェイスDropTarget実装用のメソッド.
     * このメソッドではなにもしない.
     * @param dragView DragLayerに接続したDragViewオブジェクト.ドロップ操作中のアイコン.
     * @param dragInfo ドラッグ移動中のアイテムに関連する情報
     */
	@Override
	public final void onDragEnter(DragView dragView, Object dragInfo)
	{
		
	}

	/**
     * インターフェイスDropTarget実装用のメソッド.
     * ドラッグ位置が既存スクリーンの後ろならば最後のスクリーンへ移動する.
     * @param source ドラッグ&ドロップしたアイコンのソースとなるViewオブジェクト.
     * @param x 座標
     * @param y 座標
     * @param xOffset 座標
     * @param yOffset 座標
     * @param dragView DragLayerに接続したDragViewオブジェクト.ドロップ操作中のアイコン.
     * @param dragInfo ドラッグ移動中のアイテムに関連する情報
     */
	@Override
	public final void onDragOver(DropTarget source, int x, int y, int xOffset,
			int yOffset, DragView dragView, Object dragInfo)
	{
		// draggedView is set only between onLongClick and onDragResult, so only a preview drag
		// started here is handled.
		if(draggedView != null)
		{
			// dragInfo is the tag that onLongClick passed to startDragWithCache.
			int index = ((CellState) dragInfo).index;
			View preview = draggedView;
			int[] cellXY = new int[2];
			//cellX, cellYを更新
			int hStartPadding = landscape ? shortAxisStartPadding : longAxisStartPadding;
            int vStartPadding = landscape ? longAxisStartPadding : shortAxisStartPadding;
            // Converts pixels to grid cells: with start padding 30, width 100 and gap 20, x = 290
            // gives column (290 − 30) / 120 = 2. Integer division truncates, and the clamps below
            // keep the result inside the grid.
            cellXY[0] = (x - hStartPadding) / (previewWidth + widthGap);
            cellXY[1] = (y - vStartPadding) / (previewHeight + heightGap);
            
			int xCount, yCount;

		    if (landscape) {
		            xCount = cellCountX;
		            yCount = cellCountY;
	        } else {
		            xCount = cellCountY;
		            yCount = cellCountX;
	       }
		    	
		    if (cellXY[0] < 0) cellXY[0] = 0;
		   	if (cellXY[0] >= xCount) cellXY[0] = xCount - 1;
		   	if (cellXY[1] < 0) cellXY[1] = 0;
		   	if (cellXY[1] >= yCount) cellXY[1] = yCount - 1;
		   	
		   	
		   	 // cellXY holds the column, then the row; here cellX takes the row and cellY the
		   	 // column, so slot = row × 3 + column.
		   	 int cellX = cellXY[1];
		   	 int cellY = cellXY[0];
		   	 int orientation = getResources().getConfiguration().orientation;
		   	 
		   	 // Only a pointer past the last preview moves the dragged cell, and it goes to the
		   	 // last slot: with five screens, hovering over row 2, column 0 (slot 6) calls
		   	 // moveScreen(index, 4). Once moveScreen has set that cell's index to 4, later calls
		   	 // pass from equal to to and do nothing.
		   	 if( 0 + cellX * 3 + cellY > screenInfos.size() -1)
		   	 {
		   		moveScreen(index, screenInfos.size() -1);
		   	 }
		}
	}

	/**
	 * ドロップ操作実行中に呼び出される. 
	 * <br>ここではなにもしない.
	 * @param source ドラッグ移動中のViewオブジェクト
	 * @param x 座標
	 * @param y 座標
	 * @param xOffset 座標
	 * @param yOffset 座標
	 * @param dragView DragLayerに接続したDragViewオブジェクト.ドロップ操作中のアイコン.
	 * @param dragInfo ドラッグ移動中のアイテムに関連する情報
	 */
	@Override
	public final void onDragMove(DropTarget source, int x, int y, int xOffset, int yOffset,
			DragView dragView, Object dragInfo) 
	{
		
	}

	/**
	 * ドロップ操作の実行からアイコンが領域外に出たときに呼び出される.
	 * <br>ここではなにもしない.
	 * @param dragView DragLayerに接続したDragViewオブジェクト.ドロップ操作中のアイコン.
	 * @param dragInfo ドラッグ移動中のアイテムに関連する情報
	 */
	@Override
	public final void onDragExit(DragView dragView, Object dragInfo)
	{
		
	}
    
	/**
     * PreviewScreenを選択する.
     * スクリーンのDefalutスタイルを表示する.
     * ほかのスクリーンの選択状態を解除する.
     * @param cellInfo 選択するスクリーンのCellStateオブジェクト.
     */
	protected final void setCurrentScreen(CellState cellInfo)
	{
		// Selects only the cell whose list position equals cellInfo.index and clears the rest. It
		// refreshes the child at the same position, so children and list entries must line up by
		// position. The choice is then saved as the default.
		int count = screenInfos.size();
		for (int i = 0; i < count; i++)
		{
			CellState cell = screenInfos.get(i);
			if(i == cellInfo.index)
			{
				cell.setSelected(true);
			}else{
				cell.setSelected(false);
			}
			((PreviewScreen)getChildAt(i)).updateSelection();
		}
		//DefaultScreenに選択したスクリーンを設定
		setDefaultScreen(cellInfo.index);
	}
	
	/**
	 * ドロップされたオブジェクトを受け付けるかLauncherに確認する.
	 * 受け付けられない場合はTOASTを表示する.
	 */
	public final boolean acceptDrop(DropTarget source, int x, int y, int xOffset, int yOffset, 
			DragView dragView, Object dragInfo, CellState cellInfo)
	{
		if(!launcher.acceptDrop(source, x, y, xOffset, yOffset, dragView, dragInfo,cellInfo))
		{
			Toast.makeText(context, R.string.previewscreen_icon_full, Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}
	
	/**
	 * 削除確認ダイアログで削除が確定したときに呼び出される
	 */
	public final void confirmDeleteScreen()
	{
		//プレビュースクリーンの追加ボタンは一時非表示
		removeScreenAddButton();
		//プレビュースクリーンを移動
		moveScreen(pendingDeleteId, pendingDeleteCount - 1);
		// By this point moveScreen has moved the deleted cell to the last slot, so the launcher
		// removes its last screen (pendingDeleteCount − 1), followed by the preview and its drag
		// target.
		removeScreenInfo(pendingDeleteInfo);
		//デスクトップ側のスクリーンも削除する
		launcher.removeScreen(pendingDeleteCount-1);
		removeView(pendingDeleteView);
		removeDropTarget(pendingDeleteView);
        
		//最後にプレビュースクリーンの追加ボタンを表示
		addScreenAddButton();
		//削除時にDefaultScreenの再設定
		ensureDefaultScreen();
	}
	
	/**
	 * deleteScreen saves these when the screen is not empty, and confirmDeleteScreen uses them
	 * after the dialog; they keep their old values between deletes.
	 */
	private int pendingDeleteCount = 0;
	private int pendingDeleteId = 0;
	private CellState pendingDeleteInfo = null;
	private PreviewScreen pendingDeleteView = null;
	/**
	 * プレビュースクリーンを削除する処理
	 * @param info 対象のCellState
	 */
	public final void deleteScreen(CellState info)
	{
		//プレビュースクリーンの追加ボタンは一時非表示
		removeScreenAddButton();
		// 削除 (削除なのでActiveスクリーンの数を保持)
		int count = getChildCount();
		// The button was just removed, so count is the number of previews; the last remaining
		// screen is never deleted.
		if(count != 1 )
		{
			int deletedId = -1;
			PreviewScreen preview = null;
			for(int i = 0; i < count; i++)
			{
				// The cast holds because the add button is no longer a child.
				preview = (PreviewScreen)getChildAt(i);
				if(info == preview.getTag())
				{
					deletedId = info.index;
					//すぐに削除できる場合は削除し、それ以外は確認ダイアログを表示する
					if(launcher.isScreenEmpty(deletedId))
					{
						//プレビュースクリーンを移動
						moveScreen(deletedId, count - 1);
						// Empty screens are removed at once. Because the cell was first moved to
						// the last slot, the launcher and the grid each drop their final screen:
						// deleting slot 1 of 4 shifts slots 2 and 3 down and removes slot 3.
						removeScreenInfo(info);
						launcher.removeScreen(count-1);
						removeView(preview);
						removeDropTarget(preview);
						//削除時にDefaultScreenの再設定
						ensureDefaultScreen();
						break;
					}else{
						//削除の確認ダイアログ表示用の変数を設定
						pendingDeleteCount = count;
						pendingDeleteId = deletedId;
						pendingDeleteInfo = info;
						pendingDeleteView = preview;	
						launcher.showDialog(6);
						
						break;
					}
				}
			}
		}else{
			//画面最後のスクリーンを消すことはできない旨のメッセージをTOASTで表示
			Resources resources = launcher.getResources();
			String msg = resources.getString(R.string.preview_delete_last_screen_message);
			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
		}
		//最後にプレビュースクリーンの追加ボタンを表示
		addScreenAddButton();
	}
	
	/**
	 * インターフェイスDropTarget実装用のメソッド.
     * ドロップ操作中のアイテムを受け付けるか調べる.
	 * <br>受け付け可能ならtrue返す.
	 * @param source ドラッグしている子のViewオブジェクト
	 * @param x 座標
	 * @param y 座標
	 * @param xOffset viewの基本座標からの座標
	 * @param yOffset viewの基本座標からの座標
	 * @param dragView DragLayerに接続したDragViewオブジェクト.ドロップ操作中のアイコン.
	 * @param dragInfo ドラッグ移動中のアイテムに関連する情報
	 * @return このViewが受け取る場合true
	 */
	@Override
	public final boolean acceptsDrop(DropTarget source, int x, int y, int xOffset, int yOffset,
			DragView dragView, Object dragInfo)
	{
		// Accepts only CellState drag data, the kind onLongClick starts a drag with; any other
		// data is refused after the toast and the screen change.
		if(!(dragInfo instanceof CellState)){
			//追加に失敗したことを示すTOASTを表示
			Toast.makeText(context, R.string.previewscreen_add_fail, Toast.LENGTH_SHORT).show();
			//現在のスクリーンを選択し直す
			launcher.goToScreen(launcher.getCount());
			return false;
		}else{
			return true;
		}
	}
	
	@Override
	protected void onAttachedToWindow(){
		super.onAttachedToWindow();
		// setDragController must have been called before the view is attached, or this line fails.
		dragController.setWindowToken(getWindowToken());
	}
	
	@Override
	public void onClick(View v) 
	{
		if(v instanceof ScreenAddButton)
		{
			// The launcher creates its screen first, then the matching preview is added.
			launcher.addScreenView();
			addScreen();
		}
		else if(v instanceof PreviewScreen)
		{
			//選択したスクリーンを表示
			CellState info = (CellState) v.getTag();
			launcher.goToScreen(info.index);
		}
	}
	
	@Override
	public boolean onLongClick(View v)
	{
	        performHapticFeedback(HapticFeedbackConstants.LONG_PRESS,
	                HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING);
	        // ドラッグするPreviewScreenを保持
	        draggedView = v;
	        
	        //追加スクリーンボタンをとりあえず非表示とする
	        removeScreenAddButton();
	        //PreviewScreenのドロップをOFFにする
	        removeDropTarget(draggedView);
	        
	        // The preview's CellState tag becomes dragInfo, which onDragOver reads. The button and
	        // the preview's own drop target were removed just before, which keeps both out of the
	        // drag until onDragResult restores them.
	        dragController.startDragWithCache(v, this, v.getTag(), DragController.HIDE_GONE);
	        return false;
		
	}
	
	/* (非 Javadoc)
	 * @see android.view.ViewGroup#onLayout(boolean, int, int, int, int)
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		int count = getChildCount();
		
		for(int i = 0; i < count ;i++)
		{
			View child = getChildAt(i);
			if(child.getVisibility() != GONE)
			{
				final CellLayoutParams lp = (CellLayoutParams) child.getLayoutParams();
	            // onMeasure computed each child's pixel position; GONE children are not laid out.
	            int childLeft = lp.pixelX;
	            int childTop = lp.pixelY;
	            child.layout(childLeft, childTop, childLeft + lp.width, childTop + lp.height);
	            // moveCell sets occupied; the first layout after it clears the flag and refreshes
	            // screenLocation.
	            if(lp.occupied)
	            {
	            	lp.occupied = false;
	                getLocationOnScreen(screenLocation);
	            }
			}	
		}
	}
	
	/* (非 Javadoc)
	 * @see android.view.View#onMeasure(int, int)
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSpecSize =  MeasureSpec.getSize(widthMeasureSpec);
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSpecSize =  MeasureSpec.getSize(heightMeasureSpec);
        
        // The grid divides the full spec size among the cells, so an unbounded size is rejected.
        if(widthSpecMode == MeasureSpec.UNSPECIFIED || heightSpecMode == MeasureSpec.UNSPECIFIED)
        {
        	throw new RuntimeException("AllAppsCellLayout cannot have UNSPECIFIED dimensions");
        }
        
        int mCountX = cellCountX;
        int mCountY = cellCountY;
        int mLongAxisStartPadding = longAxisStartPadding;
        int mLongAxisEndPadding =  longAxisEndPadding;
        int mShortAxisStartPadding = shortAxisStartPadding;
        int mShortAxisEndPadding = shortAxisEndPadding;
        int mCellWidth = previewWidth;
        int mCellHeight = previewHeight;

        // Here landscape means the given height is greater than the width.
        landscape = (heightSpecSize > widthSpecSize);

        int numWidthGaps = mCountX - 1;
        int numHeightGaps = mCountY - 1;
        // Each gap is the space left after the paddings and three previews, divided by the two
        // gaps. In the landscape case, height 900, paddings 30 and 30, and preview height 200 give
        // heightGap = (900 − 60 − 600) / 2 = 120. A negative leftover gives negative gaps.
        if (landscape) 
        {
        	heightGap = (heightSpecSize - mLongAxisStartPadding - mLongAxisEndPadding - (mCountY * previewHeight)) / numHeightGaps;
        	int freeWidth = widthSpecSize - mShortAxisStartPadding - mShortAxisEndPadding
        	- (mCountX * previewWidth);
        	widthGap = numWidthGaps > 0 ? (freeWidth / numWidthGaps) : 0;
        } 
        else 
        {
        	widthGap = (widthSpecSize - mLongAxisStartPadding - mLongAxisEndPadding - (mCountY * previewWidth)) / numHeightGaps;
            int freeHeight = heightSpecSize - mShortAxisStartPadding - mShortAxisEndPadding - (mCountX * previewHeight);
            heightGap = numWidthGaps > 0 ? (freeHeight / numWidthGaps) : 0;
      }

		final int count = getChildCount();
      for (int i = 0; i < count; i++)
      {
           View child = getChildAt(i);
           CellLayoutParams lp = (CellLayoutParams) child.getLayoutParams();
           // サイズを計算
		   if(landscape)
		   {
	            // The start paddings follow the same axis swap as in getCellPosition and
	            // onDragOver.
	            lp.computePosition(previewWidth, previewHeight, widthGap, heightGap, shortAxisStartPadding, longAxisStartPadding);
		   }else{
	            lp.computePosition(previewWidth, previewHeight, widthGap, heightGap, longAxisStartPadding, shortAxisStartPadding);
		   }

	       if (lp.fixed) 
	       {
	           // The id packs the low byte of this view's id, the column and the row, so id 0x12
	           // with cellX 2 and cellY 1 gives 0x120201; fixed is then cleared so this runs once
	           // per add.
	           child.setId(((getId() & 0xFF) << 16) | ((lp.cellX & 0xFF) << 8) | (lp.cellY & 0xFF));
	           lp.fixed = false;
	       }
	
	       
	       // Each child is measured exactly at the size in its layout params.
	       int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(lp.width,
	               MeasureSpec.EXACTLY);
	       int childheightMeasureSpec = MeasureSpec.makeMeasureSpec(lp.height,
	               MeasureSpec.EXACTLY);
	
	       child.measure(childWidthMeasureSpec, childheightMeasureSpec);
      }
      // This view takes the full spec size.
      setMeasuredDimension(widthSpecSize, heightSpecSize);
	}
	
	/**
	 * プレビュースクリーンに表示する追加アイコン
	 */
	public static class ScreenAddButton extends ImageView {
		 /**
	     * コンストラクタ
	     * @param context コンテキスト
	     * @param attrs アトリビュート
	     */
	    public ScreenAddButton(Context context, AttributeSet attrs) 
	    {
	        super(context, attrs);
	        // The plus image is set as the background, not as the image source.
	        this.setBackgroundResource(R.drawable.screen_add);
	    }
		
	}
	
}
