/*
 * Serializable vote record that holds the vote's text fields and its list of VoteSelectEntity
 * options. Identity rests on voteId alone, so equals and hashCode agree and votes can serve as
 * keys in hash sets and maps.
 */
package com.elrotor.jiulong.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 投票，按voteId判断相同
 */
public class VoteEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String voteId;
	private String voteName;
	private String voteEd;
	private String voteType;
	private String voteTime;
	private String voteImage;
	private List<VoteSelectEntity> sList;

	public String getVoteId() {
		return voteId;
	}

	public void setVoteId(String voteId) {
		this.voteId = voteId;
	}

	public String getVoteName() {
		return voteName;
	}

	public void setVoteName(String voteName) {
		this.voteName = voteName;
	}

	public String getVoteEd() {
		return voteEd;
	}

	public void setVoteEd(String voteEd) {
		this.voteEd = voteEd;
	}

	public String getVoteType() {
		return voteType;
	}

	public void setVoteType(String voteType) {
		this.voteType = voteType;
	}

	public String getVoteTime() {
		return voteTime;
	}

	public void setVoteTime(String voteTime) {
		this.voteTime = voteTime;
	}

	public String getVoteImage() {
		return voteImage;
	}

	public void setVoteImage(String voteImage) {
		this.voteImage = voteImage;
	}

	public List<VoteSelectEntity> getsList() {
		return sList;
	}

	public void setsList(List<VoteSelectEntity> sList) {
		this.sList = sList;
	}

	/**
	 * String.valueOf turns a null voteId into "null". Two votes with null ids therefore compare
	 * equal, and both also equal a vote whose id is the literal text "null".
	 */
	@Override
	public boolean equals(Object o) {
		return o instanceof VoteEntity && String.valueOf(voteId).equals(String.valueOf(((VoteEntity) o).voteId));
	}

	/**
	 * Hashes the same String.valueOf form that equals compares, so equal votes always land in the
	 * same bucket.
	 */
	@Override
	public int hashCode() {
		return String.valueOf(voteId).hashCode();
	}
}
