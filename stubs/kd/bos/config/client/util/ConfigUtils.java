/*
 * Stand-in for the platform's config client: reads the type of the config URL from the
 * configUrl system property, such as zookeeper://HOST:PORT.
 */
package kd.bos.config.client.util;

import kd.bos.config.client.ConfigUrlType;

public class ConfigUtils {

    /**
     * Gives null when configUrl is unset or has another scheme.
     */
    public static ConfigUrlType getConfigUrlTypeEnum() {
        String configUrl = System.getProperty("configUrl");
        if (configUrl != null && configUrl.startsWith("zookeeper://"))
            return ConfigUrlType.zookeeper;
        return null;
    }
}
