/*
 * Starts with no URLs and only delegates to its parent until jars are added.
 */
package com.jalrolix.vas.util;

import java.net.URL;
import java.net.URLClassLoader;

/**
 * From Java 9 on, the system class loader is no URLClassLoader, so ReloadClass can not add jars
 * to it. Runs that use ReloadClass set this one as the system class loader:
 * -Djava.system.class.loader=com.jalrolix.vas.util.ReloadClassLoader with
 * --add-opens java.base/java.net=ALL-UNNAMED.
 */
public class ReloadClassLoader extends URLClassLoader {

    /**
     * The JVM creates a custom system class loader through a public constructor that takes the
     * parent loader.
     */
    public ReloadClassLoader(ClassLoader parent) {
        super(new URL[0], parent);
    }
}
