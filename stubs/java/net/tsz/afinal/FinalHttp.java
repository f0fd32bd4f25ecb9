// Stand-in for the afinal library's FinalHttp: GET, POST and file downloads over HttpURLConnection on a background thread, results on the main thread.
package net.tsz.afinal;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;
import android.os.Handler;
import android.os.Looper;

public class FinalHttp {
	private static final ExecutorService POOL = Executors.newCachedThreadPool();
	private final Handler handler = new Handler(Looper.getMainLooper());

	/** The params go into the query string. */
	public <T> void get(String url, AjaxParams params, AjaxCallBack<T> callBack) {
		String query = params == null ? "" : params.toString();
		if (query.length() > 0)
			url += (url.contains("?") ? "&" : "?") + query;
		send(url, null, null, false, callBack);
	}

	public <T> void post(String url, AjaxParams params, AjaxCallBack<T> callBack) {
		send(url, params == null ? new AjaxParams() : params, null, false, callBack);
	}

	public void download(String url, String target, AjaxCallBack<File> callBack) {
		download(url, target, false, callBack);
	}

	/** isResume: an existing part of the file is kept and the rest asked for with a Range header. */
	public void download(String url, String target, boolean isResume, AjaxCallBack<File> callBack) {
		send(url, null, new File(target), isResume, callBack);
	}

	@SuppressWarnings("unchecked")
	private <T> void send(final String url, final AjaxParams postParams, final File target, final boolean resume,
			final AjaxCallBack<T> cb) {
		handler.post(cb::onStart);
		POOL.execute(() -> {
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(15000);
				conn.setReadTimeout(30000);
				long have = target != null && resume && target.exists() ? target.length() : 0;
				if (have > 0)
					conn.setRequestProperty("Range", "bytes=" + have + "-");
				if (postParams != null) {
					conn.setRequestMethod("POST");
					postParams.writeTo(conn);
				}
				final int code = conn.getResponseCode();
				if (target != null && have > 0 && code == 416) {
					// the file was already complete
					handler.post(() -> cb.onSuccess((T) target));
					return;
				}
				if (code >= 300) {
					final String msg = code + " " + conn.getResponseMessage();
					handler.post(() -> cb.onFailure(new IOException(msg), code, msg));
					return;
				}
				try (InputStream in = conn.getInputStream()) {
					final Object result;
					if (target == null) {
						result = new String(in.readAllBytes(), StandardCharsets.UTF_8);
					} else {
						if (target.getParentFile() != null)
							target.getParentFile().mkdirs();
						try (OutputStream out = new FileOutputStream(target, code == 206)) {
							in.transferTo(out);
						}
						result = target;
					}
					final long length = target == null ? ((String) result).length() : target.length();
					handler.post(() -> {
						// onLoading comes once, after the whole body is read, with count and
						// current both the total; afinal reports progress while the transfer runs.
						cb.onLoading(length, length);
						cb.onSuccess((T) result);
					});
				}
			} catch (final Exception e) {
				handler.post(() -> cb.onFailure(e, 0, String.valueOf(e)));
			}
		});
	}
}
