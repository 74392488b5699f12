/*
 * Typed handle to one configuration entry: it pairs a string id with a value class and a default,
 * and it delegates reads and writes to the ConfigurationSevice singleton, either globally or
 * scoped to one RelogioDto.
 */
package com.fenvanix.pontual.agent.ponto;

import com.fenvanix.pontual.webapi.RelogioDto;

public class ConfigurationKey<T> {

    private final String id;
    private final Class<T> type;
    private final T defaultValue;

    public ConfigurationKey(String id, Class<T> type) {
        this(id, type, null);
    }

    public ConfigurationKey(String id, Class<T> type, T defaultValue) {
        this.id = id;
        this.type = type;
        this.defaultValue = defaultValue;
    }

    /**
     * For a scoped read, the default is returned when no scoped entry exists; the unscoped value
     * under the same id is not used as a fallback.
     */
    public T get(RelogioDto relogio) {
        return ConfigurationSevice.getInstance().get(getRelogioId(relogio), type, defaultValue);
    }

    public T get() {
        return ConfigurationSevice.getInstance().get(id, type, defaultValue);
    }

    public void set(T value) {
        ConfigurationSevice.getInstance().set(id, value);
    }

    public void set(RelogioDto relogio, T value) {
        ConfigurationSevice.getInstance().set(getRelogioId(relogio), value);
    }

    /**
     * The scoped id is the key id followed by three relogio fields, for example "updating:1:2:3"
     * for database 1, entity 2 and relogio 3.
     */
    private String getRelogioId(RelogioDto relogio) {
        return id + ":" + relogio.getIdDatabase() + ":" + relogio.getIdEntidade() + ":" + relogio.getIdRelogio();
    }

    public String getId() {
        return id;
    }

    public T getDefaultValue() {
        return defaultValue;
    }

    public Class<T> getType() {
        return type;
    }
}
