/*
 * One confirmation of a marker: whether it was confirmed or reported not seen, and when.
 */
package com.zenmedex.library.dto;

import java.util.Date;

public class Confirmation {

	private boolean confirmed;
	private Date created;

	public boolean isConfirmed() {
		return confirmed;
	}

	public Date getCreated() {
		return created;
	}
}
