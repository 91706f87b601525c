/*
 * Whole-file text helpers for config and job-table files, using the platform default charset.
 */
package Misc;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Citanje i upis tekstualnih fajlova.
 */
public class TextFileUtil {

    /**
     * Cita ceo fajl; linije su spojene znakom '\n'.
     */
    public static StringBuffer readFile(String fileName) throws IOException {
        StringBuffer buffer = new StringBuffer();
        BufferedReader br = new BufferedReader(new FileReader(fileName));
        try {
            String line;
            while ((line = br.readLine()) != null) {
                // Every line, including the last, ends in '\n', so callers splitting on '\n' get
                // one element per line.
                buffer.append(line).append('\n');
            }
        } finally {
            br.close();
        }
        return buffer;
    }

    public static void writeStringBufferToFile(String fileName, StringBuffer buffer) throws IOException {
        // FileWriter without append truncates the file, so each call replaces its contents.
        FileWriter fw = new FileWriter(fileName);
        try {
            fw.write(buffer.toString());
        } finally {
            fw.close();
        }
    }
}
