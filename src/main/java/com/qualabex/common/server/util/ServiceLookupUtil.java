package com.qualabex.common.server.util;

/**
 * Joins a service file name with the DMS folder that the settings name for its part.
 */
public class ServiceLookupUtil {
    private ServiceLookupUtil() {
    }

    public static String getGlossaryServicePath(String serviceName) {
        return WebStudioConfig.getSetting("glossary.services.folder") + "/" + serviceName;
    }

    public static String getDiagramServicePath(String serviceName) {
        return WebStudioConfig.getSetting("diagram.services.folder") + "/" + serviceName;
    }
}
