/*
 * Shows the items of one category in a 3D ContentGallery and lets the user apply, upload or share
 * the selected one. onCreate chooses the lists by the status extra, keeps entries whose
 * getIsDefault() is at most 1, orders them and selects the entry whose mid matches the mid extra.
 * showItem updates the title and the share/upload button. onClick reads that button's tag to
 * choose between the upload flow and a share chooser. The accept button shows dialog 0;
 * onPrepareDialog fills its message and confirm listener, and applySelectedContent writes the
 * chosen id for the item's category and finishes.
 */
package com.sylavel.app.shake;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sylavel.app.dialog.ConfirmDialog;
import com.sylavel.app.home.MLauncherApplication;
import com.sylavel.app.home.R;
import com.sylavel.app.home.IconProvider;
import com.sylavel.app.home.contentinit.ContentResourceCache;
import com.sylavel.app.skinupload.SkinUploadActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class ContentDetailActivity extends Activity implements View.OnClickListener, View.OnLongClickListener {

    MLauncherApplication app;
    IconProvider dataManager;
    ArrayList<ContentResourceCache> adapterItems;
    private TextView header = null;
    int selectedIndex = 0;
    private Button acceptButton;
    private int count = 1;
    private DetailPreviewAdapter adapter;
    private ImageView shareUploadButton;
    private int status;
    private String mid;
    private ContentGallery gallery;

    /**
     * Only category 2 items without an upload mid get the upload button; every other item gets
     * share. onClick switches on the string tag set here. selectedIndex becomes index, which must
     * lie within adapterItems.
     */
    final void showItem(int index) {
        ContentResourceCache resource = adapterItems.get(index);
        header.setText(resource.getName());
        if(resource.getCategoryCode() == 2) {
            if(resource.getUploadMid() == null) {
                shareUploadButton.setImageResource(R.drawable.selector_content_upload);
                shareUploadButton.setTag("upload");
            } else {
                shareUploadButton.setImageResource(R.drawable.selector_content_share);
                shareUploadButton.setTag("share");
            }
        } else {
            shareUploadButton.setImageResource(R.drawable.selector_content_share);
            shareUploadButton.setTag("share");
        }

        selectedIndex = index;
    }

    // Applies the selected item for its category and closes the screen
    final void applySelectedContent() {
        ContentResourceCache resource = adapterItems.get(selectedIndex);
        int categoryCode = resource.getCategoryCode();
        // mid must parse as a decimal long, or Long.parseLong throws. A code with no case here,
        // such as 6, sets nothing but still notifies the application and finishes.
        long id = Long.parseLong(resource.getMid());
        switch (categoryCode) {
            case 0:
                dataManager.setThemeId(id);
                break;
            case 1:
                dataManager.setBackgroundId(id);
                break;
            case 2:
                dataManager.setSkinId(id);
                break;
            case 3:
                dataManager.setIconId(id);
                break;
            case 4:
                dataManager.setDockbarId(id);
                break;
            case 5:
                dataManager.setUccThemeId(id);
                break;
            case 7:
                dataManager.setIconBackgroundId(id);
                break;
            default:
                break;
        }
        app.onChangeRequested(categoryCode);
        finish();
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // 100 is the upload request code. The item is redrawn so the button can switch to share
        // once an upload mid exists.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            showItem(selectedIndex);
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    public void onClick(View v) {
        if(v == acceptButton) {
            showDialog(0);
        } else if(v == shareUploadButton) {
            // The tag comes from showItem, and the two branches cover both values it can take.
            String status = (String)shareUploadButton.getTag();

            ContentResourceCache resource = adapterItems.get(selectedIndex);
            if(status.equals("upload")) {
                File f = null;
                boolean flag = false;
                int bgType = resource.getBgType();
                String videoFileName = resource.getVideoContents();
                // Items whose bgType is 100 skip the file checks. The rest need an existing file
                // under 10 * 1024 * 1024 = 10,485,760 bytes, whose name does not end in swf or flv
                // in any letter case. Each failed check shows a toast and stops.
                if(bgType != 100) {
                    if(!(new File(videoFileName)).isFile()) {
                        Toast.makeText(getApplicationContext(),
                                R.string.toast_connot_find_contents,
                                Toast.LENGTH_LONG).show();
                        return;
                    }

                    f = new File(videoFileName);
                    if(f.isFile() && f.length() < (10 * 1024 * 1024)) {
                        flag = true;
                    }

                    if(!flag) {
                        Toast.makeText(getApplication(), R.string.toast_too_large_content, Toast.LENGTH_LONG).show();
                        return;
                    }

                    String s = new File(videoFileName).getName();
                    flag = s.toLowerCase().endsWith("swf") || s.toLowerCase().endsWith("flv");

                    if(flag) {
                        Toast.makeText(getApplication(), "swf, flv 서비스 중지", Toast.LENGTH_LONG).show();
                        return;
                    }
                }

                Intent intent = new Intent(this, SkinUploadActivity.class);
                intent.putExtra("mid", resource.getMid());
                // count starts at 1, grows with each long press and is sent as a string, then
                // reset. Two long presses before an upload send 3.
                intent.putExtra("StateCommonUseUrl", String.valueOf(count));
                startActivityForResult(intent, 100);
                count = 1;
            } else if(status.equals("share")) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                // The upload mid, when present, is shared instead of the item's own mid. It is
                // appended after the share title and the share URL strings.
                String shareMid = resource.getMid();
                if(resource.getUploadMid() != null) {
                    shareMid = resource.getUploadMid();
                }
                intent.putExtra(Intent.EXTRA_TEXT,
                        new StringBuilder(String.valueOf(getString(R.string.content_share_title)))
                        .append(getString(R.string.market_share_url))
                        .append(shareMid).toString());
                intent.setType("text/plain");
                startActivity(Intent.createChooser(intent, getString(R.string.title_gui_item_share)));
            }
        }
    }

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        app = (MLauncherApplication) getApplication();
        dataManager = app.getCacheManager();

        Intent i = getIntent();
        status = i.getIntExtra("status", -1);
        mid = i.getStringExtra("mid");

        ArrayList<ContentResourceCache> items;
        setContentView(R.layout.content_detail_layout);
        header = (TextView) findViewById(R.id.contentDetailTitle);
        shareUploadButton = (ImageView) findViewById(R.id.contentDetailShareUpload);
        shareUploadButton.setOnClickListener(this);
        shareUploadButton.setOnLongClickListener(this);
        gallery = (ContentGallery) findViewById(R.id.contentDetailGallery);
        gallery.enable3D();
        acceptButton = (Button) findViewById(R.id.btn_accept_change_gui);
        acceptButton.setOnClickListener(this);
        items = null;

        // status 0 merges home themes with type-two themes, 1 merges type three with type seven,
        // and 2 uses type four alone. addAll appends to the list the manager returns.
        switch (status) {
            case 0:
                items = dataManager.getHomeThemes();
                items.addAll(dataManager.getTypeTwoThemes());
                break;
            case 1:
                items = dataManager.getTypeThreeThemes();
                items.addAll(dataManager.getTypeSevenThemes());
                break;
            case 2:
                items = dataManager.getTypeFourThemes();
                break;
            default:
        }

        adapterItems = new ArrayList<ContentResourceCache>();
        ContentResourceCache themeSet = null;

        for (ContentResourceCache resource : items) {
            // Only entries whose getIsDefault() is 1 or less are shown. themeSet ends as the last
            // kept entry whose mid equals the mid extra.
            if(resource.getIsDefault() <= 1) {
                adapterItems.add(resource);
                if(resource.getMid().equals(mid)) {
                    themeSet = resource;
                }
            }
        }

        // Sorted by DetailNameComparator and then reversed, so the gallery shows the comparator's
        // order backwards. indexOf gives -1 when no kept entry matched mid.
        Collections.sort(adapterItems, new DetailNameComparator(this));
        Collections.reverse(adapterItems);
        selectedIndex = adapterItems.indexOf(themeSet);
        adapter = new DetailPreviewAdapter(this, this);
        gallery.setAdapter(adapter);
        gallery.setSelection(selectedIndex);
        gallery.setOnItemSelectedListener(new DetailSpinnerListener(this));
    }

    /**
     * Dialog 0 is built with only a cancel button. Its message and OK listener are set in
     * onPrepareDialog, because the selected item can change between showings.
     */
    protected Dialog onCreateDialog(int id) {
        ConfirmDialog dialog = null;
        switch (id) {
            case 0: {
                dialog = new ConfirmDialog(this);
                dialog.setNegativeButton(android.R.string.cancel, new DialogDismissListener(this, dialog));
                return dialog;
            }
            default:
            	break;
        }
        return super.onCreateDialog(id);
    }

    protected void onDestroy() {
        if (adapter != null) {
            adapter.recycleViews();
            adapter = null;
        }
        super.onDestroy();
        System.gc();
    }

    /**
     * Any long press on a view using this listener raises count. Only shareUploadButton registers
     * it here, and the next upload sends the value.
     */
    public boolean onLongClick(View view) {
        count += 1;
        return true;
    }

    protected void onPrepareDialog(int dialogCode, Dialog dialog) {
        switch (dialogCode) {
            case 0: {
                ConfirmDialog dialog2 = (ConfirmDialog) dialog;
                // Categories 1, 2 and 5 share one message; any other code sets no message here.
                switch ((adapterItems.get(selectedIndex)).getCategoryCode()) {
                    case 0: {
                        dialog2.setMessage(R.string.isthemerestart);
                    } break;
                    case 1:
                    case 2:
                    case 5: {
                        dialog2.setMessage(R.string.isbgrestart);
                    } break;
                    case 3: {
                        dialog2.setMessage(R.string.isiconrestart);
                    } break;
                    case 7: {
                        dialog2.setMessage(R.string.isiconbgrestart);
                    } break;
                    case 4: {
                        dialog2.setMessage(R.string.isdockrestart);
                    } break;
                }
                dialog2.setPositiveButton(android.R.string.ok, new DialogConfirmListener(this, dialog2));
            } break;
        }
        super.onPrepareDialog(dialogCode, dialog);
    }

}
