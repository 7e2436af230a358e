/*
 * Static helpers for the upload flow that cancel an AsyncTask, delete files, close streams, log
 * exceptions and disconnect HTTP connections without throwing. The Object-taking helpers check the
 * runtime type and do nothing on null, and close failures are printed rather than rethrown.
 */
package com.sylavel.app.skinupload;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

public final class SkinUploadUtils {
	public static void cancelTask(final Object task) {
		// cancel(true) may interrupt the task's worker thread; any other object is ignored.
		if (task != null && task instanceof AsyncTask<?, ?, ?>) {
			((AsyncTask<?, ?, ?>) task).cancel(true);
		}
	}
	
	public static void deleteFiles(final String path){
		final File d = new File(path);
		// Only plain files directly inside the path are deleted; subdirectories and their contents
		// stay, and a non-directory path does nothing.
		if (!d.isDirectory()) {
			return;
		}
		for (File f : d.listFiles()) {
			if (f.isFile()) {
				f.delete();
			}
		}
	}
	
	public static void closeQuietly(final Object closable){
		if(closable == null){
			return;
		}
		// FileOutputStream is tested before the wider OutputStream, but both close the same way; a
		// type that matches no branch is left open.
		if(closable instanceof FileOutputStream){
			try {
				((FileOutputStream)closable).close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}else if(closable instanceof InputStream){
			try {
				((InputStream)closable).close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}else if(closable instanceof OutputStream){
			try {
				((OutputStream)closable).close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}else if(closable instanceof BufferedReader){
			try {
				((BufferedReader)closable).close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}else if(closable instanceof OutputStreamWriter){
			try {
				((OutputStreamWriter)closable).close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}else if(closable instanceof BufferedWriter){
			try {
				((BufferedWriter)closable).close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	public static void logError(Object o){
		if(o == null) return;
		
		String type = null;
		String message = null;
		
		// Every branch records the same class and message, so the order does not change the
		// output; a non-Exception object leaves both null and logs 'null : null'.
		if(o instanceof MalformedURLException){
			MalformedURLException e = (MalformedURLException)o;
			type = e.getClass().toString();
			message = e.getMessage();
		}else
		if(o instanceof IOException){
			IOException e = (IOException)o;
			type = e.getClass().toString();
			message = e.getMessage();
		}else
		if(o instanceof JSONException){
			JSONException e = (JSONException)o;
			type = e.getClass().toString();
			message = e.getMessage();
		}else
		if(o instanceof UnsupportedEncodingException){
			UnsupportedEncodingException e = (UnsupportedEncodingException)o;
			type = e.getClass().toString();
			message = e.getMessage();
		}else
		if(o instanceof ClientProtocolException){
			ClientProtocolException e = (ClientProtocolException)o;
			type = e.getClass().toString();
			message = e.getMessage();
		}else
		if(o instanceof Exception){
			Exception e = (Exception)o;
			type = e.getClass().toString();
			message = e.getMessage();
		}
		
		// Logged at info level under tag SkinUpload, e.g. 'class java.io.IOException : disk full'.
		Log.i("SkinUpload", type + " : " + message);
	}
	
	public static void disconnectQuietly(Object o){
		if(o==null) return;
		
		// Any other object, including other URLConnection types, is ignored.
		if(o instanceof HttpURLConnection){
			HttpURLConnection hc = (HttpURLConnection)o;
			hc.disconnect();
		}
	}
}
