/*
 * Shows a live folder's icon and title in a relative layout and keeps its LiveFolderInfo as the
 * view's tag. onFinishInflate finds the icon and title children, so it must run before bindItem or
 * setTitle.
 */
package com.sylavel.app.home;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class ShakeLiveFolderIcon extends RelativeLayout
{
	private LiveFolderInfo info;
    private ShortcutImageView icon;
    private ShortcutTextView title;
    
    public ShakeLiveFolderIcon(Context context, AttributeSet attrs) 
    {
        super(context,attrs);
    }

    protected final Bitmap getIconBitmap()
    {
    	return info.icon;
    }
    
    public final void bindItem(LiveFolderInfo info) 
    {
        this.info = info;
        icon.setImageBitmap(this.info.icon);
        title.setText(this.info.title);
        setTag(info);
    }
    
	protected final void setTitle(CharSequence textTitle)
    {
    	title.setText(textTitle);
    }
    
    @Override
    protected void drawableStateChanged() 
    {
        // The icon caches its bitmap while the view is pressed and drops the cache once released.
        if (isPressed())
        {
            icon.cacheBitmap();
        }else{
            icon.clearCache();
        }
        super.drawableStateChanged();
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        icon = (ShortcutImageView) findViewById(R.id.shortcutIcon);
        title = (ShortcutTextView) findViewById(R.id.shortcutTitle);
    }
}
