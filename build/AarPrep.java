import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Build helper run by Maven (exec-maven-plugin, via the JDK's single-file source launcher).
 *  1. unpacks every *.aar under the given folders (copied there by maven-dependency-plugin),
 *  2. extracts classes.jar (+ libs/*.jar) of "main" AARs into target/classes and of "test" AARs
 *     into target/test-classes, so javac/surefire see them,
 *  3. runs Debian's aapt on the app's res/ plus every AAR's res/ and writes R.java for the app
 *     and for every AAR package (--extra-packages) and the resources .ap_ for Robolectric.
 * Usage: java AarPrep.java key=value ...
 */
public class AarPrep {
  static Map<String, String> a = new HashMap<>();

  public static void main(String[] args) throws Exception {
    for (String s : args) { int i = s.indexOf('='); a.put(s.substring(0, i), s.substring(i + 1)); }
    Path work = Paths.get(a.get("work"));
    List<Path> resDirs = new ArrayList<>();
    Set<String> pkgs = new TreeSet<>();
    Set<String> mainNames = new HashSet<>();
    Set<String> aarPkgs = new TreeSet<>();      // packages of all main AARs
    List<String> classTexts = new ArrayList<>(); // class files of all main AARs
    for (String kind : new String[] {"main", "test"}) {
      Path src = Paths.get(a.get(kind + "Aars"));
      Path classesOut = Paths.get(a.get(kind + "Classes"));
      if (!Files.isDirectory(src)) continue;
      List<Path> aars;
      try (Stream<Path> st = Files.walk(src)) {
        aars = st.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList());
      }
      for (Path aar : aars) {
        String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
        if (kind.equals("main")) mainNames.add(name);
        else if (mainNames.contains(name)) continue;      // already on the main class path
        Path dir = work.resolve(name);
        unzip(aar, dir, null);
        Files.createDirectories(classesOut);
        Path cj = dir.resolve("classes.jar");
        if (Files.exists(cj)) {
          unzip(cj, classesOut, "META-INF/");
          if (kind.equals("main")) scanRefs(cj, classTexts);
        }
        Path libs = dir.resolve("libs");
        if (Files.isDirectory(libs)) try (Stream<Path> st = Files.list(libs)) {
          for (Path j : st.filter(p -> p.toString().endsWith(".jar")).collect(Collectors.toList()))
            unzip(j, classesOut, "META-INF/");
        }
        if (kind.equals("main")) {
          Path res = dir.resolve("res");
          if (Files.isDirectory(res)) resDirs.add(res);
          Path mf = dir.resolve("AndroidManifest.xml");
          if (Files.exists(mf)) {
            Matcher m = Pattern.compile("package\\s*=\\s*\"([^\"]+)\"").matcher(Files.readString(mf));
            if (m.find()) {
              aarPkgs.add(m.group(1));
              if (Files.isDirectory(res)) pkgs.add(m.group(1));   // library with resources: gets its own R
            }
          }
        }
      }
    }
    // a library without res/ whose code (or another library's code) still uses its R class
    for (String p : aarPkgs) {
      String needle = p.replace('.', '/') + "/R$";
      if (!pkgs.contains(p) && classTexts.stream().anyMatch(t -> t.contains(needle))) pkgs.add(p);
    }
    // aapt
    List<String> cmd = new ArrayList<>(List.of(a.getOrDefault("aapt", "aapt"), "package", "-f", "-m",
        "--auto-add-overlay", "--no-version-vectors",
        "-M", a.get("manifest"), "-I", a.get("androidJar"),
        "-J", a.get("rDir"), "-F", a.get("apk")));
    if (a.containsKey("customPackage")) { cmd.add("--custom-package"); cmd.add(a.get("customPackage")); }
    for (String r : a.get("res").split(",")) { cmd.add("-S"); cmd.add(r); }   // app res first = highest priority
    for (Path r : resDirs) { cmd.add("-S"); cmd.add(r.toString()); }
    if (a.containsKey("extraPackages")) pkgs.addAll(Arrays.asList(a.get("extraPackages").split(":")));
    pkgs.remove(a.get("appPackage"));
    if (!pkgs.isEmpty()) { cmd.add("--extra-packages"); cmd.add(String.join(":", pkgs)); }
    if (a.containsKey("assets") && Files.isDirectory(Paths.get(a.get("assets")))) { cmd.add("-A"); cmd.add(a.get("assets")); }
    Files.createDirectories(Paths.get(a.get("rDir")));
    Files.createDirectories(Paths.get(a.get("apk")).getParent());
    System.out.println("[AarPrep] " + String.join(" ", cmd));
    Process p = new ProcessBuilder(cmd).inheritIO().start();
    int rc = p.waitFor();
    if (rc != 0) { System.err.println("[AarPrep] aapt failed: exit " + rc); System.exit(rc); }
  }

  /** Every class file of a jar, as ISO-8859-1 text (only searched for "pkg/R$" names). */
  static void scanRefs(Path jar, List<String> out) throws IOException {
    try (ZipInputStream in = new ZipInputStream(new BufferedInputStream(Files.newInputStream(jar)))) {
      for (ZipEntry e; (e = in.getNextEntry()) != null; )
        if (e.getName().endsWith(".class"))
          out.add(new String(in.readAllBytes(), java.nio.charset.StandardCharsets.ISO_8859_1));
    }
  }

  static void unzip(Path zip, Path dest, String skipPrefix) throws IOException {
    try (ZipInputStream in = new ZipInputStream(new BufferedInputStream(Files.newInputStream(zip)))) {
      for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
        if (skipPrefix != null && e.getName().startsWith(skipPrefix)) continue;
        Path out = dest.resolve(e.getName()).normalize();
        if (!out.startsWith(dest)) throw new IOException("bad entry " + e.getName());
        if (e.isDirectory()) { Files.createDirectories(out); continue; }
        Files.createDirectories(out.getParent());
        Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
      }
    }
  }
}
