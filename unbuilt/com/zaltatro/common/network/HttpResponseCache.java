/*
 * Keeps HTTP responses in a disk cache, keyed by the string md5Key derives from the request URL
 * and its parameters. Each entry has two slots. Slot 0 holds the text metadata CacheEntry writes
 * and parses: URL, method, status code, time received, status message, then a count and that many
 * "name: value" header lines. Slot 1 holds the raw body. lookup returns a hit only when the stored
 * method and URL equal the request's, and remembers it as lastEntry.
 */
package com.zaltatro.common.network;

import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.message.BasicHeader;

import com.zaltatro.common.network.cache.DiskLruCache;
import com.zaltatro.common.network.request.SignedRequest;
import com.zaltatro.common.network.util.NetworkConfig;
import com.zaltatro.common.network.util.ResponseHeaders;

public final class HttpResponseCache {

	/**
	 * Package-private and not initialised here, so it must be assigned before lookup,
	 * writeResponse, writeHeaders or evict is called.
	 */
	DiskLruCache diskCache;
	/**
	 * Only a hit overwrites it, so after a miss it still holds the previous hit.
	 */
	private CacheEntry lastEntry;

	CacheEntry lookup(context request) {

		String key = cacheKey(request);

		DiskLruCache.Snapshot snapshot;
		CacheEntry entry;
		try {
			snapshot = diskCache.get(key);
			if (snapshot == null) {
				return null;
			}
		} catch (IOException e) {
			return null;
		}

		try {
			entry = new CacheEntry(snapshot.getSource(0));
			// GET and POST to the same URL with the same parameters share a key. This check
			// returns a hit only for the method and URL that were stored.
			if (TextUtils.equals(entry.method, request.getMethod())
					&& TextUtils.equals(entry.url, request.getUrl())) {

				// 关闭响应体时一并关闭缓存快照
				b.n body = new b.f_2(snapshot.getSource(1)) {
					@Override
					public void close() throws IOException {
						snapshot.close();
						super.close();
					}
				};
				entry.readBody(b.g_2.a(body));
				body.close();
				this.lastEntry = entry;
				return entry;
			}
		} catch (IOException | NumberFormatException e) {
			NetworkConfig.closeQuietly(snapshot);
			return null;
		}
		NetworkConfig.closeQuietly(snapshot);
		return null;
	}

	public CacheEntry getLastEntry() {
		return lastEntry;
	}

	private String cacheKey(context request) {

		StringBuilder sb = new StringBuilder();
		if (request.isSigned()) {
			sb.append(((SignedRequest) request.getRequestObject()).getUrl());
		} else {
			sb.append(request.getUrl());
		}
		sb.append(request.getParams());
		"POST".equalsIgnoreCase(request.getMethod());
		return md5Key(sb.toString());
	}

	void writeResponse(context request, byte[] body, HttpResponse response) {
		String url = request.getUrl();
		String method = request.getMethod();
		// Only GET and POST responses are stored. Any other method removes the entry under the
		// same key, and errors from that are ignored.
		if (!method.equalsIgnoreCase("GET") && !method.equalsIgnoreCase("POST")) {
			try {
				evict(request);
			} catch (Exception e) {
				/* ignore */}
			return;
		}
		CacheEntry entry = new CacheEntry(url, method, response);
		DiskLruCache.Editor editor = null;
		try {
			editor = diskCache.edit(cacheKey(request));
			if (editor == null) {
				return;
			}

			entry.writeMetadata(editor);
			entry.writeBody(editor, body);
			// Committed only after both slots are written. An IOException from either write aborts
			// the edit.
			editor.commit();
		} catch (IOException e) {
			abortEditor(editor);
		}
	}

	void evict(context request) throws IOException {
		diskCache.remove(cacheKey(request));
	}

	private String md5Key(String key) {
		return b.d_2.a(key).b().c();
	}

	public static final class CacheEntry {
		final String url;
		final String method;
		final int statusCode;
		final long receivedMillis;
		final String statusMessage;
		final Header[] headers;
		byte[] body;

		/**
		 * Reads the fields in the order writeMetadata writes them, and closes the stream even when
		 * parsing fails.
		 */
		CacheEntry(b.n in) throws IOException {
			try {
				b.c_2 source = b.g_2.a(in);
				this.url = source.h();
				this.method = source.h();
				this.statusCode = Integer.parseInt(source.h());
				this.receivedMillis = Long.parseLong(source.h());
				this.statusMessage = source.h();

				int headerCount = readInt(source);
				List<Header> varyHeaderList = new ArrayList<Header>(headerCount);
				String line;
				int colonIndex;
				for (int i = 0; i < headerCount; i++) {
					line = source.h();
					// The name ends at the first colon after the first character, and the value
					// keeps the space that follows it. "Content-Type: text/html" gives the name
					// "Content-Type" and the value " text/html".
					colonIndex = line.indexOf(":", 1);
					if (colonIndex != -1) {
						varyHeaderList.add(new BasicHeader(line.substring(0, colonIndex),
								line.substring(++colonIndex)));
					} else if (line.startsWith(":")) {
						varyHeaderList.add(new BasicHeader("", line.substring(1)));
					} else {
						varyHeaderList.add(new BasicHeader("", line));
					}
				}
				headers = varyHeaderList.toArray(new Header[headerCount]);
			} finally {
				in.close();
			}
		}

		/**
		 * Stamps receivedMillis with the current time. The body is left unset.
		 */
		CacheEntry(String url, String method, HttpResponse response) {
			this.url = url;
			this.method = method;
			this.statusCode = response.getStatusLine().getStatusCode();
			this.receivedMillis = System.currentTimeMillis();
			this.statusMessage = response.getStatusLine().getReasonPhrase();
			this.headers = response.getAllHeaders();
		}

		public Header[] getHeaders() {
			return headers;
		}

		public void readBody(b.c_2 source) throws IOException {
			body = source.i();
		}

		public long getReceivedMillis() {
			return receivedMillis;
		}

		public byte[] getBody() {
			return body;
		}

		/**
		 * The field order here must stay in step with the reading constructor.
		 */
		public void writeMetadata(DiskLruCache.Editor editor) throws IOException {
			b.b_2 sink = b.g_2.a(editor.newSink(0));
			sink.b(url).d('\n');
			sink.b(method).d('\n');
			sink.b(String.valueOf(statusCode)).d('\n');
			sink.b(String.valueOf(receivedMillis)).d('\n');
			sink.b(statusMessage).d('\n');

			sink.h(headers.length).d('\n');
			for (Header header : headers) {
				sink.b(header.getName()).b(": ").b(header.getValue()).d('\n');
			}
			sink.close();
		}

		public void writeBody(DiskLruCache.Editor editor, byte[] body) throws IOException {
			b.b_2 sink = b.g_2.a(editor.newSink(1));
			sink.c(body);
			sink.close();
		}
	}

	/**
	 * Writes only slot 0 with fresh metadata.
	 */
	void writeHeaders(context request, HttpResponse response) {
		CacheEntry entry = new CacheEntry(request.getUrl(), request.getMethod(), response);
		DiskLruCache.Editor editor = null;
		try {
			editor = diskCache.edit(cacheKey(request));
			if (editor != null) {
				entry.writeMetadata(editor);
				editor.commit();
			}
		} catch (IOException e) {
			abortEditor(editor);
		}
	}

	/**
	 * Accepts only values from 0 to Integer.MAX_VALUE with nothing left on the line: "3" gives 3,
	 * while "-1" or "3x" throw IOException. Parse errors are rethrown as IOException too.
	 */
	static int readInt(b.c_2 source) throws IOException {
		try {
			long result = source.e();
			String line = source.h();
			if (result < 0 || result > Integer.MAX_VALUE || !line.isEmpty()) {
				throw new IOException("expected an int but was \"" + result + line + '"');
			}
			return (int) result;
		} catch (NumberFormatException e) {
			throw new IOException(e.getMessage());
		}
	}

	private void abortEditor(DiskLruCache.Editor editor) {
		if (editor != null) {
			try {
				editor.abort();
			} catch (IOException ignored) {
				/* ignored */}
		}
	}

	/**
	 * Requires a header that ResponseHeaders.findCacheHeader recognises and a status of exactly
	 * 200.
	 */
	public static boolean isCacheable(HttpResponse response) {

		if (ResponseHeaders.findCacheHeader(response.getAllHeaders()) == null)
			return false;
		return response.getStatusLine().getStatusCode() == HttpStatus.SC_OK;
	}
}
