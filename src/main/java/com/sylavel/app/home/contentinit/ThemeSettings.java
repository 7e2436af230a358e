/*
 * Holds the per-component theme choices as seven longs mirrored from preferences, with -1 meaning
 * unset. Getters fall back through related keys to 422, and setters write through to preferences
 * and the in-memory map. Some setters clear related keys so that the new choice wins in those
 * fallbacks.
 */
package com.sylavel.app.home.contentinit;

import android.content.SharedPreferences.Editor;

import java.util.HashMap;

public final class ThemeSettings{
	/**
	 * Every key is filled in the constructor, so unboxing values.get never meets null.
	 */
	private final HashMap<String, Long> values = new HashMap<String, Long>();
	final ThemeManager owner;
	
	public ThemeSettings( ThemeManager owner ){
		this.owner = owner;
		values.put("MLauncher_theme_type", owner.prefs.getLong("MLauncher_theme_type", -1));
		values.put("MLauncher_bg_type", owner.prefs.getLong("MLauncher_bg_type", -1));
		values.put("MLauncher_icon_type", owner.prefs.getLong("MLauncher_icon_type", -1));
		values.put("MLauncher_icon_bg_type", owner.prefs.getLong("MLauncher_icon_bg_type", -1));
		values.put("MLauncher_dockbar_type", owner.prefs.getLong("MLauncher_dockbar_type", -1));
		values.put("MLauncher_my_skin", owner.prefs.getLong("MLauncher_my_skin", -1));
		values.put("MLauncher_ucc_type", owner.prefs.getLong("MLauncher_ucc_type", -1));
	}
	
	/**
	 * commit writes synchronously, so the preference is stored before the in-memory value changes.
	 */
	private void saveValue( String key, long v ){
		Editor e = this.owner.prefs.edit();
		e.putLong( key, v );
		e.commit();
		
		values.remove( key );
		values.put( key, v );
	}
	
	/**
	 * Checks my_skin, ucc, bg and theme in that order and returns the first that is not -1, or
	 * 422. For example, with my_skin -1 and ucc 37 it returns 37.
	 */
	public final long getActiveSkin() {
		long mid = values.get("MLauncher_my_skin");
		
		if ( mid == -1 ){
			mid = values.get("MLauncher_ucc_type");
			
			if ( mid == -1 ){
				mid = values.get("MLauncher_bg_type");
				
				if ( mid == -1 ){
					mid = values.get( "MLauncher_theme_type" );
					
					if ( mid == -1 ) mid = 422L;
				}
			}
		}
		
		return mid;
	}

	/**
	 * Every other key is cleared, so the icon and dockbar getters fall back to this mid, while
	 * getIconBackground returns -1.
	 */
	public final void setTheme( long mid ) {
		saveValue("MLauncher_bg_type", -1);
		saveValue("MLauncher_ucc_type", -1);
		saveValue("MLauncher_my_skin", -1);
		saveValue("MLauncher_icon_type", -1);
		saveValue("MLauncher_icon_bg_type", -1);
		saveValue("MLauncher_dockbar_type", -1);
		
		saveValue("MLauncher_theme_type", mid);
	}
	
	public final long getDockbar(){
		long mid = values.get( "MLauncher_dockbar_type" );
		
		if ( mid == -1 ){
			mid = values.get( "MLauncher_theme_type" );
			if ( mid == -1 ) mid = 422L;
		}
		
		return mid;
	}

	/**
	 * bg ranks below my_skin and ucc in getActiveSkin, so those two are cleared to let this value
	 * take effect.
	 */
	public final void setBackground(long mid) {
		saveValue("MLauncher_my_skin", -1);
		saveValue("MLauncher_ucc_type", -1);
		saveValue("MLauncher_bg_type", mid);
	}
	
	public final long getIcon() {
		long mid = values.get( "MLauncher_icon_type" );
		
		if ( mid == -1 ){
			mid = values.get( "MLauncher_theme_type" );
			if ( mid == -1 ) mid = 422L;
		}
		
		return mid;
	}

	public final void setSkin(long mid) {
		saveValue("MLauncher_bg_type", -1);
		saveValue("MLauncher_ucc_type", -1);
		saveValue("MLauncher_my_skin", mid);
	}

	/**
	 * Has no fallback, so -1 is returned when unset.
	 */
	public final long getIconBackground() {
		return values.get("MLauncher_icon_bg_type");
	}
	
	public final void setUccTheme(long mid){
		saveValue("MLauncher_bg_type", -1);
		saveValue("MLauncher_my_skin", -1);
		saveValue("MLauncher_ucc_type", mid);
	}
	
	public final void setDockbar(long mid){
		saveValue("MLauncher_dockbar_type", mid);
	}
	
	public final void setIcon(long mid) {
		saveValue("MLauncher_icon_type", mid);
	}

	public final void setIconBackground(long l) {
		saveValue("MLauncher_icon_bg_type", l);
	}
}
