package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/** Writes a request log file into the app's temporary directory (java.io.tmpdir, the app's cache on a device). */
public class LogWriter {

    public static void writeFile(String text, String fileName) {
        try (FileOutputStream out = new FileOutputStream(new File(System.getProperty("java.io.tmpdir"), fileName))) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
