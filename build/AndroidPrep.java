/*
 * Two Maven build steps, picked by main from the first argument. unshade streams a jar entry by
 * entry into a new jar, and for class files only it rebuilds the constant pool so each Utf8 string
 * has the RELOC prefixes replaced; everything after the pool is copied unchanged. resources
 * unpacks every listed AAR under the work dir and merges their class jars into the classes dirs.
 * It also gathers their res dirs, R packages and assets, then runs aapt once to write R.java and
 * the resource apk. Empty stamp files let later runs skip unpacking and extraction that are
 * already done.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

/**
 * Build helper for building an Android app with plain Maven (run with the JDK 11+ single-file launcher:
 * {@code java build/AndroidPrep.java <command> ...}). Pure Java, no native code, so it runs the same on x86_64 and arm64.
 *
 * Commands:
 *   unshade IN.jar OUT.jar
 *       Rewrites org/jetbrains/kotlin/com/intellij -> com/intellij in every class (the Gradle flavour of
 *       kotlin-android-extensions is built against kotlin-compiler-embeddable, but kotlin-maven-plugin runs the
 *       unrelocated kotlin-compiler).
 *   resources key=value...
 *       aars=FILE      file with the compile/runtime-scope AAR paths (dependency:build-classpath, includeTypes=aar,
 *                      includeScope=runtime): classes -> classes dir, res -> aapt
 *       testAars=FILE  same for all scopes; the AARs only in this list (test scope, e.g. androidx.test:monitor
 *                      from Robolectric) only get their classes extracted into testClasses=DIR (target/test-classes)
 *       work=DIR       where AARs are unpacked (DIR/<aar name>/)
 *       classes=DIR    where every AAR's classes.jar (and libs/*.jar) is extracted (target/classes)
 *       manifest=FILE  app AndroidManifest.xml;  res=DIR app res dir;  assets=DIR app assets dir (may be absent)
 *       gen=DIR        R.java output;  apk=FILE  resource apk (aapt -F), used by Robolectric
 *       framework=FILE framework-res.apk;  aapt=EXE (default "aapt")
 *       customPackage=PKG  package of the app's R class when it differs from the manifest package
 */
public class AndroidPrep {
  public static void main(String[] args) throws Exception {
    // unshade needs exactly two paths and resources takes any number of key=value pairs; anything
    // else prints the usage and exits with status 2.
    if (args.length == 3 && args[0].equals("unshade")) {
      unshade(Paths.get(args[1]), Paths.get(args[2]));
    } else if (args.length > 0 && args[0].equals("resources")) {
      Map<String, String> o = new HashMap<>();
      for (int i = 1; i < args.length; i++) {
        // Only the first '=' splits the argument, so a value may itself contain '='. A later
        // duplicate key overwrites the earlier one, and an argument without '=' makes substring
        // throw because indexOf returns -1.
        int eq = args[i].indexOf('=');
        o.put(args[i].substring(0, eq), args[i].substring(eq + 1));
      }
      resources(o);
    } else {
      System.err.println("usage: unshade IN OUT | resources key=value...");
      System.exit(2);
    }
  }

  // ---------------------------------------------------------------- unshade
  static final byte[][][] RELOC = {
    {b("org/jetbrains/kotlin/com/intellij/"), b("com/intellij/")},
    {b("org.jetbrains.kotlin.com.intellij."), b("com.intellij.")},
  };

  /**
   * The patterns are pure ASCII, whose bytes are the same in a class file's modified UTF-8, so
   * matching bytes finds them.
   */
  static byte[] b(String s) { return s.getBytes(StandardCharsets.US_ASCII); }

  static void unshade(Path in, Path out) throws IOException {
    // The work is skipped only when the output is strictly newer than the input jar; equal times
    // rebuild it.
    if (Files.exists(out) && Files.getLastModifiedTime(out).compareTo(Files.getLastModifiedTime(in)) > 0) return;
    // toAbsolutePath keeps getParent non-null for a bare file name.
    Files.createDirectories(out.toAbsolutePath().getParent());
    try (ZipInputStream zin = new ZipInputStream(Files.newInputStream(in));
         ZipOutputStream zout = new ZipOutputStream(Files.newOutputStream(out))) {
      for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
        // readAllBytes stops at the end of the current entry, because ZipInputStream reports end
        // of stream there.
        byte[] data = zin.readAllBytes();
        if (e.getName().endsWith(".class")) data = rewriteClass(data);
        // A fresh entry carrying only the name lets the stream compute size and CRC from the
        // written data, which matters because rewriteClass can change the length; other entry
        // attributes are not carried over.
        zout.putNextEntry(new ZipEntry(e.getName()));
        zout.write(data);
        zout.closeEntry();
      }
    }
    System.out.println("[AndroidPrep] unshaded " + in + " -> " + out);
  }

  /** Rewrites CONSTANT_Utf8 entries of the constant pool; the rest of the class file is copied verbatim. */
  static byte[] rewriteClass(byte[] c) throws IOException {
    DataInputStream in = new DataInputStream(new ByteArrayInputStream(c));
    ByteArrayOutputStream bos = new ByteArrayOutputStream(c.length + 256);
    DataOutputStream out = new DataOutputStream(bos);
    out.writeInt(in.readInt());           // magic
    out.writeShort(in.readUnsignedShort()); // minor
    out.writeShort(in.readUnsignedShort()); // major
    // constant_pool_count is one more than the number of slots, and slot 0 is unused, hence the
    // loop starts at 1.
    int count = in.readUnsignedShort();
    out.writeShort(count);
    for (int i = 1; i < count; i++) {
      int tag = in.readUnsignedByte();
      out.writeByte(tag);
      switch (tag) {
        case 1: { // Utf8 (modified UTF-8; ASCII patterns can be replaced byte-wise)
          byte[] s = new byte[in.readUnsignedShort()];
          in.readFully(s);
          // Both pairs are applied in turn: the slash form matches internal names and descriptors,
          // and the dot form matches names written with dots.
          for (byte[][] r : RELOC) s = replace(s, r[0], r[1]);
          // Both replacements are shorter than their patterns, so the new length still fits the
          // unsigned 16-bit field.
          out.writeShort(s.length);
          out.write(s);
          break;
        }
        // Integer and float entries are 4 bytes.
        case 3: case 4: out.writeInt(in.readInt()); break;
        // Long and double take two pool slots, so i skips the next index.
        case 5: case 6: out.writeLong(in.readLong()); i++; break;
        // Class, string, method type, module and package entries each hold one 2-byte index.
        case 7: case 8: case 16: case 19: case 20: out.writeShort(in.readUnsignedShort()); break;
        // Field, method and interface method refs, name-and-type, dynamic and invokedynamic
        // entries each hold two 2-byte values.
        case 9: case 10: case 11: case 12: case 17: case 18: out.writeInt(in.readInt()); break;
        // A method handle is a 1-byte kind followed by a 2-byte index.
        case 15: out.writeByte(in.readUnsignedByte()); out.writeShort(in.readUnsignedShort()); break;
        // An unknown tag stops the rewrite, because the size of its data, and so where the next
        // entry starts, cannot be known.
        default: throw new IOException("unknown constant pool tag " + tag);
      }
    }
    // Pool entries keep their count and order, so every index used later in the class stays valid
    // and the rest can be copied byte for byte.
    out.write(in.readAllBytes());
    out.flush();
    return bos.toByteArray();
  }

  /**
   * Scans left to right and replaces each non-overlapping occurrence of from. It returns the input
   * array itself when nothing matched. Example:
   * "Lorg/jetbrains/kotlin/com/intellij/psi/PsiElement;" with the slash pair gives
   * "Lcom/intellij/psi/PsiElement;".
   */
  static byte[] replace(byte[] s, byte[] from, byte[] to) {
    ByteArrayOutputStream o = null;
    int last = 0;
    outer:
    for (int i = 0; i + from.length <= s.length; i++) {
      // On the first differing byte, the labelled continue moves on to the next start position.
      for (int j = 0; j < from.length; j++) if (s[i + j] != from[j]) continue outer;
      // The output buffer is created only on the first match.
      if (o == null) o = new ByteArrayOutputStream();
      // Writes the unmatched bytes since the previous match, then the replacement.
      o.write(s, last, i - last);
      o.write(to, 0, to.length);
      last = i + from.length;
      // With the loop's i++, the next scan starts right after the match, so matched bytes are
      // never examined twice.
      i = last - 1;
    }
    if (o == null) return s;
    // Copies the tail after the last match.
    o.write(s, last, s.length - last);
    return o.toByteArray();
  }

  // ---------------------------------------------------------------- resources
  static final Pattern PACKAGE = Pattern.compile("<manifest[^>]*?\\spackage\\s*=\\s*\"([^\"]+)\"", Pattern.DOTALL);

  /**
   * Test-scope AARs are handled first, then the runtime AARs in list order, and aapt runs last
   * because it needs every res dir and package the loop collects. The keys work, classes, gen, apk
   * and aars are required; a missing one makes Paths.get throw.
   */
  static void resources(Map<String, String> o) throws Exception {
    Path work = Paths.get(o.get("work"));
    Path classes = Paths.get(o.get("classes"));
    Path gen = Paths.get(o.get("gen"));
    Path apk = Paths.get(o.get("apk"));
    Files.createDirectories(work);
    Files.createDirectories(classes);
    List<String> aars = readList(o.get("aars"));
    // testAars also needs testClasses. Each AAR that is listed there but not in aars contributes
    // only its classes.jar, with no libs, res or assets.
    if (o.containsKey("testAars")) {
      Path testClasses = Paths.get(o.get("testClasses"));
      for (String p : readList(o.get("testAars"))) {
        // contains compares the path strings exactly, so both lists must spell a shared AAR the
        // same way.
        if (aars.contains(p)) continue;
        Path aar = Paths.get(p);
        String name = uniqueName(aar);
        Path stamp = testClasses.resolve("META-INF/aar-extracted/" + name);
        // This stamp has no time check: once it is written, that AAR is not extracted into
        // testClasses again while the stamp exists.
        if (Files.exists(stamp)) continue;
        Path dir = work.resolve("_test_" + name);
        // Clearing the directory first keeps files from an earlier unpack from mixing in.
        deleteTree(dir);
        unzip(aar, dir);
        if (Files.exists(dir.resolve("classes.jar"))) unzipClasses(dir.resolve("classes.jar"), testClasses);
        Files.createDirectories(stamp.getParent());
        Files.write(stamp, new byte[0]);
        System.out.println("[AndroidPrep] test-scope AAR " + name + " -> " + testClasses);
      }
    }
    List<String> resDirs = new ArrayList<>();
    Set<String> packages = new LinkedHashSet<>();
    Path mergedAssets = work.resolve("_merged_assets");
    // Assets are merged from scratch on every run, so assets removed from a library do not linger.
    deleteTree(mergedAssets);
    Files.createDirectories(mergedAssets);
    Path appAssets = o.containsKey("assets") ? Paths.get(o.get("assets")) : null;
    // The app's assets go in first, so they win over any library asset with the same path.
    if (appAssets != null && Files.isDirectory(appAssets)) copyTree(appAssets, mergedAssets);

    int n = 0;
    for (String p : aars) {
      Path aar = Paths.get(p);
      String name = uniqueName(aar);
      Path dir = work.resolve(name);
      Path stamp = dir.resolve(".unpacked");
      // Re-unpacks when the stamp is missing or older than the AAR file.
      if (!Files.exists(stamp) || Files.getLastModifiedTime(stamp).compareTo(Files.getLastModifiedTime(aar)) < 0) {
        deleteTree(dir);
        unzip(aar, dir);
        // The stamp is written only after unzip has finished, so an interrupted unpack is redone
        // on the next run.
        Files.write(stamp, new byte[0]);
      }
      // classes.jar + libs/*.jar -> target/classes (on both the compile and the test classpath)
      Path classesStamp = classes.resolve("META-INF/aar-extracted/" + name);
      // This extraction is guarded only by the stamp existing, so it runs once per uniqueName.
      // Because the stamp lives inside classes, emptying that dir makes it run again.
      if (!Files.exists(classesStamp)) {
        List<Path> jars = new ArrayList<>();
        if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
        if (Files.isDirectory(dir.resolve("libs")))
          try (DirectoryStream<Path> ds = Files.newDirectoryStream(dir.resolve("libs"), "*.jar")) { ds.forEach(jars::add); }
        // classes.jar is extracted first, then the libs jars in listing order; a later jar
        // overwrites an earlier file with the same name.
        for (Path j : jars) unzipClasses(j, classes);
        Files.createDirectories(classesStamp.getParent());
        Files.write(classesStamp, new byte[0]);
      }
      Path res = dir.resolve("res");
      // A res dir that holds only empty folders is skipped, since hasFiles looks for regular
      // files.
      if (Files.isDirectory(res) && hasFiles(res)) resDirs.add(res.toString());
      Path rtxt = dir.resolve("R.txt");
      String manifest = Files.exists(dir.resolve("AndroidManifest.xml"))
          ? new String(Files.readAllBytes(dir.resolve("AndroidManifest.xml")), StandardCharsets.UTF_8) : "";
      Matcher m = PACKAGE.matcher(manifest);
      // A library gets its own R class only if it has resources: either a non-empty R.txt or the
      // res dir just added above. Example: package="androidx.appcompat" with a res dir adds
      // androidx.appcompat, while a manifest with no package attribute, or no manifest at all,
      // adds nothing.
      if (m.find() && ((Files.exists(rtxt) && Files.size(rtxt) > 0) || resDirs.contains(res.toString())))
        packages.add(m.group(1));
      // Library assets are copied in aars order after the app's, and a path that is already
      // present is kept.
      if (Files.isDirectory(dir.resolve("assets"))) copyTree(dir.resolve("assets"), mergedAssets);
      n++;
    }

    // gen is cleared so that R files for packages no longer listed disappear.
    deleteTree(gen);
    Files.createDirectories(gen);
    Files.createDirectories(apk.toAbsolutePath().getParent());
    // Removing the old apk means a failed aapt run leaves no stale apk behind.
    Files.deleteIfExists(apk);
    // -f overwrites existing files, -m puts R.java in package directories under gen, and
    // --auto-add-overlay accepts resources from later -S dirs that the first one does not declare.
    List<String> cmd = new ArrayList<>(Arrays.asList(o.getOrDefault("aapt", "aapt"), "package", "-f", "-m",
        "--auto-add-overlay", "--no-version-vectors",
        "-M", o.get("manifest"), "-I", o.get("framework"), "-J", gen.toString(), "-F", apk.toString()));
    // The app's res comes first among the -S dirs; aapt gives earlier directories precedence, so
    // the app overrides the libraries.
    if (o.containsKey("res")) { cmd.add("-S"); cmd.add(o.get("res")); }
    for (String r : resDirs) { cmd.add("-S"); cmd.add(r); }
    // -A is passed only when at least one asset file was merged.
    if (hasFiles(mergedAssets)) { cmd.add("-A"); cmd.add(mergedAssets.toString()); }
    if (o.containsKey("customPackage")) { cmd.add("--custom-package"); cmd.add(o.get("customPackage")); }
    // The packages are joined with ':', and aapt emits an R class for each of them with the same
    // ids as the app's R.
    if (!packages.isEmpty()) { cmd.add("--extra-packages"); cmd.add(String.join(":", packages)); }
    // The full command, one argument per line, is kept in the work dir so the aapt call can be
    // repeated by hand.
    Files.write(work.resolve("aapt-command.txt"), String.join("\n", cmd).getBytes(StandardCharsets.UTF_8));
    System.out.println("[AndroidPrep] " + n + " AARs, " + resDirs.size() + " res dirs, R for " + packages.size()
        + " library packages; running aapt (full command in " + work.resolve("aapt-command.txt") + ")");
    // inheritIO sends aapt's output to this process's console. A non-zero exit code throws, so
    // main ends with an exception.
    Process pr = new ProcessBuilder(cmd).inheritIO().start();
    int rc = pr.waitFor();
    if (rc != 0) throw new IllegalStateException("aapt failed with exit code " + rc);
  }

  /** artifactId-version plus a short hash of the full path: "core-1.1.0" exists in several groups. */
  static String uniqueName(Path aar) {
    String base = aar.getFileName().toString().replaceAll("\\.aar$", "");
    // The hash is taken from the absolute path string, so the same AAR reached through another
    // path gets another directory. toHexString prints a negative hash in two's complement, so the
    // suffix never has a sign.
    return base + "-" + Integer.toHexString(aar.toAbsolutePath().toString().hashCode());
  }

  static List<String> readList(String file) throws IOException {
    // Entries are split on the platform path separator, ':' or ';'. An empty or blank file gives
    // an empty list, and the returned list is mutable.
    String s = new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8).trim();
    return s.isEmpty() ? new ArrayList<>() : new ArrayList<>(Arrays.asList(s.split(Pattern.quote(File.pathSeparator))));
  }

  static boolean hasFiles(Path d) throws IOException {
    // Walks the whole tree, so a file in any subfolder counts and empty folders do not.
    try (var s = Files.walk(d)) { return s.anyMatch(Files::isRegularFile); }
  }

  static void unzip(Path zip, Path dest) throws IOException {
    try (ZipInputStream zin = new ZipInputStream(Files.newInputStream(zip))) {
      for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
        // normalize resolves '..' parts, and the startsWith check rejects any entry that would
        // land outside dest.
        Path t = dest.resolve(e.getName()).normalize();
        if (!t.startsWith(dest)) throw new IOException("bad zip entry " + e.getName());
        if (e.isDirectory()) { Files.createDirectories(t); continue; }
        // Parent dirs are created for each file because a zip need not list its directories as
        // entries.
        Files.createDirectories(t.getParent());
        // Copies only the current entry and replaces any file left from an earlier unpack.
        Files.copy(zin, t, StandardCopyOption.REPLACE_EXISTING);
      }
    }
  }

  static void unzipClasses(Path jar, Path dest) throws IOException {
    try (ZipInputStream zin = new ZipInputStream(Files.newInputStream(jar))) {
      for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
        String nm = e.getName();
        // Directories are created on demand below, and each jar's MANIFEST.MF and any
        // module-info.class are left out of the merged tree.
        if (e.isDirectory() || nm.equals("META-INF/MANIFEST.MF") || nm.endsWith("module-info.class")) continue;
        Path t = dest.resolve(nm).normalize();
        if (!t.startsWith(dest)) throw new IOException("bad zip entry " + nm);
        Files.createDirectories(t.getParent());
        // Unlike copyTree, a later jar overwrites earlier files here.
        Files.copy(zin, t, StandardCopyOption.REPLACE_EXISTING);
      }
    }
  }

  static void copyTree(Path from, Path to) throws IOException {
    try (var s = Files.walk(from)) {
      // Files.walk is pre-order, so each directory is created before the files in it.
      for (Path p : (Iterable<Path>) s::iterator) {
        // Resolving the relative path as a string lets from and to sit on different file systems.
        Path t = to.resolve(from.relativize(p).toString());
        if (Files.isDirectory(p)) Files.createDirectories(t);
        else if (!Files.exists(t)) Files.copy(p, t); // first one wins (app, then libraries in classpath order)
      }
    }
  }

  static void deleteTree(Path d) throws IOException {
    if (!Files.exists(d)) return;
    try (var s = Files.walk(d)) {
      // Reverse order puts children before their parents, so each directory is empty when it is
      // deleted. File.delete reports failure only by returning false, which is ignored here.
      s.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
    }
  }
}
