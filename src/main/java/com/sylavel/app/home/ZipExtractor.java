/*
 * Extracts the entries of a zip archive into a destination directory, one after another on the
 * calling thread. Entries that resolve outside the destination are skipped and directory entries
 * are created. Files ending in ".flv", "portrait.mp4" or "landscape.mp4" get a changed suffix and
 * a device identifier written before their bytes; all other files are copied byte for byte. stop()
 * clears a volatile flag that the loop checks before each entry. Every path is built by plain
 * string concatenation, so destDir must end with a separator.
 */
package com.sylavel.app.home;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class ZipExtractor {
    private final Context context;

    private final String zipPath;

    private final String destDir;

    private volatile boolean running = true;

    public ZipExtractor(Context context, String zipPath, String destDir) {
        this.context = context;
        this.zipPath = zipPath;
        this.destDir = destDir;
        ensureDirectory("");
    }

    private static void copyStream(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int count;

        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
    }

    private boolean isInsideDestination(String name) throws IOException {
        // Appending "x" and taking the parent yields the directory that destDir names; for
        // example, "/data/out/" gives "/data/out". Canonical paths resolve "..", so a name like
        // "../f" ends up outside the base and fails the test below.
        File base = new File(destDir + "x").getAbsoluteFile().getParentFile();
        String basePath = base.getCanonicalPath();
        String targetPath = new File(destDir + name).getCanonicalPath();

        // Requiring a trailing separator on the prefix stops a sibling such as "/data/outer/f"
        // from passing against a base of "/data/out".
        return targetPath.equals(basePath) || targetPath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
    }

    private void ensureDirectory(String dirname) {
        File dir = new File(destDir + dirname);
        // The result of mkdirs is not checked; if creation fails, opening an output file inside
        // the directory later throws, and that ends the whole extraction.
        if (!dir.isDirectory()) {
            dir.mkdirs();
        }
    }

    private void copyWithDeviceId(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int count;

        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String id = tm.getDeviceId();
        // Without a device id, the prefix written is these 15 zero bytes.
        byte[] id15bytes = new byte[15];

        for (int i = 0; i < id15bytes.length; i++) {
            id15bytes[i] = 0;
        }

        if (id != null) {
            // %15s left-pads with spaces to 15 characters, so a 14-character id gains one leading
            // space. A longer id is not cut, so the prefix can exceed 15 bytes; getBytes uses the
            // platform default charset.
            id = String.format("%15s", id);

            id15bytes = id.getBytes();
        }

        out.write(id15bytes);

        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
    }

    public final void stop() {
        running = false;
    }

    public final void unzip() {
        ZipInputStream zin = null;
        try {
            zin = new ZipInputStream(new FileInputStream(zipPath));

            ZipEntry entry;

            // The flag is read before each entry is fetched, so a stop() during a copy lets that
            // entry finish first.
            while (running && ((entry = zin.getNextEntry()) != null)) {
                Log.v("Decompress", "Unzipping " + entry.getName());

                // Backslashes become slashes so that backslash-separated names split into
                // directories like slash-separated ones.
                String entryName = entry.getName().replace('\\', '/');

                if (!isInsideDestination(entryName)) {
                    Log.w("Decompress", "Skipping entry outside destination: " + entry.getName());
                    zin.closeEntry();
                    continue;
                }

                int length = entryName.length();
                boolean isDir = false;

                // Zip directory entries are recognised only by a trailing slash.
                if (length > 0 && entryName.charAt(length - 1) == '/')
                    isDir = true;

                if (isDir) {
                    ensureDirectory(entry.getName().replace('\\', '/'));
                    continue;
                } else {
                    String fileName = entry.getName().replace('\\', '/');

                    String parent;
                    int n = fileName.lastIndexOf('/');

                    // A name without a slash sits at the top of destDir and needs no parent
                    // directory.
                    if (n == -1) {
                        parent = null;
                    } else {
                        parent = fileName.substring(0, n);
                    }

                    if (parent != null) {
                        File f = new File(destDir + parent);
                        f.mkdirs();
                    }

                    FileOutputStream fout;

                    // Only the ".flv" or ".mp4" suffix is changed, not folder names in the path.
                    // "clips/a.flv" becomes "clips/a.shake".
                    if (fileName.endsWith(".flv")) {
                        fout = new FileOutputStream(destDir + fileName.substring(0, fileName.length() - 4) + ".shake");

                        try {
                            copyWithDeviceId(zin, fout);
                        } finally {
                            fout.close();
                        }
                    } else if (fileName.endsWith("portrait.mp4") || fileName.endsWith("landscape.mp4")) {
                        // The last four characters are cut before the suffix is added, so
                        // "clips/portrait.mp4" becomes "clips/portrait.shake2".
                        fout = new FileOutputStream(destDir + fileName.substring(0, fileName.length() - 4) + ".shake2");

                        try {
                            copyWithDeviceId(zin, fout);
                        } finally {
                            fout.close();
                        }
                    } else {
                        fout = new FileOutputStream(destDir + fileName);
                        try {
                            copyStream(zin, fout);
                        } finally {
                            fout.close();
                        }
                    }
                }

                // Closing the entry skips any unread bytes so that getNextEntry starts at the next
                // header.
                zin.closeEntry();
            }

            zin.close();
        } catch (Exception ex) {
            // Any failure, including a corrupt archive or an unopenable output file, is only
            // logged: extraction stops and files already written stay in place.
            Log.e("Decompress", "unzip", ex);
        } finally {
            // Runs after the normal close as well; closing an already closed stream again is
            // harmless here.
            if (zin != null) {
                try {
                    zin.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
