/*
 * Carries the inputs for one topic request. A constructor sets the session id, content, title and
 * detail, and only the five-argument form also sets name. Header, pack, flags, payload and source
 * come through setters that return the same object for chaining.
 */
package com.zaltatro.android.app.player.comment.topic.model;

public class TopicRequest {
	public String sessionId;
	public String name;
	public String content;
	public String title;
	public String detail;
	public String header;
	public String pack;
	private int flags = 0;
	private Object payload;
	public String tag;
	public String source;
	public Object meta;

	public TopicRequest(String sessionId, String content, String title, String detail) {
		this.sessionId = sessionId;
		this.content = content;
		this.title = title;
		this.detail = detail;
	}
	public TopicRequest(String sessionId, String name, String content, String title, String detail) {
		this.sessionId = sessionId;
		this.name = name;
		this.content = content;
		this.title = title;
		this.detail = detail;
	}

	public TopicRequest setHeader(String header) {
		this.header = header;
		return this;
	}

	public TopicRequest setPack(String pack) {
		this.pack = pack;
		return this;
	}

	public TopicRequest setFlags(int flags) {
		this.flags = flags;
		return this;
	}

	public int getFlags() {
		return flags;
	}

	public TopicRequest setPayload(Object payload) {
		this.payload = payload;
		return this;
	}

	/**
	 * The cast is unchecked, so a mismatched T fails at the caller's assignment, and null comes
	 * back if no payload was set.
	 */
	public <T> T getPayload() {
		return (T) this.payload;
	}

	public String getSource() {
		return source;
	}

	public TopicRequest setSource(String source) {
		this.source = source;
		return this;
	}
}
