/*
 * Keeps the in-memory set of installed themes and picks the theme for each component type.
 * initialize runs DefaultInitializer, registers the stored rows, and, when external storage is
 * mounted, runs CurrentInitializer and starts a ThemeLoadTask for the rest. applyTheme,
 * importTheme, updateTheme and removeThemes change the set later. getThemeForType reads the chosen
 * mid from ThemeSettings and checks that the theme folder has the component's contents subfolder.
 * If the check fails it resets that setting and falls back to the entry keyed "422".
 */
package com.sylavel.app.home.contentinit;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.xpath.XPathExpressionException;

import org.xml.sax.SAXException;

/**
 * Theme registry built on ContentInitializer, with entries keyed by mid string. status is
 * STATUS_BUSY while a load or apply task is running and STATUS_IDLE otherwise. Those tasks fill
 * entries on their own thread, so entries is used only while holding this object's lock.
 */
public final class ThemeManager extends ContentInitializer {
	/**
	 * Volatile because the task threads write it while getStatus may read it on another thread.
	 */
	volatile int status;
	ThemeListener listener;
	/**
	 * An AsyncTask instance runs only once, so initialize swaps in a new one after it has
	 * FINISHED; ThemeApplyTask polls this field to wait for the load.
	 */
	ThemeLoadTask loadTask;
	private final ThemeSettings settings;
	
	public static int STATUS_IDLE = 0;
	public static int STATUS_BUSY = 100;

	public ThemeManager(Context context) {
		super(context);
		
		status = STATUS_IDLE;
		// Created up front so ThemeApplyTask can poll it even before initialize. A fresh task is
		// PENDING, not RUNNING, so no wait happens then.
		loadTask = new ThemeLoadTask(this);
		// ThemeSettings reads owner.prefs in its constructor, so prefs must already be usable at
		// this point.
		settings = new ThemeSettings(this);
		
		if ( context instanceof ThemeListener )
			this.listener = (ThemeListener) context;
	}
	
	/**
	 * The list's order follows HashMap iteration, which has no defined order.
	 */
	private static ArrayList<ContentResourceCache> toList( HashMap<String, ContentResourceCache> c ){
		ArrayList<ContentResourceCache> list = new ArrayList<ContentResourceCache>();
		
		list.addAll( c.values() );
		
		return list;
	}
	
	/**
	 * Returns a new map holding only the entries whose category code equals t, or an empty map
	 * when none match; the lock is held for the whole scan.
	 */
	private synchronized HashMap<String, ContentResourceCache> filterByType( int t ){
		HashMap<String, ContentResourceCache> filtered = new HashMap<String, ContentResourceCache>();
		for ( String key : entries.keySet() ){
			ContentResourceCache val = entries.get( key );
			
			if ( t == val.getCategoryCode() ) filtered.put( key, val );
		}
		return filtered;
	}
	
	private static boolean isDirectoryPath( String path ){
		File file = new File( path );
		return file.isDirectory();
	}
	
	/**
	 * Returns null if no theme is registered under "422", and every fallback in getThemeForType
	 * then yields null too.
	 */
	private synchronized ContentResourceCache getDefaultTheme(){
		return entries.get( "422" );
	}
	
	public final ContentResourceCache getThemeForType( int componentType ){
		ContentResourceCache res = null;
		
		// The default comes back whenever storage is not mounted, and no setting is touched in
		// that case.
		if ( !Environment.getExternalStorageState().equals( Environment.MEDIA_MOUNTED ) ) return getDefaultTheme();
		
		switch ( componentType ){
			case 1:
				// getActiveSkin resolves the chain my_skin, ucc, bg, theme, then 422.
				res = getTheme( Long.toString( settings.getActiveSkin() ) );
				
				if ( res == null ) return getDefaultTheme();
				
				String bgContentPath = res.getRootPath() + "/contents/bg";
				boolean wvalid = isDirectoryPath( bgContentPath );
				
				if ( !wvalid ) {
					// setBackground also clears my_skin and ucc, so the next getActiveSkin falls
					// through to bg_type and returns 422.
					settings.setBackground( 422 );
					return getDefaultTheme();
				}
				
				return res;
				
			case 3:
				long itype = settings.getIcon();
				
				res = getTheme(Long.toString( itype ));
				
				if ( res == null ) return getDefaultTheme();
				
				String iconcPath = res.getRootPath() + "/contents/icon";
				boolean iv = isDirectoryPath( iconcPath );
				
				if ( !iv ) {
					// For example, an icon setting of 510 whose folder has no contents/icon is
					// rewritten to 422, and the default theme is returned.
					settings.setIcon( 422 );
					res = getDefaultTheme();
					Log.i("themelog", "default " + itype);
				}
				
				return res;
				
			case 7:
				// getIconBackground has no fallback, so an unset value looks up key "-1"; when
				// nothing is found this case returns null and not the default.
				long type = settings.getIconBackground();
				
				res = getTheme(Long.toString( type ));
				
				if ( res == null ) return null;
				
				String iconContentPath = res.getRootPath() + "/contents/iconbg";
				boolean ivalid = isDirectoryPath( iconContentPath );
				
				if ( ivalid ) return res;
				
				// An icon background theme without its folder is reset and gives null as well.
				settings.setIconBackground( -1 );
				return null;
				
			case 4:
				long type4 = settings.getDockbar();

				res = getTheme(Long.toString( type4 ));
				
				if ( res == null ) return getDefaultTheme();
				
				String dockbarPath = res.getRootPath() + "/contents/dockbar";
				boolean bv = isDirectoryPath( dockbarPath );
				
				if ( !bv ) {
					settings.setDockbar( 422 );
					res = getDefaultTheme();
				}
				
				return res;
		}
		
		// Any component type other than 1, 3, 4 and 7 gets the default theme.
		return getDefaultTheme();
	}
	
	/**
	 * For each mid it removes the entry and its stored content; deleteContent is called even when
	 * the mid was not registered, but only registered themes contribute a folder. The folders are
	 * then deleted on a FileDeleteTask, after the entries are gone.
	 */
	public final synchronized void removeThemes( ArrayList<String> themes ){
		ArrayList<String> folders = new ArrayList<String>();
		for ( String theme : themes ){
			ContentResourceCache t = entries.remove( theme );
			
			deleteContent( theme );
			if ( t != null ) folders.add( t.getRootPath() );
		}
		
		FileDeleteTask task = new FileDeleteTask( this );
		String[] result = folders.toArray( new String[0] );
		if ( result != null )
			try{
				task.execute( result );
			}catch( Exception e ) { e.printStackTrace(); }
	}
	
	@Override
	protected final void initialize() {
		DefaultInitializer di = new DefaultInitializer( context );
		di.initializeIfNeeded();
		// The stored contents are registered now, so the views set up next find their theme.
		loadFromDatabase();
		
		boolean isMounted = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		
		if ( isMounted ){
			CurrentInitializer mi = new CurrentInitializer( context, this );
			mi.initializeIfNeeded();
			
			// Set before execute, so getStatus reports busy at once; ThemeLoadTask sets it back to
			// idle when it finishes.
			status = STATUS_BUSY;
			
			if ( loadTask.getStatus().compareTo( AsyncTask.Status.FINISHED) == 0 )
				loadTask = new ThemeLoadTask( this );
			
			loadTask.execute( (Void) null );
		}
		
		return;
	}
	
	/**
	 * Imports a theme folder by parsing its config, deriving the orientation from its category and
	 * files, and saving it. Only category 2 takes its upload id from the upload file extension;
	 * all keep media type 0. Listed exceptions return false. A ContentsLogException also ends in false
	 * because successful is never set.
	 */
	public final boolean importTheme( File themeDirectory ){
		boolean successful = false;
		String path = themeDirectory.getAbsolutePath();
		
		ArrayList<String> files = new ArrayList<String>();
		// The collected file list is used both to derive the orientation and by saveContent.
		collectFiles( themeDirectory, files );
		
		ContentResourceCache info = new ContentResourceCache( context, path );
		
		try {
			this.loadConfig( info );
			
			// set config
			info.getConfig().setMediaType( 0 );
			info.getConfig().setOrientation( this.orientationFor( info.getCategory(), files ) );
			
			if ( info.getCategoryCode() == 2 ){
				info.getConfig().setRootPath( findUploadExtension( themeDirectory ) );
			}
			
			this.saveContent( info, files );
			
			successful = true;
		} catch (SAXException e) {
			e.printStackTrace();
			Log.i("themelog", e.getMessage());
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			Log.i("themelog", e.getMessage());
			return false;
		} catch (XPathExpressionException e) {
			e.printStackTrace();
			Log.i("themelog", e.getMessage());
			return false;
		} catch (SQLException e) {
			e.printStackTrace();
			Log.i("themelog", e.getMessage());
			return false;
		} catch (ContentsLogException e) {
			e.printStackTrace();
		}finally {
			// unregisterEntry runs on success and on failure alike. Only after it does a
			// successful import put info into entries directly.
			this.unregisterEntry( info.getMid() );
		}
		
		if ( successful ) synchronized ( this ) { entries.put( info.getMid(), info ); }
		
		return successful;
	}
	
	public final void applyTheme( String mid ){
		if ( Environment.getExternalStorageState().equals( Environment.MEDIA_MOUNTED ) ){
			// Status is set on the caller's thread before the task starts, so a caller sees busy
			// right away. When storage is not mounted, nothing happens and status is unchanged.
			status = STATUS_BUSY;
			new ThemeApplyTask( this ).execute( mid );
		}
	}
	
	/**
	 * Releases the cached resources of every theme, e.g. after the storage was mounted again. They
	 * load again from the theme folders when next used.
	 */
	public final synchronized void clearThemes(){
		for ( ContentResourceCache t : entries.values() ) t.clearAllResources();
	}
	
	public final synchronized ContentResourceCache getTheme( String mid ){
		return entries.get( mid );
	}

	public final ThemeSettings getSettings() {
		return settings;
	}
	
	/**
	 * Re-reads the config of an already registered theme from its folder. An unknown mid returns
	 * false. cri gets the new config before saveContent runs, so a later exception returns false
	 * with the in-memory config already replaced. The upload id comes from the extension for
	 * every category.
	 */
	public final boolean updateTheme( String mid ){
		boolean successful = false;
		// getTheme takes the lock, so the lookup is consistent with concurrent tasks.
		ContentResourceCache cri = getTheme( mid );
		
		if ( cri == null ) return false;
		
		String path = cri.getRootPath();
		
		ArrayList<String> files = new ArrayList<String>();
		collectFiles( new File( path ), files );
		
		ContentResourceCache info = new ContentResourceCache( context, path );
		
		try {
			this.loadConfig( info );
			
			// set config
			info.getConfig().setMediaType( 0 );
			info.getConfig().setOrientation( this.orientationFor( info.getCategory(), files ) );
			// Unlike importTheme, every category takes its root path from the upload extension
			// here.
			info.getConfig().setRootPath( findUploadExtension( new File( path ) ) );
			
			// The registered object is kept and only its config is swapped, so references already
			// held elsewhere see the new config.
			cri.setConfig( info.getConfig() );
			
			successful = true;
			
			// An android.database.SQLException thrown here is unchecked and not caught, so it
			// reaches the caller.
			this.saveContent( info, files );
			
		} catch (SAXException e) {
			e.printStackTrace();
			successful = false;
		} catch (IOException e) {
			e.printStackTrace();
			successful = false;
		} catch (XPathExpressionException e) {
			e.printStackTrace();
			successful = false;
		} catch (ContentsLogException e) {
			e.printStackTrace();
			successful = false;
		}
		
		return successful;
	}

	public final int getStatus(){
		return status;
	}
	
	/**
	 * Returns a snapshot taken under the lock; later changes to entries do not affect the list.
	 */
	public final synchronized ArrayList<ContentResourceCache> getAllThemes(){
		return ThemeManager.toList( this.entries );
	}
	
	public final ArrayList<ContentResourceCache> getTypeTwoThemes(){
		HashMap<String, ContentResourceCache> result = this.filterByType( 2 );
		return ThemeManager.toList( result );
	}
	
	public final ArrayList<ContentResourceCache> getTypeFourThemes(){
		HashMap<String, ContentResourceCache> result = this.filterByType( 4 );
		return ThemeManager.toList( result );
	}
	
	public final ArrayList<ContentResourceCache> getTypeThreeThemes(){
		HashMap<String, ContentResourceCache> result = this.filterByType( 3 );
		return ThemeManager.toList( result );
	}
	
	public final ArrayList<ContentResourceCache> getTypeSevenThemes(){
		HashMap<String, ContentResourceCache> result = this.filterByType( 7 );
		return ThemeManager.toList( result );
	}
	
	public final ArrayList<ContentResourceCache> getTypeSixThemes(){
		HashMap<String, ContentResourceCache> result = this.filterByType( 6 );
		return ThemeManager.toList( result );
	}
	
	/**
	 * Collects categories 0, 5 and 1 in that order. Each filterByType call takes the lock
	 * separately, so a concurrent change can land between the three reads.
	 */
	public final ArrayList<ContentResourceCache> getHomeThemes(){
		HashMap<String, ContentResourceCache> result = this.filterByType( 0 );
		HashMap<String, ContentResourceCache> result1 = this.filterByType( 5 );
		HashMap<String, ContentResourceCache> result2 = this.filterByType( 1 );
		
		ArrayList<ContentResourceCache> o = new ArrayList<ContentResourceCache>();
		
		o.addAll( result.values() );
		o.addAll( result1.values() );
		o.addAll( result2.values() );
		
		return o;
	}
	
	/**
	 * Builds a ContentInfo from every row of the configs query, derives the theme path from
	 * description, media type and name, and registers it only if its mid is not yet present, so
	 * existing entries keep their config. A row that throws ContentsLogException is skipped. It
	 * runs on the caller's thread, which is the main thread in initialize and a worker in both
	 * tasks.
	 */
	public final void loadFromDatabase(){
		ContentsDatabase db = new ContentsDatabase( context, "shake.db" );
		SQLiteDatabase d = db.getReadableDatabase();
		Cursor c = db.queryConfigs( d );
		
		try {
			int count = c.getCount();
			
			for (int i = 0; i < count; i++) {
				c.moveToPosition( i );
				
				ContentInfo conf;
				ContentResourceCache res;
				try {
					conf = new ContentInfo();
					// Column indexes 0 to 21 must match the column order that queryConfigs
					// selects.
					conf.setName(c.getString( 0 ));
					conf.setThumbnailPath( c.getString( 1 ));
					conf.setDescription( c.getString( 2 ));
					conf.setVersion(c.getInt( 3 ));
					conf.setPageCount(c.getInt( 4 ));
					conf.setPagePath(c.getString( 5 ));
					conf.setThemePath( c.getString( 6 ));
					conf.setLayoutPath( c.getString( 7 ));
					conf.setVideoPath( c.getString( 8 ));
					conf.setShakeThreshold(c.getInt( 9 ));
					conf.setShakeCount(c.getInt( 10 ));
					conf.setSoundType(c.getInt( 11 ));
					conf.setStartPage(c.getInt( 12 ));
					conf.setDuration(c.getInt( 13 ));
					conf.setModifiedAt( c.getString( 14 ));
					conf.setRootPath( c.getString( 15 ));
					conf.setMediaType(c.getInt( 16 ));
					conf.setOrientation( c.getString( 17 ));
					conf.setSoundPath( c.getString( 18 ));
					conf.setEndPage(c.getInt( 19 ));
					conf.setSortOrder(c.getInt( 20 ));
					conf.setImagePath( c.getString( 21 ));
					
					String p = buildPath( conf.getDescription(), conf.getMediaType(), conf.getName() );
					
					res = new ContentResourceCache( context, p );
					res.setConfig( conf );
				} catch (ContentsLogException e) {
					e.printStackTrace();
					continue;
				}
				
				ContentResourceCache t = getTheme( res.getMid() );

				if ( t == null ) this.registerEntry( res );
				
				if ( this.listener != null ){
					ThemeListener current = this.listener;
				}
			}
		}finally{
			// The cursor and the database are closed even when a row throws an unchecked
			// exception.
			if ( c != null ) c.close();
			
			d.close();
			
			if ( this.listener != null ){
				ThemeListener current = this.listener;
			}
		}
	}
}
