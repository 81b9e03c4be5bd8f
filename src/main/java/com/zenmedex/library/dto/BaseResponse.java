/*
 * Common part of every reply: the status object returned with it.
 */
package com.zenmedex.library.dto;

public class BaseResponse {

	private ReturnStatus returnStatus;

	public ReturnStatus getReturnStatus() {
		return returnStatus;
	}
}
