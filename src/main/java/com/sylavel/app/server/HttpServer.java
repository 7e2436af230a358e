package com.sylavel.app.server;

import com.sylavel.app.home.util.ShakeStorage;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLConnection;
import java.net.URLDecoder;

/**
 * In-app web server on the loopback address from which the content web views load their pages:
 * GET /<absolute file path> answers with that file, for files of the content folders only.
 * Media files (.shake, .shake2) are sent without the 15-byte device id in front of them.
 */
public final class HttpServer extends Thread {
	public static volatile boolean running;
	public static int port;

	public HttpServer() {
		super("HttpServer");
		setDaemon(true);
	}

	@Override
	public void run() {
		try {
			ServerSocket server = new ServerSocket(0, 16, InetAddress.getByName("127.0.0.1"));
			port = server.getLocalPort();
			running = true;
			while (true) {
				// Each request is answered on its own thread, so a long media file holds up no other.
				final Socket socket = server.accept();
				new Thread("HttpServer request") {
					@Override
					public void run() {
						try {
							serve(socket);
						} catch (IOException e) {
							e.printStackTrace();
						} finally {
							try {
								socket.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				}.start();
			}
		} catch (IOException e) {
			e.printStackTrace();
			running = false;
		}
	}

	private static void serve(Socket socket) throws IOException {
		BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
		String[] request = String.valueOf(in.readLine()).split(" ");
		for (String line = in.readLine(); line != null && line.length() > 0; line = in.readLine()) {
		}
		OutputStream out = socket.getOutputStream();
		File file = new File(URLDecoder.decode(request.length > 1 ? request[1].split("\\?")[0] : "", "UTF-8"));
		String path = file.getCanonicalPath();
		boolean allowed = (path + "/").startsWith(new File(ShakeStorage.getShakeDirectory()).getCanonicalPath() + "/")
				|| path.startsWith("/data/data/com.sylavel.app.home/default_conetnts/");
		if (!request[0].equals("GET") || !allowed || !file.isFile()) {
			out.write("HTTP/1.0 404 Not Found\r\nContent-Length: 0\r\n\r\n".getBytes("UTF-8"));
			return;
		}
		int skip = path.endsWith(".shake") || path.endsWith(".shake2") ? 15 : 0;
		String type = URLConnection.guessContentTypeFromName(path.replaceAll("\\.shake2$", ".mp4").replaceAll("\\.shake$", ".flv"));
		out.write(("HTTP/1.0 200 OK\r\nContent-Type: " + (type == null ? "application/octet-stream" : type)
				+ "\r\nContent-Length: " + Math.max(file.length() - skip, 0) + "\r\n\r\n").getBytes("UTF-8"));
		InputStream data = new FileInputStream(file);
		try {
			data.skip(skip);
			byte[] buffer = new byte[8192];
			for (int n; (n = data.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			out.flush();
		} finally {
			data.close();
		}
	}
}
