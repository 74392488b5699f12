package com.fenvanix.pontual.agent.ponto.model;

/**
 * Item de configuração: o identificador e o valor em JSON.
 */
public class Configuration {

    private String id;
    private String value;

    /**
     * The id has no setter, so it is set only by the two-argument constructor; with this
     * constructor it stays null.
     */
    public Configuration() {
    }

    public Configuration(String id, String value) {
        this.id = id;
        this.value = value;
    }

    public String getId() {
        return id;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
