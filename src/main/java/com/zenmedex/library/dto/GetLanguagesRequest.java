/*
 * Asks for the language list; it adds nothing beyond the session, version and locale fields.
 */
package com.zenmedex.library.dto;

public class GetLanguagesRequest extends BaseSessionRequest {

}
