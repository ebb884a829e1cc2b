package helper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/** Copies a file to a path, making the missing folders. */
public class FileCopier {

    public static void copy(File from, String toPath) throws IOException {
        File to = new File(toPath);
        to.getParentFile().mkdirs();
        Files.copy(from.toPath(), to.toPath());
    }
}
