/*
 * Singleton cache of configuration entries stored as JSON strings. initialize loads every
 * repository row into a ConcurrentHashMap; get parses a stored value with Gson and falls back to
 * the default; set serializes a value, updates the cache and writes it through to
 * ConfigurationRepository. configMap stays null until initialize runs, so get and set need it
 * first.
 */
package com.fenvanix.pontual.agent.ponto;

import com.fenvanix.pontual.agent.ponto.model.Configuration;
import com.fenvanix.pontual.agent.ponto.repository.ConfigurationRepository;
import com.fenvanix.pontual.agent.ponto.repository.PontualDatabaseException;
import com.google.gson.Gson;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConfigurationSevice {

    private static final Logger LOGGER = LoggerFactory.getLogger(ConfigurationSevice.class);

    private static final ConfigurationSevice INSTANCE = new ConfigurationSevice();

    private Map<String, Configuration> configMap;
    private final ConfigurationRepository configurationRepository;
    private final Gson gson;

    private ConfigurationSevice() {
        this(new ConfigurationRepository(), new Gson());
    }

    /**
     * Package-private, so another repository and Gson can be supplied from within the package.
     */
    ConfigurationSevice(ConfigurationRepository repository, Gson gson) {
        this.gson = gson;
        this.configurationRepository = repository;
    }

    public static ConfigurationSevice getInstance() {
        return INSTANCE;
    }

    public void initialize() {
        try {
            LOGGER.info("Iniciando gerenciador de configurações");
            // The map is created before getAll, so a database failure leaves an empty map and
            // every get returns its default. Each call replaces the map, which drops entries that
            // exist only in memory.
            configMap = new ConcurrentHashMap<>();
            configMap.putAll(configurationRepository.getAll());
        } catch (PontualDatabaseException e) {
            LOGGER.error("Falha ao carregar configurações do banco de dados", e);
        }
    }

    public <T> T get(String id, Class<T> type, T defaultValue) {
        Configuration configuration = configMap.get(id);
        if (configuration != null) {
            // The JSON is parsed on every read, so callers get a new object and changing it does
            // not change the cache.
            return gson.fromJson(configuration.getValue(), type);
        }
        return defaultValue;
    }

    public <T> void set(String id, T value) {
        try {
            String jsonValue = gson.toJson(value);
            Configuration configuration = configMap.get(id);
            if (configuration == null) {
                configuration = new Configuration(id, jsonValue);
            } else {
                configuration.setValue(jsonValue);
            }
            configMap.put(id, configuration);
            // The cache is updated before the database write; if put fails, the error is only
            // logged and the in-memory value differs from the stored one.
            configurationRepository.put(configuration);
        } catch (PontualDatabaseException ex) {
            LOGGER.error("Falha ao salvar configuração", ex);
        }
    }

}
