/*
 * Shows one screen thumbnail in the preview strip and passes its drag, drop and click events to
 * the container set through setScreens. create inflates the tile and binds its CellState;
 * onFinishInflate runs during that inflate and wires both buttons. Dragging another screen
 * thumbnail reorders screens live in onDragMove, while any other dragged item lights the tile and
 * is accepted or refused by the container.
 */
package com.sylavel.app.home;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class PreviewScreen extends FrameLayout implements View.OnClickListener, DragTarget {

	/**
	 * Reset to EXTERNAL whenever a screen thumbnail enters or leaves.
	 */
	LabelPosition touchZone = LabelPosition.EXTERNAL;
	
	private CellState screenItem;
	private Button homeButton;
	
	/**
	 * Held as Object and cast to PreviewScreens on use, so setScreens must run before any drag or
	 * click reaches this tile.
	 */
	Object screens;
	
	public PreviewScreen(Context context) {
		super(context);
	}
	
	public PreviewScreen(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	static PreviewScreen create(Context context, CellState screenItem) {
		
        LayoutInflater inflater = LayoutInflater.from(context);
        
        PreviewScreen screen = (PreviewScreen) inflater.inflate(R.layout.preview_screen, null, false);

        screen.screenItem = screenItem;
        screen.setTag(screenItem);
        
        
        return(screen);
	}
	
	protected final void updateSelection() {
		homeButton.setSelected(screenItem.isSelected());
	}

	@Override
	public final void onDragOver(DropTarget source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo) {
		((PreviewScreens) screens).onDropInScreen(source, x, y, xOffset, yOffset, dragView, dragInfo, screenItem);
	}

	@Override
	public final void onDragEnter(DragView dragView, Object dragInfo){
		if (dragInfo instanceof CellState) {
			this.touchZone = LabelPosition.EXTERNAL;
		} else {
			setBackgroundResource(R.drawable.screen_on);
		}
	}

	public final void setScreens(Object screens) {
		this.screens = screens;
	}
	
	@Override
	public final void onDragMove(DropTarget source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo){
		
		if (dragInfo instanceof CellState) {
			
			// Left part of the preview inserts before this screen, right part after it
			LabelPosition cp = LabelPosition.EXTERNAL;
			// x below 70 inserts before this screen, above 70 inserts after it, and exactly 70
			// moves nothing.
			if (x < 70) {
	            cp = LabelPosition.LEFT;
			} else if (x > 70) {
	            cp = LabelPosition.RIGHT;
			} else {
	            cp = LabelPosition.CENTER;
	        }
			
			CellState cellItem = (CellState) dragInfo;
			int from = cellItem.index;
			int to = this.screenItem.index;
			
			if (from == to)
	            return;
			
			if (cp == LabelPosition.LEFT) {
	            // Example: from 1 onto the left of 3 moves to 2, because removing index 1 shifts 3
	            // down; from 4 onto the right of 2 moves to 3.
	            to = (from < to) ? to - 1 : to;
	            ((PreviewScreens) screens).moveScreen(from, to);
	        } else if (cp == LabelPosition.RIGHT) {
	            to = (from > to) ? to + 1 : to;
	            ((PreviewScreens) screens).moveScreen(from, to);
	        } else if (cp == LabelPosition.CENTER) {
	        } else {
	            throw new RuntimeException("Assertion!");
	        }
		}
	}
	
	@Override
	public final void onDragExit(DragView dragView, Object dragInfo) {
		if (dragInfo instanceof CellState) {
			this.touchZone = LabelPosition.EXTERNAL;
		} else {
			setBackgroundResource(R.drawable.screen_off);
		}
	}
	
	@Override
	public final boolean acceptsDrop(DropTarget source, int x, int y, int xOffset, int yOffset, DragView dragView, Object dragInfo){
		// Screen thumbnails are refused as drops since reordering already happened while moving.
		if (dragInfo instanceof CellState) {
			return false;
		} else {
			return ((PreviewScreens) screens).acceptDrop(source, x, y, xOffset, yOffset, dragView, dragInfo, screenItem);
		}

	}

	@Override
	public void onClick(View v) {
		PreviewScreens s = (PreviewScreens) screens;
		// Only the home and delete buttons are registered, so any other view here is the delete
		// button.
		if (v == homeButton) {
			s.setCurrentScreen(screenItem);
		} else {
			s.deleteScreen(screenItem);
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		ImageView del_button = (ImageView) findViewById(R.id.del_button);
		del_button.setOnClickListener(this);
		
		homeButton = (Button) findViewById(R.id.previewHomeScreenBtn);
		homeButton.setOnClickListener(this);
	}
}
