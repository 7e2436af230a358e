/*
 * Shows a fullscreen page behind the launcher: nothing over the system wallpaper, or a static
 * background bitmap plus dynamic HTML or video content taken from the page spec the content loader
 * builds for page 0. applyContent decides which of these to show, and it is driven by screen-off
 * events, wallpaper changes and reload requests; clearContent and clearFakeView undo what it adds.
 * Web content may also get a separate panel window holding a snapshot bitmap, added through the
 * window manager. A handler schedules the web start, the focus request and the screen timeout
 * task, and each user interaction restarts the timeout.
 */
package com.sylavel.app.home.content;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.localytics.android.LocalyticsSession;
import com.sylavel.app.home.MLauncher;
import com.sylavel.app.home.MLauncherApplication;
import com.sylavel.app.home.R;
import com.sylavel.app.home.util.PackageVersion;
import com.sylavel.app.home.util.ShakeStorage;

/**
 * Self-sufficient fullscreen activity for portrait mode contents.
 */
public class PortraitModeActivity extends Activity 
{
	//
	// data member
	//
	private MLauncherApplication launcherApp;
	/**
	 * Supplies the wallpaper-mode flag and the page spec read in onCreate, applyContent and
	 * updateBackgroundImage.
	 */
	private ContentPageLoader contentManager;
	
	private ImageView backgroundView;
	/**
	 * Last spec built for page 0; it is replaced by each launcher-mode applyContent and each
	 * non-wallpaper updateBackgroundImage.
	 */
	PageSpec content;

	
	/**
	 * Set only on API 11 and above, and used only for the snapshot panel window, which is likewise
	 * created only on those versions.
	 */
	private WindowManager windowManager;
	
	ShakeWebView webView;
	/**
	 * True once web content has been fully set up; it makes repeated applyContent calls skip the
	 * web setup until clearContent resets it.
	 */
	private boolean htmlLoaded = false;

	/**
	 * videoLayer, videoView and videoPaddingLayout are created together in applyContent and
	 * dropped together in clearContent.
	 */
	private FrameLayout videoLayer;
	private ShakeVideoView videoView;
	private FrameLayout videoPaddingLayout;

	final Handler handler = new Handler();
	
	private LocalyticsSession analyticsSession;

	/**
	 * Posted by resetScreenTimeout after the system screen-off delay, and removed by clearContent.
	 */
	private final Runnable screenTimeoutTask = new PortraitRefreshTask(this);

	/**
	 * Registered in onCreate for mount, unmount and scanner-finished broadcasts, and unregistered
	 * in onDestroy.
	 */
	private final BroadcastReceiver mediaReceiver = new PortraitSdcardReceiver(this);

	/**
	 * Root of the separate panel window that shows snapshotView; it is non-null only while that
	 * window is attached.
	 */
	private FrameLayout fakeView;
	private ImageView snapshotView;
	
	private FrameLayout rootLayout;

	
	//
	// life cycle
	//

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// On API 11 and above, hardware acceleration is requested and the window manager is kept;
		// on older versions windowManager stays null.
		if(Build.VERSION.SDK_INT >= 17) {
			windowManager = getWindowManager();
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		}
		else if (Build.VERSION.SDK_INT >= 11) {
			windowManager = getWindowManager();
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		}
		
		//初始化SD卡未挂载信息		
		String state = Environment.getExternalStorageState();
		// Only the mounted and unmounted states are handled here; any other state leaves
		// storageMounted at its default, false.
		if(state.contentEquals(Environment.MEDIA_MOUNTED)) {
		    storageMounted = true;
		} else if(state.contentEquals(Environment.MEDIA_UNMOUNTED)) {			    
		    storageMounted = false;
		}
	    
	    launcherApp = (MLauncherApplication) getApplication();
	    launcherApp.onActivityAttached(this);
	    contentManager = ContentPageLoader.getInstance(launcherApp);
	    
		// The theme is set before setContentView so its window background applies: the wallpaper
		// theme lets the system wallpaper show behind the views.
		if (contentManager.isWallpaperMode()) {
			setTheme(android.R.style.Theme_Wallpaper_NoTitleBar);
		}
		else {
			setTheme(android.R.style.Theme_Black_NoTitleBar);
		}
		
		// SD card状态监听
		IntentFilter mediaFilter = new IntentFilter();
		mediaFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		mediaFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		mediaFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
		// Media broadcasts carry a file: data URI, so without this scheme the filter would match
		// none of them.
		mediaFilter.addDataScheme("file");
		registerReceiver(mediaReceiver, mediaFilter);


		
		setContentView(R.layout.content_portrait_layout);

		//set view structure
		rootLayout = (FrameLayout)findViewById(R.id.portraitRootView);
		backgroundView = (ImageView) findViewById(R.id.portraitBgView);
		//ADD Analytics
		analyticsSession =  new LocalyticsSession(getApplicationContext(), "YOUR_LOCALYTICS_APP_KEY");
		// Each creation opens a session, tags a creation event and uploads it; onPause closes the
		// session and onResume reopens it.
		analyticsSession.open();
		analyticsSession.tagEvent("oncreate_portrait_activity");
		analyticsSession.upload();
	}
	
	@Override
	protected void onDestroy() {
	    // Content and the snapshot window are released before the media receiver is unregistered.
	    releaseContent();
	    unregisterReceiver(mediaReceiver);

		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		//ADD Analytics
		super.onPause();
		analyticsSession.close();
		analyticsSession.upload();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}
	@Override
	protected void onResume() {
	    super.onResume();
	    // Every resume also starts the launcher activity.
	    startActivity(new Intent(this, MLauncher.class));
	    //ADD Analytics
	    analyticsSession.open();

	}
	
	@Override
	protected void onStart() {
	    super.onStart();
	}
	
	@Override
	public void onStop() {
	    // Content is released whenever the activity stops; a later applyContent builds it again.
	    releaseContent();
		super.onStop();
	}
	
	@Override
	public void onUserInteraction() {
		// Any touch or key event restarts the screen timeout countdown.
		resetScreenTimeout();
	}

	//
	// general
	//
	
	public final void resetContent() {
		clearContent();
	}
	
	public final void onScreenStateChanged(boolean screenOn) {
		// Content is applied only when the screen turns off; a screen-on event does nothing here.
		if (screenOn) {
			return;
		}
		
		applyContent();
	}

	public final void onWallpaperChanged() {
		// Wallpaper changes are applied only while the launcher is on top.
		if (launcherApp.isLauncherOnTop()) {
			applyContent();
		}
	}
	
	public final void reloadContent() {
	    applyContent();
	}
	
	public final void updateBackgroundImage() {
	    // In wallpaper mode the background view is left untouched; otherwise it shows the page-0
	    // bitmap, or nothing when the spec has none.
	    if (!contentManager.isWallpaperMode()) {
            content = contentManager.buildPageSpec(0);
            if (content.bitmap != null){
            	backgroundView.setImageBitmap(content.bitmap);
            }else{
            	backgroundView.setImageBitmap(null);
            }
        }
	}
	
	public final void releaseContent() {
	    // Removes both the web or video content and the snapshot panel window.
	    clearContent();
	    clearFakeView();
	}

	/**
	 * 在收听此broadcast前，这个变量表示是否初始挂载的
	 */
	boolean storageMounted;
	
	/**
	 * Apply contents according the latest setting.
	 */
	
	final void applyContent() {
		/**
		 * Apply wallpaper page. Immediately dismiss and release. 	
		 */
		if (contentManager.isWallpaperMode()) {
			// Wallpaper mode: a transparent root lets the theme's wallpaper show, dynamic content
			// is cleared, and the background bitmap is recycled to free its pixel memory.
			rootLayout.setBackgroundColor(0);
			clearContent();
			Drawable d = backgroundView.getDrawable();
			if(d != null){
				if(d instanceof BitmapDrawable){
					Bitmap b = ((BitmapDrawable)d).getBitmap();
					if(b != null){
						b.recycle();
					}
				}
				// The callback is detached and the image cleared so the view no longer holds or
				// draws the recycled bitmap.
				d.setCallback(null);
				backgroundView.setImageBitmap(null);
				System.gc();
			}
			
		}
		
		/**
		 * Apply launcher page.
		 * Immediately set preview:<br/>
		 * Video: default preview<br/>
		 * Html: content preview<br/>
		 */
		else {
			// Launcher mode: an opaque black root lies behind the background image and the dynamic
			// content.
			rootLayout.setBackgroundColor(0xff000000);
		
			content = contentManager.buildPageSpec(0);
			
			// always set background as static content if there is.
			if (backgroundView.getDrawable() == null) {
				// Only an empty background view is filled, so a bitmap already shown is kept;
				// after wallpaper mode has cleared it, the page bitmap is set again here.
				backgroundView.setImageBitmap(content.bitmap);
			}
			
			// apply dynamic content
			switch (content.state) {
			case 1: // html content
				loadHtml: {
					// Web content that is already set up keeps running; only the timeout below is
					// restarted.
					if (htmlLoaded) {
						break loadHtml;
					}
					
					// filter out invalid or improper content
					if (content == null || content.path == null) {
						Toast.makeText(launcherApp.getLauncher(), "html content path null", Toast.LENGTH_SHORT).show();
						htmlLoaded = false;
						break loadHtml;
					}
					// When the content folder has movie files, the plugin package named below must
					// be installed with major version 11: for a version name such as 11.2.202, the
					// text before the first dot gives 11 and loading continues. A missing package
					// shows a dialog, and any other major version shows a toast; both stop the web
					// setup.
					if(ShakeStorage.hasMovieFiles(content.url)){
						String version1 = PackageVersion.getVersionName("com.adobe.flashplayer", this);
						if(version1 == null){
							launcherApp.getLauncher().showDialog(11);
							break loadHtml;
						}
						
						int versionInt = Integer.parseInt(version1.substring(0,version1.indexOf(".")));
						if(versionInt != 11) {
							Toast.makeText(this, "Adobe Flash Player installed. But low version", Toast.LENGTH_LONG).show();
							break loadHtml;
						}
					}

					// setup new web view
					webView = launcherApp.getWebView(0);
					webView.configureSettings();
					webView.setHtmlParam(content.params);
					webView.setContentFolder(content.url);
					
					rootLayout.addView(webView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));


					if (Build.VERSION.SDK_INT >= 11) {
						// Any earlier snapshot window is removed first, so at most one is
						// attached.
						clearFakeView();
		
						// A window token exists only once the root is attached to a window;
						// without one no panel can be added, and the snapshot is skipped.
						if (rootLayout.getWindowToken() != null) {
							snapshotView = new ImageView(this);
							snapshotView.setImageBitmap(content.bitmap);
							snapshotView.setScaleType(ImageView.ScaleType.FIT_XY);
							
							// exclude status bar
							Rect r = new Rect();
					        getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
					        // The top of the visible display frame is the status bar height, for
					        // example 38 px, and it becomes the snapshot's top margin so the image
					        // starts below the bar.
					        int statusBarHeight = r.top;
					        
					        fakeView = new FrameLayout(this);
							FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
							lp.setMargins(0, statusBarHeight, 0, 0);
							
							fakeView.removeView(snapshotView);
							fakeView.addView(snapshotView, lp);
							
							// A translucent fullscreen panel tied to the activity's token and
							// anchored at the top left, holding the page bitmap stretched to fit.
							WindowManager.LayoutParams wlp = new WindowManager.LayoutParams(
									 WindowManager.LayoutParams.FILL_PARENT,
									 WindowManager.LayoutParams.FILL_PARENT, 0, 0,
									 WindowManager.LayoutParams.TYPE_APPLICATION_PANEL,
									 WindowManager.LayoutParams.FLAG_FULLSCREEN,
									 PixelFormat.TRANSLUCENT);
							wlp.gravity = Gravity.TOP|Gravity.LEFT;
							wlp.token = rootLayout.getWindowToken();
							wlp.setTitle("FakeView");
							
							windowManager.addView(fakeView, wlp);
						}
					}
					
					// start web
					handler.post(startWebTask);

					// request focus on the web view after 1s
					if (Build.VERSION.SDK_INT >= 11) {
						// On API 11 and above, a reload task runs after 500 ms, and the web view
						// gets focus after 1000 ms if it still exists then.
						handler.postDelayed(new Runnable() {
							public void run() {
								if (webView != null) {
									webView.requestFocus();
								}
							}
						}, 1000);
						handler.postDelayed(new PortraitReloadTask(this), 500);
					}
					
					// Set only after a complete setup, so the checks above that stop the setup
					// leave it false and a later call tries again.
					htmlLoaded = true;
				}
				
				// The timeout restarts whether or not the web setup ran.
				resetScreenTimeout();
				break;
			case 2: // video content
				loadVideo: {
					// A video that is already set up is left alone.
					if(videoView != null)
						break loadVideo;
					
					if (content == null || content.path == null){
						Toast.makeText(launcherApp.getLauncher(), "video content path null", Toast.LENGTH_SHORT).show();
						break loadVideo;
					}
					
					// The layer tree, the padding frame and the video view are built only when no
					// layer exists.
					if(videoLayer == null){
						videoLayer = new FrameLayout(this);
						
						ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.FILL_PARENT);
								
						videoLayer.setLayoutParams(layoutParams);
						rootLayout.addView(videoLayer);
						
						int screenWidth = getResources().getDisplayMetrics().widthPixels;
						// The usable height subtracts the status bar size defined in resources.
						int screenHeight = getResources().getDisplayMetrics().heightPixels - getResources().getDimensionPixelSize(R.dimen.status_bar_height) ;
						int densityDpi = getResources().getDisplayMetrics().densityDpi;
						
						
						int W,H;
						// position holds x, y, width and height of the video area, measured
						// against a 480 by 762 frame, as the full-frame check and the XXHIGH
						// scaling show.
						int X = content.position[0];
						int Y = content.position[1];
						W = content.position[2];
						H = content.position[3];
						
						
						
						FrameLayout.LayoutParams vodePaddinglayoutParams = new FrameLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.FILL_PARENT, Gravity.CENTER);

						videoPaddingLayout = new FrameLayout(this);
						// The full reference frame means no padding, so the video fills the layer.
						if(X==0&&Y==0&&W==480&&H==762){
							videoPaddingLayout.setPadding(0, 0, 0, 0);
						}else{
						// XHIGH screens use fixed factors: on a 720 px wide screen x and width
						// scale by 1.5, on other widths by 1.67, and y and height by 1.6 in both
						// cases. For example, width 200 becomes 300 on a 720 px screen. Densities
						// other than XHIGH and XXHIGH use the raw values.
						if(densityDpi == DisplayMetrics.DENSITY_XHIGH){
							if(screenWidth == 720){
								W = (int)(content.position[2] * 1.5f);
								H = (int)(content.position[3] * 1.6f);
								X = (int)(content.position[0] * 1.5f);
								Y = (int)(content.position[1] * 1.6f);
							}else{
								W = (int)(content.position[2] * 1.67f);
								H = (int)(content.position[3] * 1.6f);
								X = (int)(content.position[0] * 1.67f);
								Y = (int)(content.position[1] * 1.6f);
							}
						}
						// XXHIGH scales by the ratio of screen to reference frame: on a 1080 px
						// wide screen scaleX is 1080 / 480 = 2.25, so x 40 becomes 90.
						if(densityDpi == DisplayMetrics.DENSITY_XXHIGH){
							float scaleX = screenWidth/480.0f;
							float scaleY = screenHeight/762.0f;
							
							W = (int)(content.position[2] * scaleX);
							H = (int)(content.position[3] * scaleY);
							X = (int)(content.position[0] * scaleX);
							Y = (int)(content.position[1] * scaleY);
							
						}	
						
						// The video area is expressed as padding. For example, screen width 720
						// with X 30 and W 300 gives left padding 30 and right padding 720 - 330 =
						// 390.
						videoPaddingLayout.setPadding(X , Y, screenWidth - (W + X), screenHeight - (H +Y));
						}
						videoLayer.addView(videoPaddingLayout,vodePaddinglayoutParams);
						
						// The video view is built on the launcher context and takes its scale type
						// from the spec's index.
						videoView = new ShakeVideoView(launcherApp.getLauncher());

						videoView.setScaleType(content.index);
						
						videoPaddingLayout.addView(videoView, vodePaddinglayoutParams);

						// Moves the background view to the end of the root's child order, after
						// the newly added video layer.
						backgroundView.bringToFront();
					}
					
					// Paths ending in .shake2 go through setVideoFile, and any other path through
					// setVideoPath; playback then starts.
					if(!content.path.endsWith(".shake2")){
						videoView.setVideoPath(content.path);
					}
					else {
						videoView.setVideoFile(content.path);
					}
					videoView.startPlayback();
				}
				
				resetScreenTimeout();
				break;
			// Other states apply no dynamic content and leave the timeout untouched.
			default:
				break;
			}
		}
	}
	
	
	//
	// content
	//
	
	/**
	 * 重置屏幕超时
	 */
	private void resetScreenTimeout() {
		// Removing the task first keeps at most one timeout pending.
		handler.removeCallbacks(screenTimeoutTask);
		
		//设置超时
		int timeout = 0;
		try {
			// The system screen-off delay in milliseconds; for example, 30000 posts the task 30 s
			// after the last reset.
			timeout = Settings.System.getInt(
					getContentResolver(), 
					Settings.System.SCREEN_OFF_TIMEOUT);
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}
		
		// A missing setting leaves timeout at 0, and then no task is posted.
		if (timeout > 0) {
			handler.postDelayed(screenTimeoutTask, timeout);
		}
	}
	
	
	final void clearContent() {
		// The pending timeout is dropped before the content it belongs to goes away.
		handler.removeCallbacks(screenTimeoutTask);
		
		if (webView != null) {
			rootLayout.removeView(webView);
			webView.releaseWebView();
			// Resetting htmlLoaded lets the next applyContent set up web content again.
			htmlLoaded = false;
			webView = null;
		}

		if (videoLayer != null) {
			// videoView is created in the same step as videoLayer, so it is set whenever the layer
			// is.
			videoView.stopPlayback();
			videoLayer.removeAllViews();
			
			videoView = null;

			rootLayout.removeView(videoLayer);
			videoLayer = null;
		}

		System.gc();
	}
	
	final void clearFakeView() {
		if (fakeView != null) {
			if (snapshotView != null) {
				fakeView.removeView(snapshotView);
				snapshotView = null;
			}

			// The panel is removed through the same window manager that added it; fakeView is set
			// only on API 11 and above, where windowManager exists.
			windowManager.removeView(fakeView);
			fakeView = null;
		}
	}
	
	/**
	 * Posted by applyContent through the handler after the web view has been added.
	 */
	final Runnable startWebTask = new PortraitLoadUrlTask(this);
}
