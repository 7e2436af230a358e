/*
 * Builds zip archives: compressFiles packs a list of files with entry names relative to a source
 * path, while appendEntry and rewriteZip copy every entry of an existing archive into a new file
 * and then add one or more files from disk. The instance methods share one 4096-byte buffer, so a
 * single ZipUtils instance cannot serve two threads at once.
 */
package com.sylavel.app.skinupload;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public final class ZipUtils {
	private final byte[] buffer = new byte[4096];

	/**
	 * Copies until read returns -1, reusing the shared buffer; neither stream is closed here.
	 */
	private void copyStream(final InputStream in, final OutputStream out) throws IOException {
		while (true) {
			int readCount = in.read(buffer);
			if (readCount == -1) {
				break;
			}
			out.write(buffer, 0, readCount);
		}
	}
	
	public static void compressFiles(Vector<String> argFiles, String ziptarget, String sourcePath) throws IOException {
		int fileSum = argFiles.size();
		
		byte[] bBuf = new byte[81920];
        int length;
        
        // Keying a HashMap by path drops duplicates, so each file is zipped once, but in hash
        // order rather than list order.
        HashMap<String, String> filesHash = new HashMap<String, String>();
		for (int idx = 0; idx < fileSum; idx++) {
			filesHash.put(argFiles.get(idx), null);
		}
		Object[] files = filesHash.keySet().toArray();

		ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(ziptarget));
		try {

        for(int idx = 0; idx < files.length; idx++){
        	String f = (String) files[idx];
			File temp  = new File(f);
			FileInputStream fis = new FileInputStream(temp);
			try {
			// The entry name is the text after the last occurrence of sourcePath plus one
			// separator, e.g. sourcePath '/s/7' and file '/s/7/img/a.png' give 'img/a.png'.
			int pos = temp.getPath().lastIndexOf(sourcePath) + (sourcePath.length() + 1);
			String path = temp.getPath().substring(pos);
			zos.putNextEntry(new ZipEntry(path));
			
			while ((length = fis.read(bBuf)) > 0) {
				zos.write(bBuf, 0, length);
			}
			zos.closeEntry();
			} finally {
				fis.close();
			}
        }
		} finally {
        zos.close();
		}
	}

	/**
	 * @param fileName
	 *            : 추가될 파일을 패킹하여 새로운 파일이름으로 압축한다
	 */
	public final void appendEntry(final String source, final String destination, final String filePath, final String fileName)
			throws IOException {
		ZipFile zipSource = new ZipFile(source);
		ZipOutputStream zipDest = new ZipOutputStream(new FileOutputStream(destination));

		for (Enumeration<? extends ZipEntry> entries = zipSource.entries(); entries.hasMoreElements();) {
			ZipEntry entry = entries.nextElement();
			// Resetting the compressed size to -1 lets ZipOutputStream recompute it; keeping the
			// source's stored size makes the write fail whenever recompression yields a different
			// size.
			entry.setCompressedSize(-1);
			zipDest.putNextEntry(entry);
			if (!entry.isDirectory()) {
				copyStream(zipSource.getInputStream(entry), zipDest);
			}
			zipDest.closeEntry();
		}
		// The added file always comes after the copied entries; a fileName equal to an existing
		// entry name makes putNextEntry throw a duplicate-entry ZipException.
		zipDest.putNextEntry(new ZipEntry(fileName));
		FileInputStream fis = new FileInputStream(filePath);
		try {
		while (true) {
			int readCount = fis.read(buffer);
			// A read of 0 or -1 ends the entry.
			if (readCount <= 0) {
				zipDest.closeEntry();
				break;
			}
			zipDest.write(buffer, 0, readCount);
		}
		} finally {
			fis.close();
		}
		zipSource.close();
		zipDest.close();
	}

	/**
	 * @param m
	 *            : 저장할 파일 , 파일 경로를 담은 해시테이블
	 */
	public final void rewriteZip(final String source, final String destination, final HashMap<String, String> m)
			throws IOException {
		ZipFile zipSource = new ZipFile(source);
		ZipOutputStream zipDest = new ZipOutputStream(new FileOutputStream(destination));
		for (Enumeration<? extends ZipEntry> entries = zipSource.entries(); entries.hasMoreElements();) {
			ZipEntry entry = entries.nextElement();
			entry.setCompressedSize(-1);
			zipDest.putNextEntry(entry);
			if (!entry.isDirectory()) {
				copyStream(zipSource.getInputStream(entry), zipDest);
			}
			zipDest.closeEntry();
		}

		// Keys are source file paths and values are entry names, e.g. '/tmp/a.png' mapped to
		// 'img/a.png', so each disk file can be added under one name.
		Object[] keyset = m.keySet().toArray();
		for (int i = 0; i < keyset.length; i++) {
			String filePath = keyset[i].toString();
			String fileName = m.get(keyset[i]).toString();
			zipDest.putNextEntry(new ZipEntry(fileName));
			FileInputStream fis = new FileInputStream(filePath);
			try {
			while (true) {
				int readCount = fis.read(buffer);
				if (readCount <= 0) {
					zipDest.closeEntry();
					break;
				}
				zipDest.write(buffer, 0, readCount);
			}
			} finally {
				fis.close();
			}
		}
		zipSource.close();
		zipDest.close();
	}
}
