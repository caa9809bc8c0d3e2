/*
 * Prepares a Maven build for Robolectric tests of an Android app, using only the JDK and the aapt
 * tool. main walks the AAR paths in aars.txt and unpacks each one once into aars/<name>. It merges
 * each AAR's jars into the shared classes directory and rewrites its values XML through fixRes. On
 * every run it also gathers the resource directories, the @+id names from collectIds, and the
 * packages that need their own R from manifestPackage and referencesR. These feed a generated id
 * file and a single aapt call, which upToDate skips while resources.ap_ is newer than its inputs.
 */
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Build helper run by Maven in generate-sources (JDK only). Unpacks every AAR that Maven resolved
 * (listed in <buildDir>/aars.txt), puts their classes into <buildDir>/classes for javac and
 * surefire, fixes the library resources that Debian's aapt v1 rejects, runs aapt once over the
 * app's and the libraries' resources, and writes Robolectric's test_config.properties.
 * Usage: java buildtools/AarPrep.java <buildDir>
 */
public class AarPrep {
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";
    // The first commit ships androidx/cardview/R.java as given; aapt must not write another.
    static final Set<String> KEEP_OUT = Set.of("androidx.cardview");

    public static void main(String[] args) throws Exception {
        // args[0] is required; paths are made absolute because they reach aapt and the properties
        // file as plain strings, and base is the working directory, which must hold src/main.
        Path build = Path.of(args[0]).toAbsolutePath();
        Path base = Path.of("").toAbsolutePath();
        Path classes = build.resolve("classes");
        Path aarDir = build.resolve("aars");
        Path gen = build.resolve("generated-sources/r");
        Path apk = build.resolve("resources.ap_");
        Files.createDirectories(classes);
        // Paths are joined with File.pathSeparator; trim drops a trailing newline that would
        // otherwise end up in the last path, and the empty pieces are skipped below.
        String list = Files.readString(build.resolve("aars.txt")).trim();

        List<Path> resDirs = new ArrayList<>();
        // Both sets are TreeSets, so packages and ids come out sorted and without duplicates
        // however many libraries declare them.
        Set<String> packages = new TreeSet<>();
        Set<String> ids = new TreeSet<>();
        for (String aar : list.split(File.pathSeparator)) {
            if (aar.isEmpty()) continue;
            // For example, ".../core-1.2.0.aar" becomes "core-1.2.0", the name of its unpack
            // directory under aars.
            String name = Path.of(aar).getFileName().toString().replace(".aar", "");
            Path out = aarDir.resolve(name);
            // The .done marker is written only after every step below succeeds, so an interrupted
            // unpack is redone on the next run; once it exists, the directory is reused as it is.
            if (!Files.exists(out.resolve(".done"))) {
                unzip(Files.newInputStream(Path.of(aar)), out);
                Path jar = out.resolve("classes.jar");
                // All jars go into one classes directory with REPLACE_EXISTING, so a class found
                // in two jars keeps the copy unpacked last.
                if (Files.exists(jar)) unzip(Files.newInputStream(jar), classes);
                Path libs = out.resolve("libs");
                if (Files.isDirectory(libs)) {
                    try (Stream<Path> s = Files.list(libs)) {
                        for (Path l : (Iterable<Path>) s::iterator) unzip(Files.newInputStream(l), classes);
                    }
                }
                Path res = out.resolve("res");
                // fixRes runs only on the first unpack, so later runs see files that were already
                // rewritten.
                if (Files.isDirectory(res)) fixRes(res);
                Files.writeString(out.resolve(".done"), "");
            }
            // This block runs on every build, for fresh and reused AARs alike, because resDirs,
            // ids and packages live only in memory; a res tree holding no regular file is left out
            // of aapt.
            Path res = out.resolve("res");
            if (Files.isDirectory(res) && hasFiles(res)) {
                resDirs.add(res);
                collectIds(res, ids);
                String pkg = manifestPackage(out.resolve("AndroidManifest.xml"));
                // A package gets an R class only if its manifest names it, KEEP_OUT does not list
                // it, and its own classes reference its R inner classes.
                if (pkg != null && !KEEP_OUT.contains(pkg) && referencesR(out.resolve("classes.jar"), pkg)) {
                    packages.add(pkg);
                }
            }
        }

        // Library layouts refer to ids declared in other libraries; aapt v1 wants them up front.
        Path idRes = build.resolve("lib-ids/res/values");
        // The names come from NEW_ID and hold only letters, digits and underscores, so they go
        // into the XML unescaped; the file is rewritten on every run.
        Files.createDirectories(idRes);
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        for (String id : ids) sb.append("  <item type=\"id\" name=\"").append(id).append("\"/>\n");
        Files.writeString(idRes.resolve("lib_ids.xml"), sb.append("</resources>\n").toString());

        Path manifest = base.resolve("src/main/AndroidManifest.xml");
        Path appRes = base.resolve("src/main/res");
        Path assets = base.resolve("src/main/assets");
        // Created so that -A always names an existing directory.
        Files.createDirectories(assets);
        // Only files under the manifest, the app's res and assets directories, and aars.txt are
        // compared with the apk's time; inputs that do not exist are ignored.
        if (!upToDate(apk, List.of(manifest, appRes, assets, build.resolve("aars.txt")))) {
            // -m with -J makes aapt write R.java into package directories under gen, and
            // --extra-packages writes the same R again for each collected package;
            // --auto-add-overlay lets a later -S directory add resources the earlier ones lack.
            List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                    "--extra-packages", String.join(":", packages),
                    "-M", manifest.toString(), "-S", appRes.toString()));
            // The app's res comes first, then the libraries in aars.txt order, and the generated
            // id directory (lib-ids/res, the parent of values) comes last.
            for (Path r : resDirs) { cmd.add("-S"); cmd.add(r.toString()); }
            cmd.addAll(List.of("-S", idRes.getParent().toString(), "-A", assets.toString(),
                    "-I", FRAMEWORK, "-J", gen.toString(), "-F", apk.toString()));
            Files.createDirectories(gen);
            // inheritIO sends aapt's messages to the build's own console.
            Process p = new ProcessBuilder(cmd).inheritIO().start();
            if (p.waitFor() != 0) {
                // A partial apk is removed so that upToDate cannot treat it as current on the next
                // run.
                Files.deleteIfExists(apk);
                throw new IllegalStateException("aapt failed");
            }
        }

        // Robolectric reads com/android/tools/test_config.properties from the test classpath;
        // android_custom_package sets the package whose R it uses.
        Path cfg = build.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(cfg.getParent());
        Files.writeString(cfg, "android_merged_manifest=" + manifest + "\n"
                + "android_resource_apk=" + apk + "\n"
                + "android_custom_package=com.dorrefen.fastsaver\n");
    }

    /**
     * Stops at the first regular file found at any depth, so a tree of empty directories gives
     * false.
     */
    static boolean hasFiles(Path dir) throws IOException {
        try (Stream<Path> s = Files.walk(dir)) {
            return s.anyMatch(Files::isRegularFile);
        }
    }

    /**
     * A missing target is always out of date; otherwise every path under each input, directories
     * included, is checked against the target's time, e.g. an apk at 1000 ms and a layout at 1500
     * ms give false.
     */
    static boolean upToDate(Path target, List<Path> inputs) throws IOException {
        if (!Files.exists(target)) return false;
        long t = Files.getLastModifiedTime(target).toMillis();
        for (Path in : inputs) {
            if (!Files.exists(in)) continue;
            try (Stream<Path> s = Files.walk(in)) {
                if (s.anyMatch(f -> f.toFile().lastModified() > t)) return false;
            }
        }
        return true;
    }

    /**
     * Entries whose normalized path leaves dest, such as "../x", and all META-INF entries are
     * skipped; closing the ZipInputStream also closes the caller's stream.
     */
    static void unzip(InputStream in, Path dest) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(in)) {
            ZipEntry e;
            while ((e = zip.getNextEntry()) != null) {
                Path f = dest.resolve(e.getName()).normalize();
                if (!f.startsWith(dest) || e.getName().startsWith("META-INF/")) continue;
                if (e.isDirectory()) {
                    Files.createDirectories(f);
                } else {
                    Files.createDirectories(f.getParent());
                    // Files.copy reads only up to the end of the current entry, so the loop can go
                    // on to the next one.
                    Files.copy(zip, f, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    /**
     * Matches a self-closing <id name="x"/>, which fixRes rewrites as <item type="id" name="x"/>.
     */
    static final Pattern ID_TAG = Pattern.compile("<id\\s+name=\"([^\"]+)\"\\s*/>");
    /**
     * (?s) lets the match span lines, and the lazy .*? ends each match at its own closing tag.
     */
    static final Pattern STYLEABLE = Pattern.compile("(?s)<declare-styleable.*?</declare-styleable>");
    /**
     * Keeps name="android:..." and drops a format attribute before or after it, e.g. <attr
     * name="android:textColor" format="color"/> becomes <attr name="android:textColor"/>.
     */
    static final Pattern ANDROID_ATTR_FORMAT = Pattern.compile("<attr\\s+(?:format=\"[^\"]*\"\\s+)?(name=\"android:[^\"]+\")(?:\\s+format=\"[^\"]*\")?");
    static final Pattern NEW_ID = Pattern.compile("@\\+id/([A-Za-z0-9_]+)");

    /** The two rewrites aapt v1 needs in library values files. */
    static void fixRes(Path res) throws IOException {
        try (Stream<Path> s = Files.walk(res)) {
            for (Path f : (Iterable<Path>) s::iterator) {
                // Only .xml files directly inside a values directory (values, values-v21 and the
                // like) are rewritten.
                if (!f.toString().endsWith(".xml") || !f.getParent().getFileName().toString().startsWith("values")) continue;
                String x = Files.readString(f, StandardCharsets.UTF_8);
                // The id rewrite applies to the whole file, while the attr rewrite applies only
                // inside declare-styleable blocks, so top-level attr definitions keep their
                // format.
                String y = ID_TAG.matcher(x).replaceAll("<item type=\"id\" name=\"$1\"/>");
                Matcher m = STYLEABLE.matcher(y);
                StringBuffer sb = new StringBuffer();
                while (m.find()) {
                    // quoteReplacement keeps any $ or \ in the block from being read as a group
                    // reference.
                    m.appendReplacement(sb, Matcher.quoteReplacement(ANDROID_ATTR_FORMAT.matcher(m.group()).replaceAll("<attr $1")));
                }
                m.appendTail(sb);
                // Compared with the original text, so a file is written only when at least one
                // rewrite changed it.
                if (!sb.toString().equals(x)) Files.writeString(f, sb.toString(), StandardCharsets.UTF_8);
            }
        }
    }

    /**
     * Scans every XML file under res (layouts, menus and values alike) into the shared set, so ids
     * from all libraries are merged.
     */
    static void collectIds(Path res, Set<String> ids) throws IOException {
        try (Stream<Path> s = Files.walk(res)) {
            for (Path f : (Iterable<Path>) s::iterator) {
                if (!f.toString().endsWith(".xml")) continue;
                Matcher m = NEW_ID.matcher(Files.readString(f, StandardCharsets.UTF_8));
                while (m.find()) ids.add(m.group(1));
            }
        }
    }

    static String manifestPackage(Path manifest) throws IOException {
        if (!Files.exists(manifest)) return null;
        // Takes the first package="..." in the file; null when there is none or no manifest
        // exists.
        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(manifest));
        return m.find() ? m.group(1) : null;
    }

    /** True when the library's classes load their own R (so aapt must write one for them). */
    static boolean referencesR(Path jar, String pkg) throws IOException {
        if (!Files.exists(jar)) return false;
        // For example, "androidx.core" becomes "androidx/core/R$", the form in which a class
        // file's constant pool names R$id and the other inner classes; for ASCII names ISO-8859-1
        // gives one byte per character.
        byte[] needle = (pkg.replace('.', '/') + "/R$").getBytes(StandardCharsets.ISO_8859_1);
        try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(jar))) {
            ZipEntry e;
            while ((e = zip.getNextEntry()) != null) {
                if (!e.getName().endsWith(".class")) continue;
                // readAllBytes reads only the current entry, and the scan stops at the first class
                // that holds the needle.
                if (indexOf(zip.readAllBytes(), needle) >= 0) return true;
            }
        }
        return false;
    }

    /**
     * Plain byte search that returns the first offset of needle in hay, or -1; for example,
     * "abcR$" with "R$" gives 3, and an empty needle gives 0.
     */
    static int indexOf(byte[] hay, byte[] needle) {
        outer:
        for (int i = 0; i + needle.length <= hay.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }
}
