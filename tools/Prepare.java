/*
 * Explodes each archive under target/aar/main into target/aar/exploded, copies the .class entries
 * of its classes.jar and libs jars into target/classes, and adds any non-empty res folder plus its
 * manifest package to an aapt command. Test archives only feed classes into
 * target/aar-test-classes. aapt then writes R sources to target/generated-sources/r and packaged
 * resources to target/resources.ap_. main sets the static target before any helper reads it.
 */
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

/**
 * Build step run by the pom: explodes the AARs that Maven copied to target/aar, puts their classes
 * where javac and surefire read them, and has Debian's aapt make R for the app and the libraries.
 */
public class Prepare {
    static Path target;

    public static void main(String[] args) throws Exception {
        Path base = Paths.get(args[0]);
        target = base.resolve("target");
        List<String> command = new ArrayList<>(Arrays.asList("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(), "-S", base.resolve("src/main/res").toString()));
        List<String> packages = new ArrayList<>();
        for (Path aar : list(target.resolve("aar/main"))) {
            Path dir = explode(aar);
            unpackClasses(dir, target.resolve("classes"));
            Path res = dir.resolve("res");
            // A missing or empty res folder adds neither a -S nor a package.
            if (Files.isDirectory(res) && list(res).size() > 0) {
                command.add("-S");
                command.add(res.toString());
                // Only the first package="..." match counts; with none, the resources still join
                // but no extra R package is named.
                Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(dir.resolve("AndroidManifest.xml")));
                if (m.find()) packages.add(m.group(1));
            }
        }
        for (Path aar : list(target.resolve("aar/test"))) {
            unpackClasses(explode(aar), target.resolve("aar-test-classes"));
        }
        Path r = target.resolve("generated-sources/r");
        Files.createDirectories(r);
        command.addAll(Arrays.asList("-I", "/usr/share/android-framework-res/framework-res.apk", "-J", r.toString(),
                "-F", target.resolve("resources.ap_").toString(), "--extra-packages", String.join(":", packages)));
        Process aapt = new ProcessBuilder(command).inheritIO().start();
        // A nonzero exit fails the build; inheritIO already printed aapt's messages.
        if (aapt.waitFor() != 0) throw new IllegalStateException("aapt failed");
    }

    static List<Path> list(Path dir) throws IOException {
        List<Path> paths = new ArrayList<>();
        if (Files.isDirectory(dir)) {
            try (DirectoryStream<Path> stream = Files.newDirectoryStream(dir)) {
                for (Path p : stream) paths.add(p);
            }
        }
        // Sorting fixes the -S order and makes later jars overwrite same-named classes repeatably.
        Collections.sort(paths);
        return paths;
    }

    static Path explode(Path aar) throws IOException {
        Path dir = target.resolve("aar/exploded").resolve(aar.getFileName().toString());
        unzip(aar, dir, false);
        return dir;
    }

    static void unpackClasses(Path dir, Path into) throws IOException {
        if (Files.exists(dir.resolve("classes.jar"))) unzip(dir.resolve("classes.jar"), into, true);
        for (Path jar : list(dir.resolve("libs"))) unzip(jar, into, true);
    }

    static void unzip(Path zip, Path into, boolean classesOnly) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                // Jars give only classes, while a whole archive keeps manifest and res.
                if (e.isDirectory() || (classesOnly && !e.getName().endsWith(".class"))) continue;
                Path out = into.resolve(e.getName()).normalize();
                Files.createDirectories(out.getParent());
                Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}
