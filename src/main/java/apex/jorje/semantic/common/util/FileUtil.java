/*
 * Singleton giving paths in an apex-differ folder under the JVM temp directory, which is created
 * on class load if missing. resolve only builds a path; deleteFile removes the file if it exists
 * and does nothing otherwise.
 */
package apex.jorje.semantic.common.util;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

public final class FileUtil {
    private static final FileUtil INSTANCE = new FileUtil();

    private final Path folder;

    private FileUtil() {
        try {
            folder = Files.createDirectories(Path.of(System.getProperty("java.io.tmpdir"), "apex-differ"));
        } catch (IOException e) {
            // An IOException here escapes the class initializer, so the class fails to initialize.
            throw new UncheckedIOException(e);
        }
    }

    public static FileUtil get() {
        return INSTANCE;
    }

    public Path resolve(String name) {
        return folder.resolve(name);
    }

    public void deleteFile(String name) {
        try {
            Files.deleteIfExists(resolve(name));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
