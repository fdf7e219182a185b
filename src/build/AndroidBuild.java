/*
 * Build step run by Maven (exec-maven-plugin) before compilation, JDK only.
 * Maven puts no AAR on a class path, so this unpacks the AARs that the dependency plugin copied,
 * puts their classes.jar and libs/*.jar into the class output folders (main AARs into
 * target/classes, test-only AARs into target/test-classes), and runs Debian's aapt over the app's
 * res, the libraries' res and the assets. aapt writes R.java for the app and for every library
 * package whose R the library bytecode or the app's sources use, and the resource APK that
 * Robolectric reads through test_config.properties.
 */
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class AndroidBuild {
    /**
     * Finds R inner-class names in a class file's constant pool. For example,
     * "com/example/lib/R$string" gives group 1 "com/example/lib", which extractClasses turns into
     * "com.example.lib". Only all-lowercase inner names after the "$" match.
     */
    private static final Pattern R_REFERENCE = Pattern.compile("([A-Za-z0-9_$]+(?:/[A-Za-z0-9_$]+)*)/R\\$[a-z]+");
    /**
     * Takes the first package="..." attribute of a text manifest, allowing spaces around the '='.
     * Group 1 is the package name.
     */
    private static final Pattern MANIFEST_PACKAGE = Pattern.compile("package\\s*=\\s*\"([^\"]+)\"");

    /**
     * Keyed by the argument name without its first two characters: "--gen=target/gen" is stored as
     * key "gen" with value "target/gen".
     */
    private final Map<String, String> options = new HashMap<>();
    /**
     * Filled by extractClasses while unpackAll runs and read by run afterwards, so unpacking must
     * finish before the package loop. The TreeSet keeps names sorted and drops duplicates.
     */
    private final Set<String> referencedRPackages = new TreeSet<>();

    public static void main(String[] args) throws Exception {
        AndroidBuild build = new AndroidBuild();
        // Each argument is split at its first '='. If an argument has no '=', indexOf returns -1,
        // substring throws StringIndexOutOfBoundsException, and the build stops. If a key is
        // repeated, the last value wins.
        for (String arg : args) {
            int equals = arg.indexOf('=');
            build.options.put(arg.substring(2, equals), arg.substring(equals + 1));
        }
        build.run();
    }

    /**
     * If a key was never passed, options.get returns null and Paths.get throws
     * NullPointerException.
     */
    private Path path(String key) {
        return Paths.get(options.get(key));
    }

    private void run() throws Exception {
        Path unpackTo = path("unpack-to");
        // Clears earlier unpack output so a dependency that was removed leaves no stale res or
        // manifest behind. The class output folders are not cleared here.
        deleteTree(unpackTo);
        Map<String, Path> mainAars = listAars(path("main-aars"));
        Map<String, Path> testAars = listAars(path("test-aars"));
        // An AAR whose base name is in both lists is unpacked only once, as a main AAR, into the
        // main class folder.
        testAars.keySet().removeAll(mainAars.keySet());

        // Only the unpack folders of the main AARs are kept for the res and manifest scan. Test
        // AARs add classes only.
        Map<String, Path> mainUnpacked = unpackAll(mainAars, unpackTo.resolve("main"), path("classes"));
        unpackAll(testAars, unpackTo.resolve("test"), path("test-classes"));

        List<String> resDirs = new ArrayList<>();
        Set<String> extraPackages = new TreeSet<>();
        // Gives the packages that the app's own sources name as R, so a library's R is generated
        // even when its bytecode never refers to it.
        Set<String> appRPackages = appSourceRPackages();
        for (Path aar : mainUnpacked.values()) {
            Path res = aar.resolve("res");
            // Empty res folders are not passed to aapt as -S.
            if (Files.isDirectory(res) && !isEmpty(res)) {
                resDirs.add(res.toString());
            }
            String pkg = manifestPackage(aar.resolve("AndroidManifest.xml"));
            // A library package goes into --extra-packages only when something refers to its R.
            // Libraries without a manifest package are skipped.
            if (pkg != null && (referencedRPackages.contains(pkg) || appRPackages.contains(pkg))) {
                extraPackages.add(pkg);
            }
        }
        runAapt(resDirs, extraPackages);
    }

    /**
     * Maps each AAR's file name without ".aar" to its path, for example "foo-1.0.aar" to
     * "foo-1.0". The TreeMap sorts by name, so the unpack order and the -S order are the same on
     * every run. A missing folder gives an empty map.
     */
    private Map<String, Path> listAars(Path dir) throws IOException {
        Map<String, Path> aars = new TreeMap<>();
        if (Files.isDirectory(dir)) {
            try (Stream<Path> files = Files.list(dir)) {
                for (Path file : files.filter(f -> f.toString().endsWith(".aar")).collect(Collectors.toList())) {
                    String name = file.getFileName().toString();
                    aars.put(name.substring(0, name.length() - 4), file);
                }
            }
        }
        return aars;
    }

    /**
     * Unzips each AAR into into/<name>, then copies classes.jar first and the libs jars after it,
     * sorted, into classesDir. A later jar overwrites a same-named entry from an earlier one.
     * Returns each name mapped to its unpack folder.
     */
    private Map<String, Path> unpackAll(Map<String, Path> aars, Path into, Path classesDir) throws IOException {
        Map<String, Path> unpacked = new TreeMap<>();
        for (Map.Entry<String, Path> aar : aars.entrySet()) {
            Path target = into.resolve(aar.getKey());
            unzip(aar.getValue(), target);
            List<Path> jars = new ArrayList<>();
            if (Files.exists(target.resolve("classes.jar"))) {
                jars.add(target.resolve("classes.jar"));
            }
            Path libs = target.resolve("libs");
            if (Files.isDirectory(libs)) {
                try (Stream<Path> files = Files.list(libs)) {
                    files.filter(f -> f.toString().endsWith(".jar")).sorted().forEach(jars::add);
                }
            }
            for (Path jar : jars) {
                extractClasses(jar, classesDir);
            }
            unpacked.put(aar.getKey(), target);
        }
        return unpacked;
    }

    private void unzip(Path zip, Path target) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                // Entries that resolve outside target after normalize are skipped, so a name like
                // "../x" writes nothing.
                Path out = target.resolve(entry.getName()).normalize();
                if (!out.startsWith(target)) {
                    continue;
                }
                if (entry.isDirectory()) {
                    Files.createDirectories(out);
                } else {
                    // Parent folders are created for every file, because a zip may list a file
                    // without an entry for its folder.
                    Files.createDirectories(out.getParent());
                    // Files.copy reads only up to the end of the current entry. REPLACE_EXISTING
                    // lets a later entry with the same name overwrite the earlier one.
                    Files.copy(in, out, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    /**
     * Copies a jar's entries into classesDir and, on the way, records every R package named inside
     * its class files.
     */
    private void extractClasses(Path jar, Path classesDir) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(jar))) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                String name = entry.getName();
                // Directories and META-INF content are skipped, except META-INF/services, so
                // service registrations reach the class path while jar manifests and signature
                // files do not.
                if (entry.isDirectory() || (name.startsWith("META-INF/") && !name.startsWith("META-INF/services/"))) {
                    continue;
                }
                // The bytes are read before the path check, so a class that is not written is
                // still scanned for R references.
                byte[] bytes = in.readAllBytes();
                if (name.endsWith(".class")) {
                    // ISO-8859-1 maps each byte to exactly one char, so the regex can run over
                    // binary class data without decoding errors.
                    Matcher matcher = R_REFERENCE.matcher(new String(bytes, StandardCharsets.ISO_8859_1));
                    while (matcher.find()) {
                        referencedRPackages.add(matcher.group(1).replace('/', '.'));
                    }
                }
                Path out = classesDir.resolve(name).normalize();
                if (!out.startsWith(classesDir)) {
                    continue;
                }
                Files.createDirectories(out.getParent());
                // Files.write truncates an existing file, so a class already present from an
                // earlier jar is replaced.
                Files.write(out, bytes);
            }
        }
    }

    /**
     * Walks the sources folder and collects each dotted name that starts with a lowercase letter
     * and is followed by ".R" and a word boundary. For example, "import com.example.lib.R;" and
     * "com.example.lib.R.string.x" both give "com.example.lib". "Rx" does not match. If the
     * sources folder is missing, Files.walk throws NoSuchFileException.
     */
    private Set<String> appSourceRPackages() throws IOException {
        Set<String> packages = new TreeSet<>();
        Path sources = path("sources");
        Pattern rImport = Pattern.compile("([a-z][A-Za-z0-9_]*(?:\\.[A-Za-z0-9_]+)+)\\.R\\b");
        try (Stream<Path> files = Files.walk(sources)) {
            for (Path file : files.filter(f -> f.toString().endsWith(".java")).collect(Collectors.toList())) {
                Matcher matcher = rImport.matcher(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
                while (matcher.find()) {
                    packages.add(matcher.group(1));
                }
            }
        }
        return packages;
    }

    /**
     * Returns null when the manifest is absent or has no package attribute.
     */
    private String manifestPackage(Path manifest) throws IOException {
        if (!Files.exists(manifest)) {
            return null;
        }
        Matcher matcher = MANIFEST_PACKAGE.matcher(new String(Files.readAllBytes(manifest), StandardCharsets.UTF_8));
        return matcher.find() ? matcher.group(1) : null;
    }

    /**
     * Builds the aapt command from the options and runs it. The first -S is the app's res, and the
     * library res folders follow in unpack name order.
     */
    private void runAapt(List<String> libraryResDirs, Set<String> extraPackages) throws Exception {
        Path gen = path("gen");
        // gen is emptied first, so R files of packages that were dropped from --extra-packages do
        // not stay and get compiled.
        deleteTree(gen);
        Files.createDirectories(gen);
        Path apk = path("apk");
        Files.createDirectories(apk.getParent());

        List<String> command = new ArrayList<>();
        command.add(options.get("aapt"));
        command.add("package");
        command.add("-f");
        command.add("-m");
        command.add("--auto-add-overlay");
        command.add("--no-version-vectors");
        command.add("-M");
        command.add(options.get("manifest"));
        command.add("-I");
        command.add(options.get("framework-res"));
        command.add("-S");
        command.add(options.get("res"));
        for (String res : libraryResDirs) {
            command.add("-S");
            command.add(res);
        }
        if (!extraPackages.isEmpty()) {
            command.add("--extra-packages");
            // Packages are joined with ':' in sorted order, for example "a.b:c.d".
            command.add(String.join(":", extraPackages));
        }
        Path assets = path("assets");
        if (Files.isDirectory(assets)) {
            command.add("-A");
            command.add(assets.toString());
        }
        command.add("-J");
        command.add(gen.toString());
        command.add("-F");
        command.add(apk.toString());
        // The command is saved next to the APK, joined with single spaces and without quoting, so
        // it can be read or rerun by hand.
        Files.write(apk.getParent().resolve("aapt-command.txt"), String.join(" ", command).getBytes(StandardCharsets.UTF_8));

        // inheritIO sends aapt's output to the build log. waitFor blocks until aapt exits, and any
        // non-zero code stops the build with the full command in the message.
        Process process = new ProcessBuilder(command).inheritIO().start();
        int exit = process.waitFor();
        if (exit != 0) {
            throw new IllegalStateException("aapt failed with exit code " + exit + ": " + String.join(" ", command));
        }
        // aapt writes a Manifest class for declared permissions; the sources already hold their own.
        try (Stream<Path> files = Files.walk(gen)) {
            for (Path file : files.filter(Files::isRegularFile).collect(Collectors.toList())) {
                // Any generated file whose relative path also exists under sources is deleted,
                // R.java included, so no class is compiled twice.
                if (Files.exists(path("sources").resolve(gen.relativize(file)))) {
                    Files.delete(file);
                }
            }
        }
    }

    private static boolean isEmpty(Path dir) throws IOException {
        try (Stream<Path> files = Files.list(dir)) {
            return !files.findAny().isPresent();
        }
    }

    /**
     * Deletes a tree when it exists. A parent sorts before its children, so the reversed order
     * deletes "a/b/c" before "a/b" and "a/b" before "a", and each folder is empty when its turn
     * comes.
     */
    private static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) {
            return;
        }
        try (Stream<Path> files = Files.walk(dir)) {
            for (Path file : files.sorted((a, b) -> b.compareTo(a)).collect(Collectors.toList())) {
                Files.delete(file);
            }
        }
    }
}
