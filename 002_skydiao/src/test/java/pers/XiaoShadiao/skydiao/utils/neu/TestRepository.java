/*
 * Copies or zips the regular files under the test resource folder neurepo, and keeps each file's
 * path relative to that root. root() turns the resource URL into a Path, files() lists every
 * regular file below it, and copyTo and zipTo each walk that list to write either a directory tree
 * or one zip entry per file.
 */
package pers.XiaoShadiao.skydiao.utils.neu;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The small NEU repository under the test resources (neurepo/), copied or zipped for a test. */
public final class TestRepository {
    private static List<Path> files(Path root) throws IOException {
        try (var walk = Files.walk(root)) {
            return walk.filter(Files::isRegularFile).toList();
        }
    }

    private static Path root() throws IOException {
        return Path.of(URI.create(TestRepository.class.getResource("/neurepo").toString()));
    }

    public static void copyTo(Path target) throws IOException {
        Path root = root();
        for (Path file : files(root)) {
            // The relative path is resolved as a string so that root and target may come from
            // different file system providers, where resolve(Path) would throw.
            Path to = target.resolve(root.relativize(file).toString());
            Files.createDirectories(to.getParent());
            // Without copy options this fails with FileAlreadyExistsException if the target
            // already holds the file, so each target should start empty.
            Files.copy(file, to);
        }
    }

    public static void zipTo(Path zipFile) throws IOException {
        Path root = root();
        Files.createDirectories(zipFile.getParent());
        try (OutputStream out = Files.newOutputStream(zipFile); ZipOutputStream zip = new ZipOutputStream(out)) {
            for (Path file : files(root)) {
                // Zip entry names need '/' separators, so backslashes from a Windows relativize
                // are swapped, e.g. "a\b.json" becomes "a/b.json".
                zip.putNextEntry(new ZipEntry(root.relativize(file).toString().replace('\\', '/')));
                zip.write(Files.readAllBytes(file));
                zip.closeEntry();
            }
        }
    }
}
