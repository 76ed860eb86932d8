/*
 * Exposes FileUtilsBase.isSymlink as a public static method.
 */
package app.file;

import java.io.File;

public final class FileUtils extends FileUtilsBase {

    public static boolean isSymlink(File file) {
        return FileUtilsBase.isSymlink(file);
    }
}
