import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

/**
 * Build step for an Android app built by plain Maven (no Gradle, no Android SDK).
 * Run by exec-maven-plugin as a single-file Java program (java AarTool.java ...).
 *
 *  1. reads the AAR lists that maven-dependency-plugin:build-classpath wrote (in Maven's
 *     dependency order), explodes every AAR under target/aar/,
 *  2. copies the classes of each AAR (classes.jar + libs/*.jar) into target/classes
 *     (test-only AARs into target/test-classes), so javac and surefire see them;
 *     a tiny Jetifier maps the support-library classes old AARs name (JETIFY table),
 *  3. merges assets (app first, then libraries; first one wins),
 *  4. rewrites aapt2-only spellings in res XML (<id name=".."/>, forward "@id/x",
 *     format= on android: attrs in a styleable) and runs Debian's aapt v1 once:
 *     app res + every library res dir as overlays (--auto-add-overlay, first -S wins),
 *     linked against framework-res.apk (API 29), giving target/resources.ap_,
 *     the app's R.java and the merged R.txt,
 *  5. writes an R.java for every library package from that library's own R.txt,
 *     with the merged ids (what AGP does at app build time), then checks that every
 *     R field read by library bytecode exists (target/unresolved-r-fields.txt).
 *
 * Options: --main-aars FILE --test-aars FILE --manifest FILE --res DIR [--assets DIR]
 *          --out DIR(target) --framework framework-res.apk [--aapt aapt]
 */
public class AarTool {
    static final Map<String, String> opt = new HashMap<>();

    public static void main(String[] args) throws Exception {
        long t0 = System.nanoTime();
        for (int i = 0; i + 1 < args.length; i += 2) opt.put(args[i].replaceFirst("^--", ""), args[i + 1]);
        Path out = Paths.get(req("out")).toAbsolutePath();
        Path manifest = Paths.get(req("manifest")).toAbsolutePath();
        Path appRes = Paths.get(req("res")).toAbsolutePath();
        Path appAssets = opt.containsKey("assets") ? Paths.get(opt.get("assets")).toAbsolutePath() : null;
        Path framework = Paths.get(req("framework"));
        String aapt = opt.getOrDefault("aapt", "aapt");
        if (!Files.isRegularFile(framework))
            die("missing " + framework + " (Debian: apt-get install aapt android-framework-res)");

        List<Path> mainAars = readList(Paths.get(req("main-aars")));
        List<Path> testAars = new ArrayList<>(readList(Paths.get(req("test-aars"))));
        testAars.removeAll(mainAars);

        Path aarDir = out.resolve("aar");
        deleteTree(aarDir);
        Path classes = out.resolve("classes"), testClasses = out.resolve("test-classes");
        // forget the library classes copied by the previous run (a dependency may have gone)
        Path copied = out.resolve("aar-classes.lst");
        if (Files.isRegularFile(copied)) for (String f : Files.readAllLines(copied)) Files.deleteIfExists(Paths.get(f));
        List<Lib> libs = new ArrayList<>();
        for (Path a : mainAars) libs.add(explode(a, aarDir, classes));
        for (Path a : testAars) libs.add(explode(a, aarDir, testClasses));

        Files.write(copied, libClassFiles.stream().map(Path::toString).toList());

        // assets: app first, then libraries in dependency order; first copy of a path wins
        Path assets = out.resolve("merged-assets");
        deleteTree(assets);
        Files.createDirectories(assets);
        if (appAssets != null && Files.isDirectory(appAssets)) copyTree(appAssets, assets);
        for (Lib l : libs) if (Files.isDirectory(l.dir.resolve("assets"))) copyTree(l.dir.resolve("assets"), assets);

        // aapt: one package step over app res + all library res dirs
        Path gen = out.resolve("generated-sources/r");
        deleteTree(gen);
        Files.createDirectories(gen);
        Path apk = out.resolve("resources.ap_");
        // the app's own res goes through the same aapt2 -> aapt v1 rewrites (copy in target/app-res)
        Path appResCopy = out.resolve("app-res");
        deleteTree(appResCopy);
        try (var s = Files.walk(appRes)) {
            for (Path f : (Iterable<Path>) s::iterator) {
                Path dst = appResCopy.resolve(appRes.relativize(f).toString());
                if (Files.isDirectory(f)) Files.createDirectories(dst);
                else if (f.toString().endsWith(".xml")) Files.writeString(dst, forAaptV1("res/" + appRes.relativize(f), Files.readString(f)));
                else Files.copy(f, dst);
            }
        }
        List<String> cmd = new ArrayList<>(List.of(aapt, "package", "-f", "--auto-add-overlay", "--no-version-vectors",
                "-M", manifest.toString(), "-I", framework.toString(), "-S", appResCopy.toString()));
        for (Lib l : libs) {
            Path r = l.dir.resolve("res");
            if (Files.isDirectory(r) && hasFiles(r)) { cmd.add("-S"); cmd.add(r.toString()); }
        }
        cmd.addAll(List.of("-A", assets.toString(), "-F", apk.toString(), "-J", gen.toString(),
                "--output-text-symbols", out.toString()));
        Files.writeString(out.resolve("aapt-command.txt"), String.join(" ", cmd) + "\n");
        long ta = System.nanoTime();
        Process p;
        try {
            p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        } catch (IOException e) {
            die("cannot run " + aapt + " (Debian: apt-get install aapt android-framework-res): " + e.getMessage());
            return;
        }
        String log = new String(p.getInputStream().readAllBytes());
        int rc = p.waitFor();
        if (rc != 0) {
            System.err.println(log);
            die("aapt failed (exit " + rc + "); command in " + out.resolve("aapt-command.txt"));
        }
        long taDone = System.nanoTime();

        // library R classes from each library's R.txt, with the merged (final) ids
        Map<String, String[]> merged = readRTxt(out.resolve("R.txt"));
        String appPkg = manifestPackage(Files.readString(manifest));
        Map<String, LinkedHashMap<String, String[]>> perPkg = new TreeMap<>();
        int missing = 0;
        for (Lib l : libs) {
            if (l.pkg == null || l.pkg.equals(appPkg)) continue;
            Path rtxt = l.dir.resolve("R.txt");
            if (!Files.isRegularFile(rtxt) || Files.size(rtxt) == 0) continue;
            LinkedHashMap<String, String[]> m = perPkg.computeIfAbsent(l.pkg, k -> new LinkedHashMap<>());
            for (String key : readRTxt(rtxt).keySet()) {
                String[] v = merged.get(key);
                if (v == null) { missing++; continue; }  // stale entry of an older dependency; checked below
                m.put(key, v);
            }
        }
        for (Map.Entry<String, LinkedHashMap<String, String[]>> e : perPkg.entrySet()) writeR(gen, e.getKey(), e.getValue());

        // every R field that library bytecode reads must exist in the R classes written above
        Map<String, Set<String>> available = new HashMap<>();
        for (Map.Entry<String, LinkedHashMap<String, String[]>> e : perPkg.entrySet()) available.put(e.getKey(), e.getValue().keySet());
        available.put(appPkg, merged.keySet());
        Set<String> unresolved = new TreeSet<>();
        int rReads = 0;
        Set<String> libClasses = new HashSet<>();
        for (Path cf : libClassFiles) {
            Path root = cf.startsWith(classes) ? classes : testClasses;
            libClasses.add(root.relativize(cf).toString().replace(File.separatorChar, '/').replaceAll("\\.class$", ""));
        }
        Set<String> missingSupport = new TreeSet<>();
        for (Path cf : libClassFiles) {
            for (String[] ref : fieldRefs(Files.readAllBytes(cf))) {
                if (ref.length == 1) {  // a class reference: support-library classes nobody provides?
                    String cn = ref[0].startsWith("[") ? ref[0].replaceAll("^\\[+L|;$", "") : ref[0];
                    if (cn.startsWith("android/support/") && !cn.startsWith("android/support/annotation/") && !libClasses.contains(cn))
                        missingSupport.add(cn + "  (used by " + out.relativize(cf) + ")");
                    continue;
                }
                Matcher rm = R_CLASS.matcher(ref[0]);
                if (!rm.matches()) continue;
                String pkg = rm.group(1).replace('/', '.');
                rReads++;
                Set<String> have = available.get(pkg);
                if (have == null || !have.contains(rm.group(2) + "/" + ref[1]))
                    unresolved.add(pkg + ".R." + rm.group(2) + "." + ref[1] + "  (used by " + out.relativize(cf) + ")");
            }
        }
        Files.write(out.resolve("unresolved-r-fields.txt"), unresolved);
        if (!missingSupport.isEmpty()) {
            System.err.println("[aar-tool] WARNING: library code uses support-library classes that are not on the class path"
                    + " (add a mapping to JETIFY):");
            missingSupport.stream().limit(10).forEach(s -> System.err.println("  " + s));
        }
        if (!unresolved.isEmpty()) {
            System.err.println("[aar-tool] WARNING: " + unresolved.size() + " R fields used by library code are missing (see target/unresolved-r-fields.txt):");
            unresolved.stream().limit(10).forEach(s -> System.err.println("  " + s));
        }

        System.out.printf("[aar-tool] %d AARs (%d test-only), %d classes jetified, %d aapt2-syntax rewrites, %d library R classes"
                + " (%d stale R.txt entries dropped), %d R-field reads in library code checked, %d unresolved; aapt %.1fs, total %.1fs%n",
                libs.size(), testAars.size(), jetified, rewrites, perPkg.size(), missing, rReads, unresolved.size(),
                (taDone - ta) / 1e9, (System.nanoTime() - t0) / 1e9);
    }

    static final class Lib { Path dir; String pkg; }
    static final List<Path> libClassFiles = new ArrayList<>();

    /** Unzips res/, assets/, R.txt, AndroidManifest.xml to aarDir/NAME and the classes into classesDir. */
    static Lib explode(Path aar, Path aarDir, Path classesDir) throws IOException {
        Path v = aar.getParent(), a = v.getParent(), g = a.getParent();
        String name = g.getFileName() + "." + a.getFileName() + "-" + v.getFileName();
        Lib lib = new Lib();
        lib.dir = aarDir.resolve(name);
        Files.createDirectories(lib.dir);
        Files.createDirectories(classesDir);
        try (ZipFile z = new ZipFile(aar.toFile())) {
            for (ZipEntry e : Collections.list(z.entries())) {
                String n = e.getName();
                if (e.isDirectory()) continue;
                if (n.startsWith("res/") || n.startsWith("assets/") || n.equals("R.txt") || n.equals("AndroidManifest.xml")) {
                    Path dst = lib.dir.resolve(n).normalize();
                    if (!dst.startsWith(lib.dir)) continue;
                    Files.createDirectories(dst.getParent());
                    try (InputStream in = z.getInputStream(e)) {
                        if (n.startsWith("res/") && n.endsWith(".xml")) Files.writeString(dst, forAaptV1(n, new String(in.readAllBytes(), "UTF-8")));
                        else Files.copy(in, dst, StandardCopyOption.REPLACE_EXISTING);
                    }
                } else if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                    try (ZipInputStream jin = new ZipInputStream(z.getInputStream(e))) {
                        for (ZipEntry je; (je = jin.getNextEntry()) != null; ) {
                            String jn = je.getName();
                            if (je.isDirectory() || jn.equals("module-info.class") || jn.endsWith("/module-info.class")
                                    || jn.equals("META-INF/MANIFEST.MF") || jn.matches("META-INF/[^/]+\\.(SF|RSA|DSA|EC)")) continue;
                            Path dst = classesDir.resolve(jn).normalize();
                            if (!dst.startsWith(classesDir)) continue;
                            Files.createDirectories(dst.getParent());
                            if (jn.endsWith(".class")) {
                                Files.write(dst, jetify(jin.readAllBytes()));
                                libClassFiles.add(dst);
                            } else Files.copy(jin, dst, StandardCopyOption.REPLACE_EXISTING);
                        }
                    }
                }
            }
        }
        Path m = lib.dir.resolve("AndroidManifest.xml");
        if (Files.isRegularFile(m)) lib.pkg = manifestPackage(Files.readString(m));
        return lib;
    }

    static int rewrites;
    static final Pattern ID_TAG = Pattern.compile("<id\\s+name=\"([^\"]+)\"\\s*(/>|>\\s*</id>)");
    static final Pattern ATTR_TAG = Pattern.compile("<attr\\b[^>]*/>");
    static final Pattern FORMAT = Pattern.compile("\\s+format=\"[^\"]*\"");
    static final Pattern ID_REF = Pattern.compile("\"@id/");

    /** Rewrites aapt2-only spellings in values XML into aapt v1 spellings (same resources). */
    static String valuesForAaptV1(String xml) {
        // <id name="x"/> (aapt2 short form) -> <item type="id" name="x"/>
        Matcher m = ID_TAG.matcher(xml);
        StringBuilder sb = new StringBuilder();
        while (m.find()) { rewrites++; m.appendReplacement(sb, Matcher.quoteReplacement("<item type=\"id\" name=\"" + m.group(1) + "\"/>")); }
        m.appendTail(sb);
        // <attr name="android:foo" format="..."/> in a declare-styleable: aapt v1 calls it a redefinition
        m = ATTR_TAG.matcher(sb.toString());
        StringBuilder sb2 = new StringBuilder();
        while (m.find()) {
            String tag = m.group();
            if (tag.contains("name=\"android:") && FORMAT.matcher(tag).find()) { rewrites++; tag = FORMAT.matcher(tag).replaceFirst(""); }
            m.appendReplacement(sb2, Matcher.quoteReplacement(tag));
        }
        m.appendTail(sb2);
        return sb2.toString();
    }

    /** Layouts etc.: aapt v1 rejects forward references "@id/x" to ids declared later in the file; "@+id/x" is the same id. */
    static String xmlForAaptV1(String xml) {
        Matcher m = ID_REF.matcher(xml);
        int n = 0;
        while (m.find()) n++;
        rewrites += n;
        return n == 0 ? xml : m.replaceAll("\"@+id/");
    }

    static String forAaptV1(String path, String xml) {
        return path.matches("(.*/)?res/values[^/]*/[^/]+\\.xml") ? valuesForAaptV1(xml) : xmlForAaptV1(xml);
    }

    /**
     * A tiny Jetifier: old libraries (picasso 2.71828) still name support-library classes that
     * Maven Central does not serve; point them at the AndroidX class with the same API.
     */
    static final String[][] JETIFY = {
            {"android/support/media/ExifInterface", "androidx/exifinterface/media/ExifInterface"},
            {"android/support/annotation/", "androidx/annotation/"},
    };
    static int jetified;

    static byte[] jetify(byte[] b) throws IOException {
        String latin = new String(b, java.nio.charset.StandardCharsets.ISO_8859_1);
        boolean any = false;
        for (String[] m : JETIFY) any |= latin.contains(m[0]);
        if (!any) return b;
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(b));
        ByteArrayOutputStream bos = new ByteArrayOutputStream(b.length + 256);
        DataOutputStream out = new DataOutputStream(bos);
        out.writeInt(in.readInt()); out.writeShort(in.readUnsignedShort()); out.writeShort(in.readUnsignedShort());
        int n = in.readUnsignedShort();
        out.writeShort(n);
        for (int i = 1; i < n; i++) {
            int tag = in.readUnsignedByte();
            out.writeByte(tag);
            switch (tag) {
                case 1 -> {
                    String s = in.readUTF(), t = s;
                    for (String[] m : JETIFY) t = t.replace(m[0], m[1]);
                    out.writeUTF(t);
                }
                case 3, 4 -> out.writeInt(in.readInt());
                case 5, 6 -> { out.writeLong(in.readLong()); i++; }
                case 7, 8, 16, 19, 20 -> out.writeShort(in.readUnsignedShort());
                case 9, 10, 11, 12, 17, 18 -> out.writeInt(in.readInt());
                case 15 -> { out.writeByte(in.readUnsignedByte()); out.writeShort(in.readUnsignedShort()); }
                default -> throw new IOException("unknown constant pool tag " + tag);
            }
        }
        in.transferTo(out);
        out.flush();
        jetified++;
        return bos.toByteArray();
    }

    static final Pattern R_CLASS = Pattern.compile("(.+)/R\\$([a-z]+)");

    /** {owner class, field name} of every Fieldref in a class file's constant pool. */
    static List<String[]> fieldRefs(byte[] b) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(b));
        if (in.readInt() != 0xCAFEBABE) return List.of();
        in.readUnsignedShort(); in.readUnsignedShort();
        int n = in.readUnsignedShort();
        String[] utf = new String[n];
        int[] classIdx = new int[n], a = new int[n], c = new int[n];
        byte[] tag = new byte[n];
        for (int i = 1; i < n; i++) {
            tag[i] = in.readByte();
            switch (tag[i]) {
                case 1 -> utf[i] = in.readUTF();
                case 3, 4 -> in.readInt();
                case 5, 6 -> { in.readLong(); i++; }
                case 7, 8, 16, 19, 20 -> classIdx[i] = in.readUnsignedShort();
                case 9, 10, 11, 12, 17, 18 -> { a[i] = in.readUnsignedShort(); c[i] = in.readUnsignedShort(); }
                case 15 -> { in.readByte(); in.readUnsignedShort(); }
                default -> { return List.of(); }
            }
        }
        List<String[]> refs = new ArrayList<>();
        for (int i = 1; i < n; i++) {
            if (tag[i] == 9) refs.add(new String[]{utf[classIdx[a[i]]], utf[a[c[i]]]});
            if (tag[i] == 7) refs.add(new String[]{utf[classIdx[i]]});   // class reference
        }
        return refs;
    }

    static String manifestPackage(String xml) {
        Matcher m = Pattern.compile("<manifest[^>]*?\\spackage\\s*=\\s*\"([^\"]+)\"", Pattern.DOTALL).matcher(xml);
        return m.find() ? m.group(1) : null;
    }

    /** key "type/name" -> {javaType, value}; value is "0x7f..." or "{ ... }" or an index. */
    static Map<String, String[]> readRTxt(Path f) throws IOException {
        Map<String, String[]> m = new LinkedHashMap<>();
        for (String line : Files.readAllLines(f)) {
            line = line.trim();
            if (line.isEmpty()) continue;
            String[] p = line.split("\\s+", 4);
            if (p.length < 4) continue;
            m.put(p[1] + "/" + p[2], new String[]{p[0], p[3]});
        }
        return m;
    }

    static void writeR(Path gen, String pkg, Map<String, String[]> entries) throws IOException {
        Map<String, StringBuilder> byType = new TreeMap<>();
        for (Map.Entry<String, String[]> e : entries.entrySet()) {
            String type = e.getKey().substring(0, e.getKey().indexOf('/'));
            String name = e.getKey().substring(e.getKey().indexOf('/') + 1);
            String jt = e.getValue()[0], val = e.getValue()[1];
            StringBuilder sb = byType.computeIfAbsent(type, k -> new StringBuilder());
            sb.append("    public static final ").append(jt).append(' ').append(name).append(" = ").append(val).append(";\n");
        }
        StringBuilder src = new StringBuilder("/* generated by AarTool from the library's R.txt and the app's merged ids */\n")
                .append("package ").append(pkg).append(";\n\npublic final class R {\n  private R() {}\n");
        for (Map.Entry<String, StringBuilder> t : byType.entrySet())
            src.append("  public static final class ").append(t.getKey()).append(" {\n    private ").append(t.getKey())
               .append("() {}\n").append(t.getValue()).append("  }\n");
        src.append("}\n");
        Path f = gen.resolve(pkg.replace('.', '/')).resolve("R.java");
        Files.createDirectories(f.getParent());
        Files.writeString(f, src);
    }

    static List<Path> readList(Path f) throws IOException {
        List<Path> l = new ArrayList<>();
        if (!Files.isRegularFile(f)) return l;
        for (String s : Files.readString(f).trim().split(File.pathSeparator))
            if (!s.isBlank() && s.endsWith(".aar")) l.add(Paths.get(s.trim()));
        return l;
    }

    static boolean hasFiles(Path d) throws IOException {
        try (var s = Files.walk(d)) { return s.anyMatch(Files::isRegularFile); }
    }

    static void copyTree(Path from, Path to) throws IOException {
        try (var s = Files.walk(from)) {
            for (Path p : (Iterable<Path>) s::iterator) {
                Path dst = to.resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) Files.createDirectories(dst);
                else if (!Files.exists(dst)) Files.copy(p, dst);
            }
        }
    }

    static void deleteTree(Path d) throws IOException {
        if (!Files.exists(d)) return;
        try (var s = Files.walk(d)) {
            for (Path p : (Iterable<Path>) s.sorted(Comparator.reverseOrder())::iterator) Files.delete(p);
        }
    }

    static String req(String k) {
        String v = opt.get(k);
        if (v == null) die("missing --" + k);
        return v;
    }

    static void die(String msg) {
        System.err.println("[aar-tool] ERROR: " + msg);
        System.exit(1);
    }
}
