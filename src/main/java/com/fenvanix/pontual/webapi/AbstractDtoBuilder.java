/*
 * Base for one-shot builders: subclasses fill the held dto, and build hands it out once.
 */
package com.fenvanix.pontual.webapi;

public abstract class AbstractDtoBuilder<T> {

    protected T dto;

    public AbstractDtoBuilder(T dto) {
        if (dto == null) {
            throw new IllegalStateException("dto é requerido");
        }

        this.dto = dto;
    }

    public T build() {
        if (dto == null) {
            throw new IllegalStateException("O dto já foi contruido");
        }

        // Clearing dto in finally makes a second build throw.
        try {
            return dto;
        } finally {
            dto = null;
        }
    }
}
