package com.qualabex.common.server.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Settings from webstudio.properties. A system property of the same name overrides an entry, so a
 * run or a test can point the program at another DMS without editing the file.
 */
public class WebStudioConfig {
    private static final Properties _settings = load();

    private WebStudioConfig() {
    }

    public static String getGlossaryDmsAddress() {
        return getSetting("glossary.dms.address");
    }

    public static String getSetting(String name) {
        return System.getProperty(name, _settings.getProperty(name));
    }

    private static Properties load() {
        Properties settings = new Properties();
        try (InputStream in = WebStudioConfig.class.getResourceAsStream("/webstudio.properties")) {
            settings.load(in);
        } catch (IOException e) {
            throw new IllegalStateException("webstudio.properties cannot be read", e);
        }
        return settings;
    }
}
