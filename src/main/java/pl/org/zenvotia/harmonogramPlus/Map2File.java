/*
 * Copies the map into a Properties object and stores it to the file, replacing its contents.
 * Returns true on success and false when opening or writing the file throws an IOException.
 */
package pl.org.zenvotia.harmonogramPlus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;
import java.util.Properties;

/**
 * Writes a map of settings to a file as key=value lines (java.util.Properties).
 */
public class Map2File {

    public static boolean save(Map<String, String> map, File file) {
        Properties properties = new Properties();
        properties.putAll(map);
        try (OutputStream out = new FileOutputStream(file)) {
            properties.store(out, null);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
