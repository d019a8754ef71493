// Stand-in for the maker's settings reader, which cannot be had. Files are read as plain text:
// the lines in file order, and key=value lines by key (the first one of a key counts).
package com.jalrolix.utility;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;

public class PropertiesUtils {

    private String[] lines = new String[0];
    private HashMap<String, String> values = new HashMap<String, String>();

    public void loadPropertiesEpt(String file) throws IOException {
        List<String> list = Files.readAllLines(new File(file).toPath(), StandardCharsets.UTF_8);
        lines = list.toArray(new String[list.size()]);
        values.clear();
        for (String line : lines) {
            int equal = line.indexOf('=');
            if (equal > 0 && !values.containsKey(line.substring(0, equal).trim())) {
                values.put(line.substring(0, equal).trim(), line.substring(equal + 1).trim());
            }
        }
    }

    /**
     * The only caller passes false; the file is read as plain text.
     */
    public void loadProperties(String file, boolean flag) throws IOException {
        loadPropertiesEpt(file);
    }

    public String[] getProperties() {
        return lines;
    }

    public String getProperty(String key) {
        return values.get(key);
    }

    public String getProperty(String key, String defaultValue) {
        String value = values.get(key);
        return value == null ? defaultValue : value;
    }
}
