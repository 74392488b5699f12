/*
 * Carries a user name and password for a login request. LoginRequestDto.create() hands out a
 * Builder that owns a new instance, and its chained setters write both fields directly, so any
 * field left unset stays null.
 */
package com.fenvanix.pontual.webapi;

public class LoginRequestDto {

    private String usuario;
    private String senha;

    public static Builder create() {
        return new Builder();
    }

    public String getUsuario() {
        return usuario;
    }

    public String getSenha() {
        return senha;
    }

    public static class Builder extends AbstractDtoBuilder<LoginRequestDto> {
        public Builder() {
            super(new LoginRequestDto());
        }

        public Builder usuario(String usuario) {
            dto.usuario = usuario;
            return this;
        }

        public Builder senha(String senha) {
            dto.senha = senha;
            return this;
        }

    }

}
