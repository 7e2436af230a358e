/*
 * Loads the dock slots on a background thread and hands them to DockBarWorkspace on the UI thread.
 * loadItems first calls upgradeDockBar, then reads every provider row. An empty table produces a
 * default layout that is built in memory only. Otherwise each row becomes a DockItemInfo:
 * top-level ones are appended to workspace.items, and contained ones go to their parent's
 * children. The boolean result is true only for the default layout, and it reaches onLoadFinished
 * after buildCells has run.
 */
package com.sylavel.app.home;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import java.net.URISyntaxException;
import java.util.ArrayList;

final class DockLoadTask extends AsyncTask {

    private DockLoadTask(DockBarWorkspace bindLauncherItems) {
        workspace = bindLauncherItems;
    }

    /**
     * The byte argument is ignored.
     */
    DockLoadTask(DockBarWorkspace workspace, byte b) {
        this(workspace);
    }

    private Boolean loadItems() {

        DockBarWorkspace.upgradeDockBar(workspace);
        ContentResolver mContentResolver = workspace.context.getContentResolver();
        Cursor c = mContentResolver.query(DockBarContract.CONTENT_URI, null, null, null,
                null);
        boolean isNew = false;

        // Defaults are created with newItem false, so nothing is written to the provider here.
        if (c.getCount() == 0) {
            isNew = true;
            String[] _intents = {"call","msg","allapps","contacts","browser"};
            // _labels[2] is never read, because slot 2 takes the type-3 branch.
            int[] _labels = {R.string.default_call,R.string.default_msg,0,R.string.default_contacts,R.string.default_browser};

            // Example: maxPage 3 and cellsPerPage 5 give 15 slots; the first page puts the four
            // default intents around slot 2, and on later pages slots 7 and 12 get type 3 while
            // the rest get type 4.
            int max = workspace.maxPage * workspace.cellsPerPage;
            for(int i = 0;i<max;i++) {
                if(i < workspace.cellsPerPage) {
                    if(i==2) {
                        workspace.items.add(new DockItemInfo(workspace.context, i, 3));
                    } else {
                        Intent _intent = DefaultIntents.getIntents().get(_intents[i]);
                        _intent.putExtra("title", workspace.getResources().getString(_labels[i]));
                        Bitmap _bitmap = workspace.iconProvider.getIconForIntent(_intent);
                        workspace.items.add(new DockItemInfo(workspace.context, i, _intent, _bitmap, 1, -1, false));
                    }
                } else {
                    if(i%5==2) {
                        // Add dummy item for Allapps item
                        workspace.items.add(new DockItemInfo(workspace.context, i, 3));
                    } else {
                        // Add empty item
                        workspace.items.add(new DockItemInfo(workspace.context, i, 4));
                    }
                }
            }
        } else {
            // set for each intent row: a row whose intent fails to parse gets an empty intent
            Intent in = null;
            // Rows become items in cursor order, which fixes each item's index in workspace.items.
            while(c.moveToNext()){
                int id = c.getInt(c.getColumnIndexOrThrow("_id"));
                int type = c.getInt(c.getColumnIndexOrThrow("type"));
                // Rows of any other type are skipped and add no slot.
                switch(type) {
                    case 0:
                    case 1:
                        String mintent = c.getString(c.getColumnIndexOrThrow("intent"));
                        try {
                            in = Intent.parseUri(mintent,0);
                        } catch (URISyntaxException e) {
                            e.printStackTrace();
                            in = new Intent();
                        }
                        byte[] icon = c.getBlob(c.getColumnIndexOrThrow("icon"));
                        in.putExtra("title", c.getString(c.getColumnIndexOrThrow("title")));

                        int container = c.getInt(c.getColumnIndexOrThrow("container"));
                        // container is used as an index into workspace.items, so a parent row must
                        // come earlier in the cursor than its children.
                        if(container==-1) {
                            workspace.items.add(new DockItemInfo(workspace.context, id, in, DockBarWorkspace.decodeIcon(icon), type,-1,false));
                        } else {
                            ArrayList<DockItemInfo> children = workspace.items.get(container).children;
                            children.add(new DockItemInfo(workspace.context, id, in, DockBarWorkspace.decodeIcon(icon), type,container,false));
                        }

                        break;
                    // Type 2 rows keep only a title.
                    case 2:
                        String title = c.getString(c.getColumnIndexOrThrow("title"));
                        workspace.items.add(new DockItemInfo(workspace.context, id, title, type));
                        break;
                    case 3:
                        workspace.items.add(new DockItemInfo(workspace.context, id, type));
                        break;
                    case 4:
                        workspace.items.add(new DockItemInfo(workspace.context, id, type));
                        break;
                }
            }
        }

        c.close();
        return isNew;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return loadItems();
    }

    @Override
    protected final void onPostExecute(Object result) {

        // Runs on the UI thread; cells are built before onLoadFinished learns whether defaults
        // were used.
        Boolean bool = (Boolean) result;
        super.onPostExecute(bool);
        DockBarWorkspace.buildCells(workspace);
        DockBarWorkspace.onLoadFinished(workspace,bool);
    }

    final DockBarWorkspace workspace;
}
