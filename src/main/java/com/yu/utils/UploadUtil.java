/*
 * Uploads one file as a single multipart/form-data part named file and returns the server's reply
 * text, or null after printing the stack trace of any failure. It runs on the calling thread and
 * blocks until the reply is read.
 */
package com.yu.utils;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 文件上传 (multipart), 返回服务器的回复
 */
public class UploadUtil {

	public static String uploadFile(File file, String url) {
		// The current time makes the boundary differ between uploads; it must not occur inside the
		// file bytes.
		String boundary = "----fwdj" + System.currentTimeMillis();
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(HttpConnectUtil.toServer(url)).openConnection();
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			out.writeBytes("--" + boundary + "\r\n");
			out.writeBytes("Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"\r\n");
			out.writeBytes("Content-Type: application/octet-stream\r\n\r\n");
			FileInputStream in = new FileInputStream(file);
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			in.close();
			// The closing boundary needs a leading CRLF to end the file bytes and two trailing
			// dashes to end the body.
			out.writeBytes("\r\n--" + boundary + "--\r\n");
			out.close();
			return HttpConnectUtil.read(conn.getInputStream());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
