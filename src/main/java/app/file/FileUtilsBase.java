package app.file;

import java.io.File;
import java.nio.file.Files;

class FileUtilsBase {

    /**
     * True when the file itself is a symbolic link (the link is not followed).
     */
    static boolean isSymlink(File file) {
        if (file == null) {
            throw new NullPointerException("File must not be null");
        }
        return Files.isSymbolicLink(file.toPath());
    }
}
