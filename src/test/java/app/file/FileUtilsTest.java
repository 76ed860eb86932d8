/*
 * Creates a real symbolic link in a JUnit temporary folder and checks that FileUtils.isSymlink is
 * true for the link and false for the regular file it points to. The test therefore needs a file
 * system that supports symbolic links.
 */
package app.file;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileUtilsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void tellsSymlinksFromFiles() throws Exception {
        File target = tmp.newFile("target");
        File link = new File(tmp.getRoot(), "link");
        Files.createSymbolicLink(link.toPath(), target.toPath());
        assertTrue(FileUtils.isSymlink(link));
        assertFalse(FileUtils.isSymlink(target));
    }
}
