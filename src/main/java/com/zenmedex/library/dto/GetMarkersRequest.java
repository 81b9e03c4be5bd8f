/*
 * Common base of the marker queries; the flag asks the server to include each marker's
 * confirmations.
 */
package com.zenmedex.library.dto;

public class GetMarkersRequest extends BaseSessionRequest {

	private boolean withConfirmations;

	public void setWithConfirmations(boolean withConfirmations) {
		this.withConfirmations = withConfirmations;
	}
}
