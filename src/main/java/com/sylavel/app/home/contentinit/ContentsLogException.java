/*
 * Carries a message about a damaged content package. When printStackTrace() with no arguments is
 * called, it also appends that message as one line of shake.log under .shake/log on external
 * storage, prefixed with a local timestamp.
 */
package com.sylavel.app.home.contentinit;

import android.os.Environment;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 컨텐츠 파일의 손상성을 로그로 기록되게끔 구현한 클래스.
 *
 */
final class ContentsLogException extends Exception {
	// 로그 파일의 기본 디렉토리 경로.
	private final String logDirectory;

    // 로그 파일의 이름.
    private final String logFileName;

    public ContentsLogException(final String contentsPath) {
    	super(contentsPath);

        // 기본 디렉토리 경로.
        logDirectory = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.shake/log/";

    	// 로그 파일 이름.
    	logFileName = "shake.log";
    }

    @Override
    public final void printStackTrace() {
      super.printStackTrace();
      final String message = this.getMessage();

      final Calendar calendar = Calendar.getInstance();
      final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
      final String date = dateFormat.format(calendar.getTime());

      // 날짜와 타임을 포함한 로그 내용.
      final String log = "[" + date + "] " + message;

    	// A failure to create the directory or open the file surfaces as an IOException that is
    	// only printed, so that log line is lost.
    	try {
    		File parentFile = new File(logDirectory);
    		if (!parentFile.isDirectory()) {
    			parentFile.mkdirs();
    		}

			// true opens in append mode, so entries build up across runs.
			BufferedWriter bw = new BufferedWriter(new FileWriter(logDirectory + logFileName, true));
			try {
				bw.write(log);
				bw.newLine();
			} finally {
				bw.close();
			}
    	} catch (IOException e) {
    		e.printStackTrace();
    	}
    }
}
