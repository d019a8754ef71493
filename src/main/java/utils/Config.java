/*
 * A mutable static, so tests can point it at their own folders before settings are read.
 */
package utils;

/**
 * Folder of the settings files: smsgateway.cfg, loglevel.conf and database.cfg.
 */
public class Config {

    public static String configDir = "etc";
}
