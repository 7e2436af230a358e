/*
 * A Folder whose contents are loaded asynchronously by LiveFolderLoadTask. createForInfo inflates
 * a list or grid layout depending on the folder's display mode. Each call to setFolderInfo starts
 * a fresh load, and release stops the load and cleans up the adapter. Item clicks build the launch
 * intent from the item's tag. Long presses are declined, so live folder items are never dragged.
 */
package com.sylavel.app.home;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.LiveFolders;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

public class LiveFolder extends Folder
{
    private AsyncTask<LiveFolderInfo, Void, Cursor> loadTask;

    public LiveFolder(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
    }

    static LiveFolder createForInfo(final Context context, final FolderData folderInfo)
    {
        // Any display mode other than DISPLAY_MODE_LIST gets the grid layout.
        final boolean isList = ((LiveFolderInfo)folderInfo).displayMode == LiveFolders.DISPLAY_MODE_LIST;
        return (LiveFolder)LayoutInflater.from(context).inflate(
        		isList ? R.layout.live_folder_list : R.layout.live_folder_grid, (android.view.ViewGroup) null);
    }

    @Override
    final void setFolderInfo(final FolderData folderInfo)
    {
        super.setFolderInfo(folderInfo);

        // Only a task whose status is RUNNING is cancelled before the next load is started. The
        // new task is kept so that a later call or release can stop it.
        if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING)
        {
            loadTask.cancel(true);
        }
        loadTask = new LiveFolderLoadTask(this).execute((LiveFolderInfo)folderInfo);
    }

    @Override
    final void invalidateLayout()
    {
        super.invalidateLayout();
        // Focus is requested again after the layout pass so that the folder keeps keyboard focus
        // once its content changes.
        requestFocus();
    }

    @Override
    final void release()
    {
        super.release();

        if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING)
        {
            loadTask.cancel(true);
        }
        // The adapter can still be null if no load ever installed one, hence the check.
        LiveFolderAdapter adapter = (LiveFolderAdapter) contentList.getAdapter();
        if (adapter != null)
        {
            adapter.cleanup();
        }
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id)
    {
        final LiveFolderTag tag = (LiveFolderTag)view.getTag();

        if (tag.useBaseIntent)
        {
            final Intent baseIntent = ((LiveFolderInfo)folderInfo).baseIntent;
            if (baseIntent != null)
            {
                final Intent intent = new Intent(baseIntent);
                final Uri uri = baseIntent.getData();
                // The item id is appended as a new path segment to the base intent's data URI. For
                // example, a base path ending in items with id 42 ends in items/42.
                intent.setData(uri.buildUpon().appendPath(Long.toString(tag.id)).build());
                launcher.startShortcutIntent(intent, tag);
            }
        }
        else
        {
            if (tag.intent != null)
            {
                launcher.startShortcutIntent(tag.intent, tag);
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Returning false means the long press is not consumed, and no drag is started.
        return false;
    }
}
