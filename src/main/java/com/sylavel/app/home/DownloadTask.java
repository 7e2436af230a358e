/*
 * Downloads a URL on a background thread into the storage download directory and reports percent
 * progress to the activity's progressDialog. Cookies from the WebView's CookieManager go with the
 * request, and any Set-Cookie is written back. The file's directory and name are left on the
 * activity. On success onPostExecute calls resetLoadTaskDelayed. On failure or cancel,
 * cleanupFiles deletes the file, clears those fields and the load task, and posts updateRunnable.
 */
package com.sylavel.app.home;

import android.os.AsyncTask;
import android.util.Log;
import android.webkit.CookieManager;

import com.sylavel.app.home.util.ShakeStorage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

final class DownloadTask extends AsyncTask<String, Integer, Boolean> {
    final MarketActivity activity;
    private boolean running = true;

    DownloadTask(MarketActivity a) {
        super();
        this.activity = a;
    }

    protected final void onPreExecute() {
    	// A failure to show dialog 0 is swallowed so the download still runs.
    	try { activity.showDialog(0); }
    	catch (Exception e) { }

        super.onPreExecute();
    }

    protected final Boolean doInBackground(final String... params) {
    	boolean result = false;

    	// reset progress
    	activity.progressDialog.setProgress(0);

    	InputStream in = null;
    	FileOutputStream out = null;

        HttpURLConnection con = null;

        try {
            URL u = new URL(params[0]);
            con = (HttpURLConnection) u.openConnection();

            CookieManager cm = CookieManager.getInstance();
            // The WebView's cookies for this URL are sent, so the request shares the browsing
            // session.
            String cookie = cm.getCookie(u.toString());
            Log.d("MarketActivity", "DownloadTask - getCookie : " + cookie);
            if (cookie != null) {
            	con.setRequestProperty("Cookie", cookie);
            }

            con.setDoInput(true);
            con.connect();

            in = con.getInputStream();
            int len = con.getContentLength();

            String downDirectory = ShakeStorage.getDownloadDirectory();

            // The name is the text after the last slash, cut at a later '?': .../a.zip?x=1 gives
            // a.zip, while .../a.zip has end -1, which is not above begin, so it also gives a.zip.
            int begin = params[0].lastIndexOf('/') + 1;
            int end = params[0].lastIndexOf('?');

            String downLoad;
            if (begin < end) {
            	downLoad = params[0].substring(begin, end);
            } else {
            	downLoad = params[0].substring(begin);
            }

            // Stored on the activity so cleanupFiles here and UnpackTask later can locate the
            // file.
            activity.downloadDir = downDirectory;
            activity.downloadName = downLoad;

            File f = new File(downDirectory);
            if (!f.isDirectory()) {
                f.mkdirs();
            }
            File outputFile = new File(f, downLoad);
            out = new FileOutputStream(outputFile);

            long total = 0;
            byte[] buf = new byte[1024];
            int read;
            // onCancelled clears running, which stops the copy at the next chunk.
            while (running) {
            	read = in.read(buf);  // 5. 다른 stream 에 데이터 쓰기
            	if (read == -1) {
            		break;
            	}
            	total += read;
            	// Percent of Content-Length read so far: 512 of 2048 bytes gives 25.
            	publishProgress((int) (total * 100 / len));
            	out.write(buf, 0, read);
            }

            out.flush();

            // A Set-Cookie from the response is saved into the WebView's cookie manager for later
            // requests.
            String cookie2 = con.getHeaderField("Set-Cookie");
            Log.d("MarketActivity", "DownloadTask - setCookie : " + cookie2);
            if (cookie2 != null) {
            	cm.setCookie(u.toString(), cookie2);
            }

            result = true;
        } catch (Exception e) {
            // Any exception, whether network or file, becomes a false result, and onPostExecute
            // then cleans up.
            e.printStackTrace();

            result = false;
        } finally {
        	// 6. 모든 Stream 과 Connection 을 닫아준다.
            closeStream(in);
            closeStream(out);
            if (con != null) {
                con.disconnect();
            }
        }

    	return result;
    }

    /**
     * Only logs close errors, so the finally block still goes on to disconnect.
     */
    private static void closeStream(Object stream) {
        if(stream == null) {
            return ;
        }
        if(stream instanceof FileOutputStream) {
            try {
            	((FileOutputStream) stream).close();
            }
            catch(IOException e) {
                e.printStackTrace();
            }
        }
        else if(stream instanceof InputStream) {
            try {
            	((InputStream) stream).close();
            }
            catch(IOException e) {
            	e.printStackTrace();
            }
        }
    }

    public final void onProgressUpdate(Integer... progress) {
    	activity.progressDialog.setProgress(progress[0]);
    }

    protected final void onPostExecute(final Boolean result) {
    	try { activity.removeDialog(0); }
    	catch (Exception e) {}

        // Success hands control back through resetLoadTaskDelayed. Failure removes the partial
        // file.
        if (result) {
        	activity.resetLoadTaskDelayed();
        } else {
        	cleanupFiles();
        }

        super.onPostExecute(result);
    }

    private void cleanupFiles() {
    	// The name is appended directly, so downloadDir must end with a separator to form the
    	// file's path.
    	String path = activity.downloadDir + activity.downloadName;
        File f = new File(path);
        f.delete();

        activity.downloadDir = null;
        activity.downloadName = null;

        // clearLoadTask and updateRunnable, posted 10 ms later, hand control back to the activity.
        activity.clearLoadTask();
        activity.handler.postDelayed(activity.updateRunnable, 10);
    }

    protected final void onCancelled() {
    	// Stops the copy loop before cleanupFiles deletes what was written so far.
    	running = false;

    	cleanupFiles();

    	activity.clearLoadTask();

    	super.onCancelled();
    }
}
