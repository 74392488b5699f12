/*
 * Response body with no fields or behavior.
 */
package com.fenvanix.pontual.webapi;

public class GravaMarcacaoResponseDto {

    public GravaMarcacaoResponseDto() {
    }
}
