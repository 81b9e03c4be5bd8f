/*
 * Ping with only the session, version and locale fields; it sends nothing else.
 */
package com.zenmedex.library.dto;

public class PingRequest extends BaseSessionRequest {

}
