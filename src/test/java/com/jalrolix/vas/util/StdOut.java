/*
 * Swaps System.out for a UTF-8 stream over a byte buffer while the code runs, so output from any
 * thread during that time is captured. The old stream is restored even if the code throws, and the
 * text is returned only when the code completes normally.
 */
package com.jalrolix.vas.util;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/**
 * Runs code with System.out captured, for tests that read what a program prints.
 */
public class StdOut {

    public interface Code {

        void run() throws Exception;
    }

    public static String of(Code code) throws Exception {
        PrintStream old = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer, true, "UTF-8"));
        try {
            code.run();
        } finally {
            System.setOut(old);
        }
        // Decodes with the same charset the PrintStream encoded with, so non-ASCII output comes
        // back unchanged.
        return buffer.toString("UTF-8");
    }
}
