/*
 * Reply to a ping; the inherited return status is its whole content.
 */
package com.zenmedex.library.dto;

public class PingResponse extends BaseResponse {

}
