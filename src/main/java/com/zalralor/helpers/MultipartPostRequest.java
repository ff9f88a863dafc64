package com.zalralor.helpers;

import android.net.Uri;

import org.apache.http.NameValuePair;

import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/** POSTs the form values and a picture (by its content Uri) as multipart/form-data. */
public class MultipartPostRequest {
	public static final String TAG = MultipartPostRequest.class.getName();
	private static final String BOUNDARY = "----MoroBoundary7MA4YWxkTrZu0gW";
	private static final String CRLF = "\r\n";

	public enum ReturnCode {
		uploadedSuccessfully, fileNotFound, uploadFailed
	}

	private final String url;
	private final List<? extends NameValuePair> values;
	private final Uri file;
	private final String fileField;

	public MultipartPostRequest(String url, List<? extends NameValuePair> values, Uri file, String fileField) {
		this.url = url;
		this.values = values;
		this.file = file;
		this.fileField = fileField;
	}

	public ReturnCode upload() {
		InputStream in;
		try {
			in = App.get().getContentResolver().openInputStream(file);
		} catch (Exception e) {
			L.e(TAG, "No file to upload: " + file, e);
			return ReturnCode.fileNotFound;
		}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
			try (DataOutputStream out = new DataOutputStream(conn.getOutputStream())) {
				if (values != null) {
					for (NameValuePair v : values) {
						out.writeBytes("--" + BOUNDARY + CRLF);
						out.writeBytes("Content-Disposition: form-data; name=\"" + v.getName() + "\"" + CRLF + CRLF);
						out.write((v.getValue() == null ? "" : v.getValue()).getBytes("UTF-8"));
						out.writeBytes(CRLF);
					}
				}
				String name = file.getLastPathSegment() == null ? "image.jpg" : file.getLastPathSegment();
				out.writeBytes("--" + BOUNDARY + CRLF);
				out.writeBytes("Content-Disposition: form-data; name=\"" + fileField + "\"; filename=\"" + name + "\"" + CRLF);
				out.writeBytes("Content-Type: image/jpeg" + CRLF + CRLF);
				copy(in, out);
				out.writeBytes(CRLF + "--" + BOUNDARY + "--" + CRLF);
			}
			int code = conn.getResponseCode();
			L.d(TAG, Strings.build("Upload to ", url, ": ", code));
			return code >= 200 && code < 300 ? ReturnCode.uploadedSuccessfully : ReturnCode.uploadFailed;
		} catch (Exception e) {
			L.e(TAG, "Upload failed: " + url, e);
			return ReturnCode.uploadFailed;
		} finally {
			try { in.close(); } catch (Exception ignored) { }
			if (conn != null)
				conn.disconnect();
		}
	}

	private static void copy(InputStream in, OutputStream out) throws java.io.IOException {
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0)
			out.write(buf, 0, n);
	}
}
