// Przygotowanie AAR dla Maven: jetifier dla starych bibliotek, klasy do target/classes,
// poprawki XML, których aapt v1 nie czyta, potem aapt (R i resources.ap_) i konfiguracja Robolectric.
// Uruchamiane przez maven-antrun-plugin: AarPrep <basedir> <target> <framework-res.apk>

import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;
import com.android.tools.build.jetifier.processor.TimestampsPolicy;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Unpacks every AAR in target/aars, in name order, into target/aar-ex, first passing AARs not
 * named androidx.* or com.google.android.material* through one shared jetifier processor. Their
 * jar contents are copied into target/classes, and the code notes which library packages' classes
 * refer to their own R. Each AAR's res directory is patched and appended as another -S to a single
 * aapt command, its assets as -A, and the noted packages as --extra-packages. One aapt run then
 * writes the R sources under generated-sources/r and the resources.ap_ archive. The test config
 * pointing at that archive and the app manifest is written only after aapt succeeds.
 */
public class AarPrep {

    /**
     * args[0] is the project base directory, args[1] the build output directory and args[2] the
     * framework apk given to aapt with -I. target/aars must exist, because listFiles returns null
     * for a missing directory and the sort would then fail.
     */
    public static void main(String[] args) throws Exception {
        Path base = Paths.get(args[0]);
        Path target = Paths.get(args[1]);
        Path classes = target.resolve("classes");
        Path extracted = target.resolve("aar-ex");
        Path rDir = target.resolve("generated-sources/r");
        Files.createDirectories(classes);
        Files.createDirectories(rDir);

        // The app's own manifest and res come first; library res dirs, assets, extra packages and
        // the outputs are appended to this list as the loop runs.
        List<String> cmd = new ArrayList<>(Arrays.asList("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-I", args[2], "-M", base.resolve("src/main/AndroidManifest.xml").toString(),
                "-S", base.resolve("src/main/res").toString()));
        List<String> assets = new ArrayList<>();
        Set<String> packages = new TreeSet<>();
        // Built on the first AAR that needs it and reused for all later ones.
        Processor jetifier = null;

        File[] aars = target.resolve("aars").toFile().listFiles((d, n) -> n.endsWith(".aar"));
        // Sorting fixes the order of the -S arguments and of class copying; since extractClasses
        // overwrites, a same-named entry from a later AAR replaces an earlier one.
        Arrays.sort(aars);
        for (File aar : aars) {
            // Only a trailing .aar is cut, so "androidx.foo.aar" gives "androidx.foo", which also
            // names the extraction folder and decides whether jetifying is skipped.
            String name = aar.getName().replaceAll("\\.aar$", "");
            File in = aar;
            // stare biblioteki (support library) przepisane na androidx
            if (!name.startsWith("androidx.") && !name.startsWith("com.google.android.material")) {
                if (jetifier == null)
                    jetifier = Processor.Companion.createProcessor4(ConfigParser.INSTANCE.loadDefaultConfig(),
                            false, false, true, false, false, null, TimestampsPolicy.Companion.getKEEP_PREVIOUS());
                in = target.resolve("jetified-" + aar.getName()).toFile();
                // Removes the previous run's output before the jetifier writes it again;
                // extraction below then reads this rewritten copy instead of the original AAR.
                Files.deleteIfExists(in.toPath());
                jetifier.transform2(Set.of(new FileMapping(aar, in)), true, false);
            }
            Path dir = extracted.resolve(name);
            // Clearing the folder first keeps files that the current AAR no longer contains from
            // being picked up.
            deleteTree(dir);
            unzip(in, dir);

            String pkg = manifestPackage(dir.resolve("AndroidManifest.xml"));
            // Class files name classes with slashes, so package "com.example.lib" becomes the
            // bytes of "com/example/lib/R$", which matches nested R classes such as R$string in a
            // class's constant pool.
            byte[] rRef = (pkg.replace('.', '/') + "/R$").getBytes(StandardCharsets.ISO_8859_1);
            boolean usesR = false;
            List<Path> jars = new ArrayList<>();
            if (Files.exists(dir.resolve("classes.jar")))
                jars.add(dir.resolve("classes.jar"));
            if (Files.isDirectory(dir.resolve("libs")))
                try (Stream<Path> s = Files.list(dir.resolve("libs"))) {
                    s.filter(p -> p.toString().endsWith(".jar")).forEach(jars::add);
                }
            for (Path jar : jars)
                usesR |= extractClasses(jar.toFile(), classes, rRef);
            if (usesR)
                packages.add(pkg);

            Path res = dir.resolve("res");
            if (Files.isDirectory(res)) {
                // Patched in place before aapt reads it.
                fixResources(res);
                cmd.add("-S");
                cmd.add(res.toString());
            }
            if (Files.isDirectory(dir.resolve("assets")))
                assets.add(dir.resolve("assets").toString());
        }
        for (String a : assets) {
            cmd.add("-A");
            cmd.add(a);
        }
        if (!packages.isEmpty()) {
            cmd.add("--extra-packages");
            // Packages are joined with colons, e.g. "a.b:c.d".
            cmd.add(String.join(":", packages));
        }
        Path apk = target.resolve("resources.ap_");
        cmd.addAll(Arrays.asList("-J", rDir.toString(), "-F", apk.toString()));
        // inheritIO sends aapt's output to the build log; a nonzero exit code stops the build with
        // an exception.
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0)
            throw new IllegalStateException("aapt failed");

        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        // Absolute paths are written, so the test run finds both files whatever its working
        // directory.
        Files.writeString(config, "android_resource_apk=" + apk.toAbsolutePath() + "\nandroid_merged_manifest="
                + base.resolve("src/main/AndroidManifest.xml").toAbsolutePath() + "\n");
    }

    static String manifestPackage(Path manifest) throws IOException {
        // Takes the first package="..." attribute found anywhere in the manifest text; a manifest
        // without one yields an empty string.
        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(manifest));
        return m.find() ? m.group(1) : "";
    }

    // klasy do target/classes; zwraca, czy któraś odwołuje się do R pakietu
    static boolean extractClasses(File jar, Path out, byte[] rRef) throws IOException {
        boolean found = false;
        try (ZipFile zip = new ZipFile(jar)) {
            for (ZipEntry e : java.util.Collections.list(zip.entries())) {
                // Directory and META-INF entries are not copied, which keeps the jars' manifests
                // and signature files out of target/classes.
                if (e.isDirectory() || e.getName().startsWith("META-INF/"))
                    continue;
                byte[] data;
                try (InputStream is = zip.getInputStream(e)) {
                    data = is.readAllBytes();
                }
                // Only .class entries are scanned, and scanning stops after the first match, while
                // every other entry is still copied.
                if (!found && e.getName().endsWith(".class") && indexOf(data, rRef) >= 0)
                    found = true;
                Path f = out.resolve(e.getName());
                Files.createDirectories(f.getParent());
                // Files.write truncates an existing file, so the last jar that holds a given path
                // wins.
                Files.write(f, data);
            }
        }
        return found;
    }

    /**
     * Plain byte-by-byte search for the first occurrence: finding {2,3} in {1,2,3} returns 1, and
     * a pattern longer than data returns -1 because the outer loop never runs.
     */
    static int indexOf(byte[] data, byte[] what) {
        outer:
        for (int i = 0; i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++)
                if (data[i + j] != what[j])
                    continue outer;
            return i;
        }
        return -1;
    }

    // to, czego aapt v1 nie przyjmuje
    static void fixResources(Path res) throws IOException {
        List<Path> files;
        try (Stream<Path> s = Files.walk(res)) {
            files = s.filter(p -> p.toString().endsWith(".xml")).toList();
        }
        for (Path f : files) {
            String xml = Files.readString(f);
            String fixed;
            // The resource type comes from the parent folder name. Files in values, values-pl or
            // values-v21 get the value rewrites, and files in layout, menu, xml and similar
            // folders get the id rewrite.
            if (f.getParent().getFileName().toString().startsWith("values")) {
                // <id name="x"/> becomes <item type="id" name="x"/>. A format attribute is dropped
                // from declarations of android: attributes in either attribute order, e.g. <attr
                // name="android:textColor" format="color"/> becomes <attr
                // name="android:textColor"/>.
                fixed = xml.replace("<id name=", "<item type=\"id\" name=").replace("</id>", "</item>")
                        .replaceAll("(<attr name=\"android:[^\"]+\")\\s+format=\"[^\"]*\"", "$1")
                        .replaceAll("<attr format=\"[^\"]*\" (name=\"android:)", "<attr $1");
            } else {
                // Turning "@id/x" into "@+id/x" makes aapt declare an id that is referenced
                // before, or without, its own definition.
                fixed = xml.replace("\"@id/", "\"@+id/");
            }
            // Files whose text is unchanged are not rewritten.
            if (!fixed.equals(xml))
                Files.writeString(f, fixed);
        }
    }

    static void unzip(File zipFile, Path dir) throws IOException {
        try (ZipFile zip = new ZipFile(zipFile)) {
            for (ZipEntry e : java.util.Collections.list(zip.entries())) {
                // Entries whose normalized path leaves dir, for instance ones starting with ../,
                // are skipped.
                Path f = dir.resolve(e.getName()).normalize();
                if (!f.startsWith(dir))
                    continue;
                if (e.isDirectory()) {
                    Files.createDirectories(f);
                    continue;
                }
                Files.createDirectories(f.getParent());
                try (InputStream is = zip.getInputStream(e)) {
                    Files.copy(is, f, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir))
            return;
        try (Stream<Path> s = Files.walk(dir)) {
            // Reverse order lists children before their parent, so each directory is already empty
            // when it is deleted.
            for (Path p : s.sorted(Comparator.reverseOrder()).toList())
                Files.delete(p);
        }
    }
}
