/*
 * A marker as exchanged with the server: position, type, subtype, comment, status and creation
 * date, plus its list of confirmations. The two transient counters hold the confirmed and not-seen
 * tallies and change only when updateConfirmationCount recounts them from that list.
 */
package com.zenmedex.library.dto;

import java.util.Date;
import java.util.List;

public class MyMarker {

	private Integer id;
	private P coord;
	private MarkerType type;
	/** 1 accident, 2 road work, 3 traffic jam; 0 for markers that are not traffic events. */
	private int subtype;
	private String comment;
	private int statusId;
	private Date created;
	private List<Confirmation> confirmations;
	/** Derived from confirmations by updateConfirmationCount, never sent. */
	private transient int confirmed;
	private transient int notSeen;

	public Integer getId() {
		return id;
	}

	public P getCoord() {
		return coord;
	}

	public void setCoord(P coord) {
		this.coord = coord;
	}

	public MarkerType getType() {
		return type;
	}

	public void setType(MarkerType type) {
		this.type = type;
	}

	public int getSubtype() {
		return subtype;
	}

	public void setSubtype(int subtype) {
		this.subtype = subtype;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public void setStatusId(int statusId) {
		this.statusId = statusId;
	}

	public Date getCreated() {
		return created;
	}

	public List<Confirmation> getConfirmations() {
		return confirmations;
	}

	public int getConfirmed() {
		return confirmed;
	}

	public int getNotSeen() {
		return notSeen;
	}

	/**
	 * Recounts from scratch on each call; for example three confirmations, two true and one false,
	 * give confirmed 2 and notSeen 1.
	 */
	public void updateConfirmationCount() {
		confirmed = 0;
		notSeen = 0;
		// A null list leaves both counts at zero rather than failing.
		if (confirmations != null) {
			for (Confirmation confirmation : confirmations) {
				if (confirmation.isConfirmed()) {
					confirmed++;
				} else {
					notSeen++;
				}
			}
		}
	}
}
