/*
 * Lets the user build a custom background content from a template. It looks up the template by the
 * "mid" extra, lets the user pick a cropped image or a video, and composites the choice into the
 * template's placement rectangle as a preview. It then saves everything into a work directory
 * named by a timestamp. Picks return through onActivityResult, which sets bgType and preview.
 * Saving starts by posting message 0 to the handler and runs saveContent on a ContentSaveThread;
 * it ends with message 1, which imports the directory as a theme and selects it if this screen is
 * still on top. The synchronized handleMessage and the destroyed flag coordinate the UI thread
 * with the save thread.
 */
package com.sylavel.app.shake;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sylavel.app.dialog.ProgressDialog2;
import com.sylavel.app.home.IconProvider;
import com.sylavel.app.home.MLauncherApplication;
import com.sylavel.app.home.R;
import com.sylavel.app.home.ReferenceUtils;
import com.sylavel.app.home.VideoListActivity;
import com.sylavel.app.home.contentinit.ContentResourceCache;
import com.sylavel.app.home.util.ShakeStorage;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ContentMakeActivity extends Activity implements View.OnClickListener {

    /**
     * Template entry looked up by mid; its left, top, width and height give the rectangle where
     * the picked image or video is placed on the background.
     */
    ContentResourceCache    content;

    Bitmap                  background;
    /**
     * Composited result; stays null until a pick succeeds, and both onResume and the save button
     * check it before saving is allowed.
     */
    Bitmap                  preview;
    int                     bgType;        // 100-로컬 이미지, 101-플래쉬, 102-로컬비디오
    /**
     * Path returned by the video picker; it is written into config.xml, and for type 101 also into
     * the Flash page.
     */
    String                  movPath;

    private TextView        picButton;
    private TextView        movButton;
    private TextView        saveButton;
    private ImageView       previewView;

    private ProgressDialog2 progressDialog;

    /**
     * Set in handleMessage; onDestroy joins it so the activity is not torn down while saveContent
     * still reads its bitmaps and fields.
     */
    private Thread          saveThread;

    private IconProvider    contentManager;
    private MLauncherApplication app;

    /**
     * Delivers messages to handleMessage: 0 starts saving from the UI, and 1 is sent by the save
     * thread once the files are written.
     */
    final Handler           handler = new MakeMessageHandler(this);

    /**
     * Set first thing in onDestroy; any message handled after that deletes the work directory
     * instead of acting on it.
     */
    private boolean         destroyed = false;

    /**
     * True from message 0 until message 1; onStop uses it to warn that leaving may cancel the
     * save.
     */
    private boolean         saving = false;

    /**
     * Creation time in milliseconds. It is shared by the work directory name, the <mid> in
     * config.xml and the skin id set after import, so all three match.
     */
    final String stamp = Long.toString(System.currentTimeMillis());
    final String workDir = ShakeStorage.getSkinDirectory() + stamp;
    /**
     * Fixed file where the image picker writes its cropped PNG; it is read back in
     * onActivityResult for request 1000.
     */
    private final String tempBgPath = ShakeStorage.getShakeDirectory() + "temp_bgimg";

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);

        app = (MLauncherApplication) getApplication();
        app.onActivityAttached(this);

        contentManager = app.getCacheManager();

        // The extra must name an item the cache manager can find, because content is used right
        // after the layout is set.
        final String mid = getIntent().getStringExtra("mid");

        content = contentManager.findItem(mid);

        setContentView(R.layout.content_make_layout);

        previewView = (ImageView) findViewById(R.id.contentMakeView);
        picButton = (TextView) findViewById(R.id.contentChoosePic);
        movButton = (TextView) findViewById(R.id.contentChooseMov);
        saveButton = (TextView) findViewById(R.id.contentSave);

        picButton.setOnClickListener(this);
        movButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);

        background = content.getTemplateBackground();
        previewView.setImageBitmap(background);
    }

    @Override 
    public void onDestroy() {
        destroyed = true;
        // Waits for a running save to finish before bitmaps that saveContent reads are recycled;
        // this blocks the UI thread meanwhile.
        if( saveThread != null ) {
            try {
                saveThread.join();
            } catch( InterruptedException e ) {
                e.printStackTrace();
            }
        }

        super.onDestroy();

        // Recycling happens after the join, so the save thread never compresses a recycled bitmap.
        IconProvider.recycleBitmap(preview);
        IconProvider.recycleBitmap(background);

        app.clearContentMakeActivity();
        ReferenceUtils.releaseReferences(getWindow().getDecorView());
        System.gc();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Save is enabled only once a preview exists, for example after returning from a
        // successful pick.
        if( preview != null ) {
            saveButton.setClickable(true);
            saveButton.setEnabled(true);
        } else {
            saveButton.setClickable(false);
            saveButton.setEnabled(false);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if( saving ) {
            Toast.makeText(getApplicationContext(), R.string.toast_cancel_save_mybg, Toast.LENGTH_LONG).show();
        }
    }

    @Override 
    protected void onActivityResult(int requestCode, int resultCode, Intent backData) {
        switch(requestCode) {
            // Image pick result: the cropper was asked to write a PNG to tempBgPath at the
            // template rectangle's size.
            case 1000:
                if(backData != null) {
                    bgType = 100;
                    int left = content.getLeft();
                    int top = content.getTop();
                    int width = content.getWidth();
                    int height = content.getHeight();

                    try {
                        FileInputStream bgIn = new FileInputStream(new File(tempBgPath));
                        Bitmap overlay = BitmapFactory.decodeStream(bgIn);
                        closeQuietly(bgIn);
                        // If the file cannot be decoded, the current preview stays as it is,
                        // though bgType has already been set to 100.
                        if( overlay == null ) {
                            break;
                        }
                        // The returned image may differ in size, so it is stretched without
                        // filtering to exactly width x height to fill the rectangle at left/top.
                        if( overlay.getWidth() != width || overlay.getHeight() != height ) {
                            overlay = Bitmap.createScaledBitmap(overlay, width, height, false);
                        }
                        preview = overlayBitmap(background, overlay, left, top);
                        previewView.setImageBitmap(preview);
                        // The pixels were drawn into preview, so the decoded overlay can be freed.
                        IconProvider.recycleBitmap(overlay);
                    } catch( FileNotFoundException e ) {
                        e.printStackTrace();
                    }
                }
                break;
            case 1001:
                if(backData != null) {
                    // The video list returns the chosen path under "uri" inside a "data" bundle.
                    Bundle data = backData.getBundleExtra("data");
                    movPath = data.getString("uri");
                    // A path ending in .flv (any case) is previewed with a fixed overlay drawable;
                    // other videos get a frame thumbnail, or a black box if none can be made.
                    if(movPath.toLowerCase().endsWith(".flv")) {
                        bgType = 101;
                        Bitmap overlay = BitmapFactory.decodeResource(getResources(), R.drawable.videooverlay);
                        showPreview(overlay);
                    } else {
                        bgType = 102;
                        Bitmap movThumb = ThumbnailUtils.createVideoThumbnail(movPath, MediaStore.Images.Thumbnails.MINI_KIND);
                        if( movThumb == null ) {
                            movThumb = BitmapFactory.decodeResource(getResources(), R.drawable.black_box);
                        }
                        showPreview(movThumb);
                    }
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.contentChooseMov:
                try {
                    Intent intent = new Intent(this, VideoListActivity.class);
                    // Request 1001, handled in onActivityResult.
                    startActivityForResult(intent, 1001);
                } catch( ActivityNotFoundException e ) { e.printStackTrace(); }
                break;

            case R.id.contentChoosePic:
                int width = content.getWidth();
                int height = content.getHeight();

                try {
                    // The picker is asked to crop to the template rectangle's size and aspect
                    // ratio and to write a PNG to tempBgPath, rather than return the image in the
                    // intent.
                    Uri fileUri = Uri.fromFile(new File(tempBgPath));
                    Intent intent = new Intent(Intent.ACTION_PICK, null);
                    intent.setType(MediaStore.Images.Media.CONTENT_TYPE);
                    intent.putExtra("crop", "true");
                    intent.putExtra("outputX", width);
                    intent.putExtra("outputY", height);
                    intent.putExtra("aspectX", width);
                    intent.putExtra("aspectY", height);
                    intent.putExtra("scale", true);
                    intent.putExtra("noFaceDetection", true);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
                    intent.putExtra("outputFormat", CompressFormat.PNG.name());

                    startActivityForResult(intent, 1000);
                } catch( ActivityNotFoundException e ) {
                    e.printStackTrace();
                }
                break;

            case R.id.contentSave:
                if( preview != null ) {
                    // Saving goes through the handler, so handleMessage's synchronization and
                    // destroyed check also apply to it.
                    handler.sendEmptyMessage(0);
                }
                break;
        }
    }

    /**
     * Shrinks so that the longer side is at most maxLength, keeping the aspect ratio, and never
     * enlarges. E.g. 800x600 with maxLength 400 gives ratio 0.5 and 400x300. Equal sides take the
     * height branch.
     */
    private static Bitmap scaleToFit(Bitmap original, int maxLength) {
        int width = original.getWidth();
        int height = original.getHeight();
        float ratio;
        if( width > height ) {
            if( maxLength < width ) {
                ratio = (float) maxLength / width;
                width = maxLength;
                height = (int) (height * ratio);
            }
        } else {
            if( maxLength < height ) {
                ratio = (float) maxLength / height;
                height = maxLength;
                width = (int) (width * ratio);
            }
        }
        return Bitmap.createScaledBitmap(original, width, height, true);
    }

    /**
     * Creates a new bitmap the size of the background and draws the foreground at left/top first,
     * then the background over it. The picked content therefore shows only through the
     * background's transparent areas, and any part outside the background's bounds is cut off.
     */
    private static Bitmap overlayBitmap(Bitmap background, Bitmap foreground, int left, int top) {
        Bitmap result = Bitmap.createBitmap(background.getWidth(), background.getHeight(), background.getConfig());

        Canvas canvas = new Canvas(result); 
        canvas.drawBitmap(foreground, left, top, null);
        canvas.drawBitmap(background, 0, 0, null);
        return result;
    }

    /**
     * Writes the bitmap as a quality-100 PNG and returns its absolute path. It returns null if the
     * bitmap is null or anything throws; the file is opened before the null check, so a null
     * bitmap still leaves an empty file.
     */
    private static String saveBitmap(Bitmap bitmap, String path) {
        FileOutputStream fos = null;
        try {
            File file = new File(path);
            fos = new FileOutputStream(file);
            if( bitmap != null ) {
                bitmap.compress(CompressFormat.PNG, 100, fos);
                return file.getAbsolutePath();
            }
        } catch( Exception e ) {
        } finally {
            closeQuietly(fos);
        }
        return null;
    }

    private void clearWorkDir() {
        // 저장도중 작업이 취소된 경우 저장중 만들어진 해당 디렉토리를 삭제한다.
        ShakeStorage.deleteRecursive(new File(workDir));
    }

    /**
     * Fits the overlay by the rectangle's longer side, centres it in the rectangle, then
     * composites. E.g. a rectangle at left 10 that is 300x200, with a 150x100 thumbnail:
     * scaleToFit keeps 150x100 and left becomes 10 + 150 - 75 = 85.
     */
    private void showPreview(Bitmap overlay) {
        int left = content.getLeft();
        int top = content.getTop();
        int width = content.getWidth();
        int height = content.getHeight();

        Bitmap scaled;
        if( width > height ) {
            scaled = scaleToFit(overlay, width);
        } else {
            scaled = scaleToFit(overlay, height);
        }

        left += width / 2 - scaled.getWidth() / 2;
        top += height / 2 - scaled.getHeight() / 2;
        preview = overlayBitmap(background, scaled, left, top);
        previewView.setImageBitmap(preview);

        IconProvider.recycleBitmap(scaled);
        IconProvider.recycleBitmap(overlay);
    }

    /**
     * Runs on the handler's thread, synchronized on this activity. A message arriving after
     * onDestroy, including the save thread's completion, deletes the partial or finished work
     * directory.
     */
    synchronized void handleMessage(Message msg) {
        if(destroyed) {
            clearWorkDir();
        } else {
            switch(msg.what) {
                case 0:
                    saving = true;
                    progressDialog = new ProgressDialog2(this);
                    progressDialog.setMessage(R.string.dialog_mybg_saving_message);
                    // Cannot be dismissed by the user while the files are being written.
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                    saveThread = new ContentSaveThread(this);
                    saveThread.start();
                    break;

                case 1:
                    saving = false;
                    if(progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.cancel();
                        progressDialog = null;
                    }
                    ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
                    // Imports only if this activity's class is the top activity of the most recent
                    // running task; otherwise the saved files are deleted and the screen closes.
                    ActivityManager.RunningTaskInfo topTask = am.getRunningTasks(1).get(0);
                    String topActivity = topTask.topActivity.getClassName();
                    if( topActivity.equals(getClass().getName()) ) {
                        File workDirFile = new File(workDir);
                        contentManager.importTheme(workDirFile);
                        // The stamp doubles as the skin id, matching the <mid> written to
                        // config.xml.
                        contentManager.setSkinId(Long.parseLong(stamp));
                        ((MLauncherApplication) getApplication()).onChangeRequested(2);
                    } else {
                        clearWorkDir();
                        finish();
                    }
                    break;
            }
        }
    }

    // Writes config, page, and images of the new content into the work directory; runs on the save thread.
    static void saveContent(ContentMakeActivity activity) {
        // dirs[0] receives the preview and thumbnail, and dirs[1] receives the background files.
        // dirs[2] is the same as dirs[1] except for type 101, where it is the mov subfolder for
        // the Flash container. The save button needs a preview, which only a pick sets, so bgType
        // is one of these three cases here.
        String[] dirs = new String[3];
        dirs[0] = activity.workDir + "/resources";
        switch( activity.bgType ) {
            case 100:
            case 102:
                dirs[1] = activity.workDir + "/contents/bg";
                dirs[2] = activity.workDir + "/contents/bg";
                break;

            case 101:
                dirs[1] = activity.workDir + "/contents/bg";
                dirs[2] = activity.workDir + "/contents/bg/mov";
                break;
        }

        // mkdirs also creates workDir and contents along the way; its result is ignored, so a
        // failure only shows up as failed writes below.
        for( String dirPath : dirs ) {
            File dir = new File(dirPath);
            if( !dir.isDirectory() ) {
                dir.mkdirs();
            }
        }

        String configFilePath = activity.workDir + "/config.xml";

        final ContentResourceCache c = activity.content;
        final String s = activity.stamp;
        final String v = activity.movPath;

        final int left = c.getLeft();
        final int top = c.getTop();
        final int width = c.getWidth();
        final int height = c.getHeight();
        // The parameters record the template rectangle. The video types add the video path, and
        // ccid differs between the image type and the video types.
        String configString = 
                "<contents>" +
                        "<mid>" + s + "</mid>" +
                        "<ncd>" + activity.getResources().getString(R.string.nation_code) + "</ncd>" +
                        "<category>mybg</category>" +
                        "<bgtype>" + Integer.toString(activity.bgType) + "</bgtype>" +
                        "<name>myskin</name>" +
                        "<description>myskin</description>" +
                        "<author>myskin</author>" +
                        "<parameters name=\"top\">" + top + "</parameters>" +
                        "<parameters name=\"left\">" + left + "</parameters>" +
                        "<parameters name=\"width\">" + width + "</parameters>" +
                        "<parameters name=\"height\">" + height + "</parameters>";

        if( activity.bgType != 100 ) {
            configString += "<videocontents>" + v + "</videocontents>";
            configString += "<ccid>" + 30 + "</ccid>";
        } else {
            configString += "<ccid>" + 49 + "</ccid>";
        }
        configString += "</contents>";

        // Type 100 stores the composited preview as bg.png and the template background as
        // preview.png; the video types store the template background as bg.png.
        if( activity.bgType == 100 ) {
            ContentMakeActivity.writeTextFile(configFilePath, configString);
            ContentMakeActivity.saveBitmap(activity.preview, dirs[1] + "/bg.png");
            ContentMakeActivity.saveBitmap(activity.background, dirs[1] + "/preview.png");
        } else if( activity.bgType == 101 ) {
            ContentMakeActivity.writeTextFile(configFilePath, configString);

            final int videoLeft = c.getLeft();
            final int videoTop = c.getTop();
            final int videoWidth = c.getWidth();
            final int videoHeight = c.getHeight();
            // The leading quote opens the FlashVars value, which is closed after height. It passes
            // the video path, bg.png and the rectangle to FlvContainer.swf, which copyFlvContainer
            // places in dirs[2] to match src='./mov/FlvContainer.swf'.
            String file = "'file=" + v;
            String htmlString =
                    "<html><style type='text/css'>body { margin:0; padding:0; overflow:hidden; }</style><meta name='viewport' content='user-scalable=yes, width=device-width, initial-scale=1, maximum-scale=1, minimum-scale=1, target-densityDpi=device-dpi' /><body bgcolor='#000000'><object>" + 
                            "<embed scale='exactfit' width='100%' height='100%' src='./mov/FlvContainer.swf' FlashVars="+file+"&bg=./bg.png&x="+videoLeft+"&y="+videoTop+"&width="+videoWidth+"&height="+videoHeight+"' /></object></body></html>";

            FileOutputStream htmlOut = null;
            try {
                htmlOut = new FileOutputStream(new File(dirs[1],"portrait.html"));
                htmlOut.write(htmlString.getBytes());
            } catch( FileNotFoundException e ) {
                e.printStackTrace();
            } catch( IOException e ) {
                e.printStackTrace();
            } finally {
                closeQuietly(htmlOut);
            }

            activity.copyFlvContainer(dirs[2]);
            ContentMakeActivity.saveBitmap(activity.background, dirs[1] + "/bg.png");
        } else if( activity.bgType == 102 ) {
            ContentMakeActivity.writeTextFile(configFilePath, configString);
            ContentMakeActivity.saveBitmap(activity.background, dirs[1] + "/bg.png");
        }

        // Every type also saves the preview and a thumbnail 138 pixels tall with the same aspect
        // ratio. E.g. a 480x800 preview gives height_scale 0.1725 and a width of 82.
        ContentMakeActivity.saveBitmap(activity.preview, dirs[0] + "/preview1.png");
        float height_scale = (float) 138 / activity.preview.getHeight();
        int thumb_width = (int) ((float) activity.preview.getWidth() * height_scale);
        Bitmap thumbnail = Bitmap.createScaledBitmap(activity.preview, thumb_width, 138, true);
        ContentMakeActivity.saveBitmap(thumbnail, dirs[0] + "/thumbnail.png");

        // Posts completion back to the handler; if the activity was destroyed in the meantime,
        // handleMessage deletes workDir instead.
        activity.handler.sendEmptyMessage(1);
    }

    /**
     * Closes FileOutputStream, InputStream or OutputStream objects and logs close failures; null
     * or any other type is ignored.
     */
    private static void closeQuietly(Object stream) {
        if( stream != null ) {
            if( stream instanceof FileOutputStream ) {
                try {
                    ((FileOutputStream) stream).close();
                } catch( IOException e ) {
                    e.printStackTrace();
                }
            } else if( stream instanceof InputStream ) {
                try {
                    ((InputStream) stream).close();
                } catch( IOException e ) {
                    e.printStackTrace();
                }
            } else if( stream instanceof OutputStream ) {
                try {
                    ((OutputStream) stream).close();
                } catch( IOException e ) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Copies the FlvContainer.swf asset into assetsDir in 1 KB chunks; an IOException is only
     * logged, which can leave a partial or missing file.
     */
    private void copyFlvContainer(String assetsDir) {
        Closeable is = null;
        Closeable os = null;
        try {
            is = getAssets().open("FlvContainer.swf");
            int bytesRead;
            byte[] buffer = new byte[1024];
            os = new FileOutputStream(new File(assetsDir, "FlvContainer.swf"));
            while( (bytesRead = ((InputStream) is).read(buffer, 0, buffer.length)) != -1 ) {
                ((OutputStream) os).write(buffer, 0, bytesRead);
            }
        } catch( IOException e ) {
            e.printStackTrace();
        } finally {
            closeQuietly(is);
            closeQuietly(os);
        }
    }

    /**
     * Writes content using the platform default charset and replaces any existing file; errors are
     * logged and swallowed.
     */
    private static void writeTextFile(String filePath, String content) {
        Closeable os = null;
        try {
            os = new FileOutputStream(new File(filePath));
            ((FileOutputStream) os).write(content.getBytes());
        } catch( FileNotFoundException e ) {
            e.printStackTrace();
        } catch( IOException e ) {
            e.printStackTrace();
        } finally {
            closeQuietly(os);
        }
    }
}
