/*
 * Checks that ReloadClass.addFile, given a folder, makes the jars inside it loadable through the
 * system class loader. The test compiles a one-class source at run time and packs the class into a
 * jar in a fresh folder. It then confirms that the class is not yet visible, adds the folder, and
 * loads the class by name.
 */
package com.jalrolix.vas.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.tools.ToolProvider;

import org.apache.log4j.Logger;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ReloadClassTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void jarsOfAFolderLoadThroughTheSystemClassLoader() throws Exception {
        File source = folder.newFile("PluginHello.java");
        Files.write(source.toPath(), Arrays.asList("public class PluginHello {}"));
        // The compiler returns 0 on success, and with no -d option it writes PluginHello.class
        // beside its source in the folder root, where the jar step reads it back.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, source.getPath()));
        File plugins = folder.newFolder("plugins");
        try (JarOutputStream jar = new JarOutputStream(new FileOutputStream(new File(plugins, "plugin.jar")))) {
            // The class has no package, so its entry goes at the jar's root under its bare file
            // name.
            jar.putNextEntry(new JarEntry("PluginHello.class"));
            jar.write(Files.readAllBytes(new File(folder.getRoot(), "PluginHello.class").toPath()));
        }
        // This negative check ensures the final assertion proves that addFile, not the class path,
        // made the class loadable.
        try {
            ClassLoader.getSystemClassLoader().loadClass("PluginHello");
            fail("PluginHello was on the class path before its jar was added");
        } catch (ClassNotFoundException ex) {
        }

        ReloadClass.addFile(plugins, Logger.getLogger(ReloadClassTest.class));
        assertEquals("PluginHello", ClassLoader.getSystemClassLoader().loadClass("PluginHello").getName());
    }
}
