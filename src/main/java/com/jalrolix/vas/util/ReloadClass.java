/*
 * Adds .jar and .class files to the system class loader's search path at runtime, walking
 * directories recursively and logging each URL it adds. The String overload wraps the path in a
 * File. The File overload filters by name and recurses. addURL calls URLClassLoader's protected
 * addURL through reflection.
 */
package com.jalrolix.vas.util;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;

import org.apache.log4j.Logger;

public class ReloadClass {

    private static final Class[] parameters = new Class[]{URL.class};

    public static void addFile(String s, Logger log) throws IOException {
        File f = new File(s);
        addFile(f, log);
    }

    public static void addFile(File f, Logger log) throws IOException { // call this method to add your file to the classpath
        if (f.isFile()) {
            // A name must be word characters followed by .jar or .class, in any letter case:
            // lib_1.JAR matches, but my-lib.jar and a.b.jar do not.
            if (f.getName().matches("\\w+\\.[jJ][aA][rR]") || f.getName().matches("\\w+\\.[cC][lL][aA][sS][sS]")) {
                addURL(f.toURL(), log);
            }
        } else if (f.isDirectory()) {
            String[] listFile = f.list();
            // File.list returns null on an I/O error, so this check skips the directory instead of
            // throwing. Paths that are neither a file nor a directory are ignored.
            if (listFile != null) {
                for (String filePath : listFile) {
                    addFile(f.getPath() + File.separator + filePath, log);
                }
            }
        }

    }

    public static void addURL(URL u, Logger log) throws IOException {
        // This cast succeeds only when the system loader is a URLClassLoader, as on Java 8 and
        // earlier. It sits outside the try, so a failure here is not turned into an IOException.
        URLClassLoader sysloader = (URLClassLoader) ClassLoader.getSystemClassLoader();
        Class sysclass = URLClassLoader.class;
        try {
            Method method = sysclass.getDeclaredMethod("addURL", parameters);
            method.setAccessible(true);
            method.invoke(sysloader, new Object[]{u});
        } catch (Throwable t) {
            t.printStackTrace();
            throw new IOException("Error, could not add URL to system classloader");
        }
        log.info("Loaded jar: " + u.getFile());
    }
}
