/*
 * Loads a properties file as UTF-8 and copies every key and value into a new HashMap. A missing
 * resource leaves the Properties empty, and an IOException is printed and swallowed, so callers
 * never receive a read exception.
 */
package com.telnovan.pda.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * 读取类路径根下的属性文件，读不到时返回空Map
 */
public class ReadPropertieUtil {

    public static Map<String, String> readPropertieFileAllMap(Class<?> cls, String file) {
        Map<String, String> map = new HashMap<String, String>();
        Properties p = new Properties();
        // The path is resolved by the class loader, not relative to the class's package, so
        // "a.properties" names a file at the classpath root.
        try (InputStream in = cls.getClassLoader().getResourceAsStream(file)) {
            if (in != null) {
                p.load(new InputStreamReader(in, "UTF-8"));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        for (String key : p.stringPropertyNames()) {
            map.put(key, p.getProperty(key));
        }
        return map;
    }
}
