/*
 * Holds one image identified by an id and a type and backed by a PNG file named <mid>_<type>.png.
 * The file constructor recovers the id and type from the file name and decodes the file if it
 * exists. The other constructor builds the path from a base directory and decodes the cached file
 * if there is one. Otherwise it downloads the URL over HTTP, decodes it and writes it back to that
 * path as a PNG, so later construction loads from disk. The bitmap stays null when decoding or the
 * download fails.
 */
package com.sylavel.app.shake;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.http.AndroidHttpClient;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

public final class RemoteImage {
    File file;
    String mid;
    String type;
    String imgUrl;
    Bitmap bitmap;

    protected RemoteImage(File file) {
        this.file = file;
        String name = file.getName();
        // Splits the part before the first dot on underscores, e.g. "12_icon.png" gives mid "12"
        // and type "icon"; a name without an underscore makes tmpStr[1] throw
        // ArrayIndexOutOfBoundsException.
        String[] tmpStr = name.split("\\.")[0].split("_");
        this.mid = tmpStr[0];
        this.type = tmpStr[1];
        this.imgUrl = null;
        if(file.isFile()) {
            loadBitmap(file.getPath());
        }
    }

    public RemoteImage(String baseSrc, String mid, String imgUrl, String type) {
        this.mid = mid;
        this.imgUrl = imgUrl;
        this.type = type;
        String imgSrc;

        // baseSrc is concatenated directly, so it must end with a separator to name a file inside
        // that directory.
        imgSrc = baseSrc + mid + "_" + type + ".png";
        file = new File(imgSrc);
        if(!file.isFile()) {
            downloadBitmap(imgUrl);
        } else {
            loadBitmap(file.getPath());
        }
    }

    private void loadBitmap(String filePath) {
        bitmap = BitmapFactory.decodeFile(filePath);
    }

    /**
     * Network에서 이미지를 가져오는 곳.
     */
    private void downloadBitmap(String url) {
        AndroidHttpClient client = AndroidHttpClient.newInstance("Android");
        HttpGet getRequest = new HttpGet(url);
        HttpEntity entity = null;
        InputStream instream = null;

        try {
            HttpResponse response = client.execute(getRequest);
            entity = response.getEntity();
            instream = entity.getContent();
            bitmap = BitmapFactory.decodeStream(instream);
            // When decoding fails, nothing is written to the cache file, so the next construction
            // tries the download again.
            if(bitmap == null) {
                Log.w("applog", "Error while decoding bitmap from " + url);
                return;
            }

            FileOutputStream out = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                out.close();
            }
        } catch(Exception e) {
            getRequest.abort();
            Log.w("applog", "Error while retrieving bitmap from " + url+" / "+e.getMessage());
        } finally {
            if(client != null) {
                client.close();
            }
            if(instream != null) {
                try {
                    instream.close();
                } catch(IOException e) {
                    e.printStackTrace();
                }
            }
            if(entity != null) {
                try {
                    entity.consumeContent();
                } catch(IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public final String toString() {
        return "mid : "+mid+" / type : "+type+" / imgUrl "+imgUrl;
    }
}
