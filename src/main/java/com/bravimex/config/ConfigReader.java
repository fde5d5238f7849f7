package com.bravimex.config;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

/**
 * Reads a device configuration file in the Properties XML format, e.g. "etc/assist_config.xml"
 * under the system root (/system), or from the app's assets when fromAssets is true. A missing
 * file or key, or a value that is not a number, gives the caller's default.
 */
public class ConfigReader {
    private final Properties properties = new Properties();

    public ConfigReader(Context context, String name, boolean fromAssets) {
        try {
            InputStream in = fromAssets ? context.getAssets().open(name)
                    : new FileInputStream(new File(Environment.getRootDirectory(), name));
            try {
                properties.loadFromXML(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            // no configuration: every key takes its default
        }
    }

    public int getInt(String key, int def) {
        try {
            return Integer.parseInt(properties.getProperty(key, String.valueOf(def)).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }
}
