/*
 * Event message carrying an integer event code and optional payloads: a string para, one object,
 * an int type and an object array. Each constructor fills a subset of these and leaves the rest at
 * 0 or null, and the setters can change fields afterwards.
 */
package com.zaltatro.ktv.android.common.event;

/**
 * 消息
 * 
 */
public class EventMessage extends BaseEntity {

	public int event;
	
	public String para;
	
	public Object obj;

	
	public int type;

	public Object[] objs;

	public EventMessage(){

	}

	public EventMessage(int event) {
		this.event = event;
	}

	public EventMessage(int event, Object obj) {
		
		this.event = event;

		this.obj=obj;
	}
	
	public EventMessage(int event, Object[] objs) {
		
		this.event = event;
		
		this.objs = objs;
	}

	public EventMessage(int event, int type) {
		this.event = event;
		this.type = type;
	}
	
	public EventMessage(int event, int type, String para) {
		
		this.type = type;

		this.event = event;
		
		this.para = para;
	}

	public void setType(int type) {
		this.type = type;
	}
	
	public void setEvent(int event) {
		
		this.event = event;
	}

	/**
	 * Returns this so calls can be chained.
	 */
	public EventMessage setObj(Object obj) {
		this.obj = obj;

		return this;
	}

	public void setObjs(Object[] objs) {
		
		this.objs = objs;
	}

	public void putArgs(Object... args) {
	}
	
	
}
