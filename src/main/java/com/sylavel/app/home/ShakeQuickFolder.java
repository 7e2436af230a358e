/*
 * Pops a folder's contents up as a scaled panel below an anchor point and hides it again.
 * onFinishInflate finds the container, name, navigator and workspace used everywhere else;
 * setLauncher, the drag setters and bindItem connect the workspace to a folder. open() binds the
 * workspace and registers a global layout listener on the container. startOpenAnimation reads the
 * container's height and the anchor from setAnchorLocation. close() scales back to the same pivot,
 * and resetAfterClose empties the workspace.
 */
package com.sylavel.app.home;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ShakeQuickFolder extends RelativeLayout implements View.OnClickListener
{
	private MLauncher launcher;
	
	private QuickFolderListener dropListener;	
	private Object item;
	
	private TextView nameView;
	UserFolderWorkspace workspace;
	LinearLayout folderContainer;
    Navigator navigator;
	RelativeLayout.LayoutParams containerParams;
    boolean isOpen = false;

    AnimationSet openAnimation;
    private AnimationSet closeAnimation;

    private CharSequence title;

    //ポップアップの座標
    int[] anchorLocation;
    /**
     * Pivot of both scale animations, in the container's coordinates; close reuses the values from
     * the last open.
     */
    int pivotX;
    int pivotY;
    
    final int cellWidth;
	final int maxHeight;

	/**
     * コンストラクタ
     * @param context　コンテキスト
     * @param attrs　アトリビュート
     */
    public ShakeQuickFolder(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        cellWidth = getContext().getResources().getDimensionPixelSize(R.dimen.workspace_cell_width);
        
        int dock_bar_height = getContext().getResources().getDimensionPixelSize(R.dimen.dock_bar_height);
        int status_bar_height = getContext().getResources().getDimensionPixelSize(R.dimen.status_bar_height);
        // Lowest point the panel may reach: the display height minus the status bar and dock bar
        // heights.
        maxHeight = getResources().getDisplayMetrics().heightPixels - status_bar_height - dock_bar_height;
    }
    
    /**
     * フォルダの位置を決めて開くアニメーションを開始する
     */
    void startOpenAnimation()
    {
        folderContainer.invalidate();
        int height = folderContainer.getHeight();
        // The top sits 40 dp below the anchor. If the panel would pass maxHeight, it is lifted by
        // the overflow and the pivot moves down by the same amount. For example, anchor y 700,
        // density 1 and height 400 give top 740 and bottom 1140; with maxHeight 1000, top becomes
        // 600 and pivotY 100.
        int top = (int) (anchorLocation[1] + 40.0F * MLauncherApplication.getDensity());
        pivotX = anchorLocation[0] + cellWidth / 2;
        pivotY = 0;
        int bottom = height + top;
        //画面からはみ出す場合は上にずらす
        if (bottom > maxHeight)
        {
            top -= bottom - maxHeight;
            pivotY = anchorLocation[1] - top;
        }
        containerParams.topMargin = top;
        folderContainer.setLayoutParams(containerParams);
        setVisibility(View.VISIBLE);
        openAnimation = new AnimationSet(false);
        // Grows from zero to full size on both axes around the pivot over 200 ms.
        openAnimation.addAnimation(new ScaleAnimation(0.0F, 1.0F, 0.0F, 1.0F, pivotX, pivotY));
        openAnimation.setDuration(200);
        folderContainer.startAnimation(openAnimation);
        openAnimation.setAnimationListener(new FolderShowAnimListener(this));
    }
    
    /**
     * 開くアニメーション終了時の処理
     */
    void markOpened()
    {
        isOpen = true;
    }
    
    /**
     * 閉じるアニメーション終了時の処理
     */
    void resetAfterClose()
    {
        setVisibility(View.GONE);
        // Emptying the workspace and resetting topMargin to 0 lets the next open start from an
        // empty container at the top.
        workspace.removeAllViews();
        navigator.setIndicatorVisible(false);
        containerParams.topMargin = 0;
        folderContainer.setLayoutParams(containerParams);
    }
    
    /**
     * ページャーの移動
     * @param index
     */
    public final void setNavigatorPage(int index) 
    {
        navigator.setCurrentPage(index);
    }
    
    /**
     * ToplevelのLauncherを設定
     * @param launcher
     */
    protected final void setLauncher(MLauncher launcher) 
    {
        this.launcher = launcher;
        // workspace and navigator come from onFinishInflate, so inflation must have finished
        // before this call.
        workspace.setLauncher(launcher);
        navigator.setContentManager(this.launcher.iconProvider);
    }
    
    /**
     * UserFolderWorkspace用のDragControllerを設定する
     * @param changeListener　DragController
     */
    protected final void setDragController(DragController changeListener) 
    {
        workspace.setChangeListener(changeListener);
    }
    
    /**
     * ユーザーフォルダ専用のドラッグコントローラをセットする
     * @param dragListener　DragController
     */
    protected final void setDropListener(QuickFolderListener dragListener) 
    {
    	dropListener = dragListener;
        workspace.setDragController(dragListener);
    }
    
    /**
     * アイテムをバインドする
     * @param item　ユーザーフォルダアイテム
     */
    protected final void bindItem(Object item) 
    {
        this.item = item;
        if (this.item instanceof UserFolderInfo) 
        {
            // title stays unchanged for any other item type, and it is shown only when open()
            // runs.
            title = ((UserFolderInfo) this.item).title;
        }else if (this.item instanceof DockItemInfo) {
            title = ((DockItemInfo) this.item).title;
        }else if (this.item instanceof FolderInfo) {
            title = ((FolderInfo) this.item).title;
        }
        nameView.setTag(this.item);
        workspace.setFolderInfo(item);
    }
    
    protected final void setAnchorLocation(int[] location)
    {
    	this.anchorLocation = location;
    }
    
    protected final boolean isOpen()
    {
    	return isOpen;
    }
    
    /**
     * Quickフォルダを開く
     */
    protected final void open()
    {
    	// Does nothing while isOpen is set. The panel stays INVISIBLE until startOpenAnimation, so
    	// its height can be measured without showing it.
    	if (!isOpen)
    	{
    		nameView.setText(title);
      	  	workspace.bindFolder(this);
      	  	setVisibility(View.INVISIBLE);
      	  	bringToFront();
      	  	
    	    ViewTreeObserver observer = folderContainer.getViewTreeObserver();
            observer.addOnGlobalLayoutListener(new FolderLayoutListener(this, observer));
    	}
    }
    
    /**
     * フォルダを閉じる
     */
    protected final void close()
    {
    	// isOpen is cleared before the animation, so onClick ignores clicks while the panel
    	// shrinks.
    	isOpen = false;
        closeAnimation = new AnimationSet(false);
        Animation scale = new ScaleAnimation(1.0F, 0.0F, 1.0F, 0.0F, pivotX, pivotY);
        closeAnimation.addAnimation(scale);
        closeAnimation.setDuration(200);
        folderContainer.startAnimation(closeAnimation);
        closeAnimation.setAnimationListener(new FolderHideAnimListener(this));
    }
    
    /* (非 Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
	public void onClick(View v)
    {
        if (isOpen)
        {
           // A click on the name goes to the drop listener; a click on this view itself, whose
           // listener is set in onFinishInflate, closes the folder.
           if (v == nameView)
           {
        	   dropListener.onViewClicked(v);
           }else{
               close();
           }
        }
        
    }
    
    /* (非 Javadoc)
     * @see android.view.View#onFinishInflate()
     */
    @Override
    protected void onFinishInflate() 
    {
        super.onFinishInflate();
        
        folderContainer = (LinearLayout)findViewById(R.id.quickFolderView);
        
        nameView = (TextView) findViewById(R.id.shakeQuickFolderName);
        navigator = (Navigator) findViewById(R.id.userFolderNavigator);
        navigator.setDefaultPadding();
        workspace = (UserFolderWorkspace) findViewById(R.id.userFolderWorkspace);
        
        setOnClickListener(this);
      	  nameView.setOnClickListener(this);
        // containerParams is shared: startOpenAnimation and resetAfterClose change its topMargin
        // and reapply it.
        containerParams = (RelativeLayout.LayoutParams)folderContainer.getLayoutParams();
    }
}
