package com.ralrotro.util.preference;

import com.ralrotro.util.TSRuntimeException;
import com.ralrotro.util.option.TSOptionData;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * The preferences of a canvas. An option that is not set has the default
 * that the description file of its tailor gives.
 */
public class TSPreferenceData extends TSOptionData {

    /**
     * Description files already read, by resource path; read once per run.
     */
    private static final Map<String, Properties> descriptions = new HashMap<>();

    private final Map<String, Object> defaults = new HashMap<>();
    private final Set<String> loadedPaths = new HashSet<>();

    public TSPreferenceData() {
    }

    /**
     * Returns the value set for the option, or else its default.
     */
    public Object getValue(Object key, String name) {
        Object value = super.getValue(key, name);
        return value != null ? value : defaults.get(name);
    }

    /**
     * Adds the defaults of the description file at the given classpath
     * resource path. Values already set are kept.
     */
    void loadDefaults(String path) {
        if (loadedPaths.add(path)) {
            for (Map.Entry<Object, Object> e : description(path).entrySet()) {
                defaults.put((String) e.getKey(), e.getValue());
            }
        }
    }

    /**
     * Reads a description file: a properties file in XML form whose entries
     * name the options and give their defaults.
     */
    private static Properties description(String path) {
        synchronized (descriptions) {
            Properties p = descriptions.get(path);
            if (p == null) {
                p = new Properties();
                try (InputStream in = TSPreferenceData.class.getResourceAsStream(path)) {
                    if (in == null) {
                        throw new TSRuntimeException("Missing preference description " + path);
                    }
                    p.loadFromXML(in);
                } catch (IOException e) {
                    throw new TSRuntimeException("Unreadable preference description " + path + ": " + e.getMessage());
                }
                descriptions.put(path, p);
            }
            return p;
        }
    }
}
