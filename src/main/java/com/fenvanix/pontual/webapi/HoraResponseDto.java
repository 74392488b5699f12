/*
 * Response body holding horaUtcServidor, a Long with no setter here.
 */
package com.fenvanix.pontual.webapi;

public class HoraResponseDto {

    private Long horaUtcServidor;

    public HoraResponseDto() {
    }

    public Long getHoraUtcServidor() {
        return horaUtcServidor;
    }
}
