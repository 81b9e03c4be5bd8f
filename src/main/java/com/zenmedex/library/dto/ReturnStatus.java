package com.zenmedex.library.dto;

public class ReturnStatus {

	/** 0 success, 1 unknown error, 2 invalid version, 6 invalid session, 7 user blocked. */
	private int statusCode;

	public int getStatusCode() {
		return statusCode;
	}

	@Override
	public String toString() {
		return "ReturnStatus [statusCode=" + statusCode + "]";
	}
}
