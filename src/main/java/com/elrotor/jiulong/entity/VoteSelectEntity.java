/*
 * Serializable option of a vote: id, name, priority and two int counters, reached only through
 * plain getters and setters.
 */
package com.elrotor.jiulong.entity;

import java.io.Serializable;

/**
 * 投票选项
 */
public class VoteSelectEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String vId;
	private String vName;
	/**
	 * Has a setter but no getter here, so this class only writes it.
	 */
	private String vPriority;
	private int vCount;
	private int vSelect;

	public String getvId() {
		return vId;
	}

	public void setvId(String vId) {
		this.vId = vId;
	}

	public String getvName() {
		return vName;
	}

	public void setvName(String vName) {
		this.vName = vName;
	}

	public void setvPriority(String vPriority) {
		this.vPriority = vPriority;
	}

	public int getvCount() {
		return vCount;
	}

	public void setvCount(int vCount) {
		this.vCount = vCount;
	}

	public int getvSelect() {
		return vSelect;
	}

	public void setvSelect(int vSelect) {
		this.vSelect = vSelect;
	}
}
