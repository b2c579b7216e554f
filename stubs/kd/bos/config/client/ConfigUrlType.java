/*
 * Stand-in for the platform's config client: the config URL types the factory tells apart.
 */
package kd.bos.config.client;

public enum ConfigUrlType {
    zookeeper
}
