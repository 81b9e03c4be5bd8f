/*
 * A request that also carries the caller's session, on top of the version and locale fields.
 */
package com.zenmedex.library.dto;

public class BaseSessionRequest extends BaseRequest {

	private Session session;

	public void setSession(Session session) {
		this.session = session;
	}
}
