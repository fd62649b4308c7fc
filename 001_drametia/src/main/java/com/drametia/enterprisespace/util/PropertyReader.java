/*
 * Loads a properties file from a path and answers lookups, returning an empty string for missing
 * keys or when no file has loaded. loadConfig may be called again to load another file.
 */
package com.drametia.enterprisespace.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * Description of the class 读取 properties 文件
 */
public class PropertyReader {
    /**
     * Stays null until a load reaches the read step.
     */
    private Properties params;

    private boolean loaded = false;

    public PropertyReader(String configFile) {
        loaded = loadConfig(configFile);
    }

    /**
     * A null path or a missing file returns false and changes neither params nor loaded.
     */
    public boolean loadConfig(String configFile) {
        if (configFile == null) {
            return false;
        }

        File cfg = new File(configFile);
        if (!cfg.exists()) {
            return false;
        }
        params = new Properties();
        // A file that can't be read returns false and leaves loaded as it was.
        if (!readConfig(cfg, params)) {
            return false;
        }
        loaded = true;
        return true;
    }

    public String getProperyValue(String fieldName) {
        // Guards against params still being null.
        if (!loaded) {
            return "";
        }

        return params.getProperty(fieldName, "");
    }

    private boolean readConfig(File cfg, Properties params) {
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(cfg);
            try {
                // The inner finally closes the stream even when load throws; an IOException from
                // open, load or close makes the result false.
                params.load(fis);
            } finally {
                if (fis != null) {
                    fis.close();
                }
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
