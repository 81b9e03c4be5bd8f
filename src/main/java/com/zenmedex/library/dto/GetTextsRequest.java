/*
 * Asks for the app's texts; it adds nothing beyond the session, version and locale fields.
 */
package com.zenmedex.library.dto;

public class GetTextsRequest extends BaseSessionRequest {

}
