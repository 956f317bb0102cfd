// Stand-in for afinal's FinalHttp (net.tsz.afinal, not served by any registry): a small HTTP client on HttpURLConnection.
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class FinalHttp {

	private static final int TIMEOUT = 15000;
	private static final ExecutorService POOL = Executors.newFixedThreadPool(4, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "FinalHttp");
			t.setDaemon(true);
			return t;
		}
	});

	public void get(String url, AjaxCallBack<String> callBack) {
		send(url, null, callBack);
	}

	public void post(String url, AjaxParams params, AjaxCallBack<String> callBack) {
		send(url, params == null ? new AjaxParams() : params, callBack);
	}

	/**
	 * Unlike afinal's FinalHttp, which can report download progress through the callback's
	 * onLoading, this stub reads each response whole and calls only onStart, then onSuccess or
	 * onFailure on the main thread.
	 */
	private void send(final String url, final AjaxParams params, final AjaxCallBack<String> callBack) {
		callBack.onStart();
		final Handler main = new Handler(Looper.getMainLooper());
		POOL.execute(new Runnable() {
			@Override
			public void run() {
				int code = 0;
				String body = null;
				Throwable error = null;
				HttpURLConnection con = null;
				try {
					con = (HttpURLConnection) new URL(url).openConnection();
					con.setConnectTimeout(TIMEOUT);
					con.setReadTimeout(TIMEOUT);
					if (params != null) {
						con.setRequestMethod("POST");
						con.setDoOutput(true);
						writeBody(con, params.getParams());
					}
					code = con.getResponseCode();
					if (code >= 200 && code < 300) {
						body = read(con.getInputStream());
					} else {
						error = new IOException("HTTP " + code + " " + con.getResponseMessage());
					}
				} catch (Throwable e) {
					error = e;
				} finally {
					if (con != null) {
						con.disconnect();
					}
				}
				final int errorNo = code;
				final String result = body;
				final Throwable failure = error;
				main.post(new Runnable() {
					@Override
					public void run() {
						if (failure == null) {
							callBack.onSuccess(result);
						} else {
							String msg = failure.getMessage();
							callBack.onFailure(failure, errorNo, msg != null ? msg : failure.toString());
						}
					}
				});
			}
		});
	}

	private static void writeBody(HttpURLConnection con, Map<String, Object> params) throws IOException {
		boolean multipart = false;
		for (Object v : params.values()) {
			multipart |= v instanceof File;
		}
		if (!multipart) {
			StringBuilder sb = new StringBuilder();
			for (Map.Entry<String, Object> e : params.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				Object v = e.getValue();
				sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(v == null ? "" : URLEncoder.encode((String) v, "UTF-8"));
			}
			con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = con.getOutputStream();
			out.write(sb.toString().getBytes("UTF-8"));
			out.close();
			return;
		}
		String boundary = "----FinalHttp" + System.nanoTime();
		con.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		OutputStream out = con.getOutputStream();
		for (Map.Entry<String, Object> e : params.entrySet()) {
			Object v = e.getValue();
			String head = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey() + "\"";
			if (v instanceof File) {
				head += "; filename=\"" + ((File) v).getName() + "\"\r\nContent-Type: application/octet-stream";
			}
			out.write((head + "\r\n\r\n").getBytes("UTF-8"));
			if (v instanceof File) {
				InputStream in = new FileInputStream((File) v);
				try {
					copy(in, out);
				} finally {
					in.close();
				}
			} else if (v != null) {
				out.write(((String) v).getBytes("UTF-8"));
			}
			out.write("\r\n".getBytes("UTF-8"));
		}
		out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
		out.close();
	}

	private static String read(InputStream in) throws IOException {
		if (in == null) {
			return "";
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try {
			copy(in, bytes);
		} finally {
			in.close();
		}
		return bytes.toString("UTF-8");
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) != -1;) {
			out.write(buf, 0, n);
		}
	}
}
