package com.dratavia.kidreading.basic.config;

import com.dratavia.kidreading.basic.bean.ConfigModel;

/**
 * Holds the last config fetched from the server; null until one is stored.
 */
public class ConfigManager {

    private static final ConfigManager instance = new ConfigManager();

    private volatile ConfigModel config;

    public static ConfigManager getInstance() {
        return instance;
    }

    public ConfigModel getConfig() {
        return config;
    }

    public void setConfig(ConfigModel config) {
        this.config = config;
    }
}
