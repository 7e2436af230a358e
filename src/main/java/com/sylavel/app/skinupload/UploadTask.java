/*
 * Runs a skin upload off the UI thread. It shows dialog 1, posts the skin file with an upload
 * request as multipart data, then confirms or undoes the upload with a second JSON request. Either
 * reply counts as success only with result code 00000. After a successful upload, the content id,
 * ncd and author from the reply are copied into the activity's shared uploadParams, which then
 * feed the follow-up request and the local config.xml. The outcome reaches the activity through
 * onPackageUploaded, from onPostExecute or, with false, from onCancelled.
 */
package com.sylavel.app.skinupload;

import android.os.AsyncTask;
import android.util.Log;
import android.webkit.CookieManager;

import com.sylavel.app.home.IconProvider;
import com.sylavel.app.home.MLauncherApplication;
import com.sylavel.app.home.util.ShakeStorage;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;

import javax.xml.xpath.XPathExpressionException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.SAXException;

final class UploadTask extends AsyncTask {
    /**
     * Set in uploadFile so that onCancelled, on the UI thread, can shut down a client that may
     * still be mid-request; null until uploadFile starts.
     */
    private ClientConnectionManager connectionManager;
    final SkinUploadActivity activity;
    /**
     * All three URLs are copied from the activity at construction, so later changes to those
     * activity fields do not affect a running task.
     */
    private final String uploadUrl;
    private final String requestUrl;
    private final String cookieUrl;
    private final SkinUploadApi requestBuilder;

    private UploadTask(SkinUploadActivity skinUploadActivity) {
        activity = skinUploadActivity;
        uploadUrl = activity.marketUrl;
        requestUrl = activity.mskinUrl;
        cookieUrl = activity.shakeUrl;
        requestBuilder = new SkinUploadApi();
    }

    UploadTask(SkinUploadActivity skinUploadActivity, byte unused) {
        this(skinUploadActivity);
    }

    /**
     * Compares canonical paths with a separator appended. Directory /a/b therefore does not match
     * /a/bc/x, because that path does not start with /a/b/; the directory itself also fails the
     * test.
     */
    private static boolean isInsideDirectory(File dir, File file) throws IOException {
        String dirPath = dir.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        return filePath.startsWith(dirPath + File.separator);
    }

    /**
     * Posts a form-encoded request to requestUrl and returns true only when the reply code is
     * 00000; I/O and parse errors propagate to the caller.
     */
    private Boolean sendRequest(String request) throws IOException, XPathExpressionException, JSONException, SAXException {
        BufferedReader reader = null;
        HttpURLConnection conn = null;
        OutputStreamWriter writer = null;
        try {
            conn = (HttpURLConnection) new URL(requestUrl).openConnection();
            String cookieString = CookieManager.getInstance().getCookie(cookieUrl);
            if (cookieString != null)
                conn.setRequestProperty("Cookie", cookieString);
            conn.setDoOutput(true);

            String userIdPart = "userid=" + URLEncoder.encode("", "UTF-8");
            String requestPart = userIdPart + "&req=" + URLEncoder.encode(request, "UTF-8");
            // Each form value is URL-encoded as UTF-8, so the whole JSON text travels as the
            // single req field.
            String body = requestPart + "&method=" + URLEncoder.encode("json", "UTF-8");

            writer = new OutputStreamWriter(conn.getOutputStream());
            writer.write(body);
            writer.flush();

            reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            String response = "";
            String line;
            while ((line = reader.readLine()) != null) {
                response = response + line;
            }
            Log.i("syjung", "RequestContents Recv : " + response.toString());

            JSONObject json = new JSONObject(response.toString());
            // Passing false skips contents parsing, so only code and msg are read.
            UploadResult uploadResult = requestBuilder.parseResponse(json, false);
            Boolean success = uploadResult.code.equals("00000");
            return success;
        } finally {
            SkinUploadUtils.closeQuietly(reader);
            SkinUploadUtils.closeQuietly(writer);
            SkinUploadUtils.disconnectQuietly(conn);
        }
    }

    /**
     * Only paths[0] is used, as the file to upload. The method returns true only when every step
     * below completes; any failure or exception gives false.
     */
    private Boolean uploadFile(String... paths) {
        BufferedReader reader = null;
        final String origPath = paths[0];
        String cookieString = CookieManager.getInstance().getCookie(cookieUrl);
        // The boundary is the current time in hex; for example, 1000 ms gives 3e8.
        String boundaryString = Long.toHexString(System.currentTimeMillis());
        final HttpClient client = new DefaultHttpClient();
        HttpPost post = new HttpPost(uploadUrl);
        // Stored before the request starts, so a cancel that arrives during execute can reach this
        // client.
        connectionManager = client.getConnectionManager();
        post.setHeader("Connection", "Keep-Alive");
        post.setHeader("Accept-Charset", "UTF-8");
        post.setHeader("ENCTYPE", "multipart/form-data");
        if (cookieString != null)
            post.setHeader("cookie", cookieString);

        try {
            String reqString = requestBuilder.buildUploadRequest(activity.uploadParams).toString();
            MultipartEntity multipartEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, boundaryString, Charset.forName("UTF-8"));
            multipartEntity.addPart("userid", new StringBody(""));
            multipartEntity.addPart("req", new StringBody(reqString, Charset.forName("UTF-8")));
            multipartEntity.addPart("upload", new FileBody(new File(origPath)));
            post.setEntity(multipartEntity);

            HttpResponse httpResponse = client.execute(post);
            reader = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent(), "UTF-8"));
            StringBuffer buffer = new StringBuffer();
            String line = null;
            while ((line = reader.readLine()) != null) {
                buffer = buffer.append(line);
            }
            Log.i("syjung", "upload recv : " + buffer.toString());

            JSONObject json = new JSONObject(buffer.toString());
            UploadResult uploadResult = requestBuilder.parseResponse(json, true);
            if (!uploadResult.code.equals("00000"))
                return false;

            String mid = activity.uploadParams.mid;
            // A successful reply must include contents.config. Without it config is null and this
            // line throws, which the outer catch turns into false.
            String contentId = uploadResult.config.getName();
            String ncd = uploadResult.config.getThumbnailPath();
            String author = uploadResult.config.getVideoPath();
            // These writes change the activity's shared uploadParams, which the later requests and
            // config.xml all read.
            activity.uploadParams.contentId = contentId;
            activity.uploadParams.ncd = ncd;
            activity.uploadParams.author = author;
            // Cancellation is checked only after the upload has finished, so the server already
            // holds the item; a delete request is sent before returning false.
            if (isCancelled()) {
                String deleteJson = requestBuilder.buildDeleteContentsRequest(activity.uploadParams).toString();
                Log.i("syjung", "cancelJson : " + deleteJson);
                sendRequest(deleteJson);
                return false;
            }

            String updateJson = requestBuilder.buildUpdateStatusRequest(activity.uploadParams).toString();
            boolean updated = sendRequest(updateJson);
            if (!updated)
                return false;

            // The marker file name includes contentId from the reply, so the marker path is
            // checked to stay inside the skin directory before anything is written.
            String skinDir = ShakeStorage.getSkinDirectory() + mid;
            String configPath = skinDir + "/config.xml";
            String uploadMarkerPath = skinDir + "/upload." + contentId;
            final File file = new File(uploadMarkerPath);
            if (!isInsideDirectory(new File(skinDir), file))
                return false;
            final IconProvider iconProvider = ((MLauncherApplication) activity.getApplication()).getCacheManager();
            BufferedWriter bufferedWriter = null;
            try {
                // Marks the local skin as uploaded
                bufferedWriter = new BufferedWriter(new FileWriter(file));
                bufferedWriter.write("ucc" + "=" + "upload");
                bufferedWriter.newLine();
                // config.xml is rewritten with uploadParams, which now include the reply's ncd and
                // author, before the theme for mid is refreshed.
                SkinUploadApi.writeContents(configPath, activity.uploadParams);
                iconProvider.updateTheme(mid);
            } catch (IOException ioException) {
                ioException.printStackTrace();
                return false;
            } finally {
                SkinUploadUtils.closeQuietly(bufferedWriter);
            }
        } catch (Exception e) {
            SkinUploadUtils.logError(e);
            return false;
        } finally {
            SkinUploadUtils.closeQuietly(reader);
            // Runs on every exit, including early returns: temporary files are deleted and the
            // client is shut down.
            SkinUploadUtils.deleteFiles(SkinFiles.tempDir);
            client.getConnectionManager().shutdown();
        }
        return true;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        // The execute arguments must arrive as a String array, or this cast fails.
        return uploadFile((String[]) params);
    }

    @Override
    protected final void onCancelled() {
        // AsyncTask calls onCancelled instead of onPostExecute for a cancelled task, so this path
        // removes the dialog and reports false itself.
        if (connectionManager != null) {
            connectionManager.shutdown();
        }
        activity.removeDialog(1);
        activity.onPackageUploaded(false);
        super.onCancelled();
    }

    @Override
    protected final void onPostExecute(Object resultObject) {
        Boolean result = (Boolean) resultObject;
        // Dialog 1, opened in onPreExecute, is removed before the activity receives the result.
        activity.removeDialog(1);
        activity.onPackageUploaded(result);
        super.onPostExecute(result);
    }

    @Override
    protected final void onPreExecute() {
        // Runs on the UI thread before doInBackground, so the dialog stays up for the whole
        // upload.
        activity.showDialog(1);
        super.onPreExecute();
    }
}
