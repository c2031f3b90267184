/*
 * The tests chain the command-line tools as a user would. Simple2XML turns a template into XML,
 * TL2Java turns that XML into Java source, the system compiler builds it against the project's
 * classes, and the generated main writes the report. XML2simple and ProgramWriter are checked on
 * their own. Standard output is swapped for a buffer wherever a tool writes there, and every file
 * lands in a temporary folder.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;

import javax.tools.ToolProvider;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs each program through its main, as from the command line, on the README's example.
 */
public class ToolsTest {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();
  /**
   * These are relative paths, so the tests must run from the project's root directory.
   */
  static final File TEMPLATE = new File("example/report.tl");
  static final File DATA = new File("example/order.xml");
  /**
   * JUnit makes a new instance for each test, so this is the stream in place before that test.
   */
  final PrintStream stdout = System.out;

  @After public void restoreStdout() {
    System.setOut(stdout);
    System.setIn(System.in);
  }

  /** Sends System.out to the returned buffer until the test ends. */
  ByteArrayOutputStream captureStdout() {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    System.setOut(new PrintStream(bytes, true));
    return bytes;
  }

  String read(File f) throws Exception {
    // Decodes as UTF-8 so comparisons do not depend on the platform's default charset.
    return new String(Files.readAllBytes(f.toPath()), "UTF-8");
  }

  /** Simple2XML keeps its reader state in statics, so each run in this JVM starts it afresh. */
  File toXml(File template) throws Exception {
    Simple2XML.nextchar=-2; Simple2XML.linecount=1; Simple2XML.errorcount=0;
    File xml = tmp.newFile();
    Simple2XML.main(new String[] {template.getPath(), xml.getPath()});
    return xml;
  }

  /** Compiles a generated class against the project's classes and returns it loaded. */
  Class compile(File java, String className) throws Exception {
    File classes = java.getParentFile();
    // The directory or jar that holds the project's own classes, found through one of them.
    String cp = new File(XPathContext.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
    // Null streams fall back to the standard ones; 0 means the source compiled.
    assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-cp", cp, "-d", classes.getPath(), java.getPath()));
    // The generated class has no package, so its class file sits beside the source in the loader's
    // root directory; the test's own loader is the parent, so project classes resolve.
    return new URLClassLoader(new URL[] {classes.toURI().toURL()}, getClass().getClassLoader()).loadClass(className);
  }

  @Test public void simple2xmlTranslatesConstructsAndEmbedsErrors() throws Exception {
    Simple2XML.nextchar=-2; Simple2XML.linecount=1; Simple2XML.errorcount=0;
    // With no arguments main reads standard input and writes standard output; the input ends with
    // an unknown # construct inside a #for that is never closed.
    System.setIn(new ByteArrayInputStream("a ## <b> #.#\n#if \"x\"#y#else#z#fi# #for v \"p\"#q #zz".getBytes()));
    ByteArrayOutputStream out = captureStdout();
    Simple2XML.main(new String[0]);
    String xml = out.toString();
    assertTrue(xml, xml.contains("<tl>a # &lt;b&gt; <empty  whitespace=\"reverse\"/>\n<if path=\"x\">y<else>z</else></if> "));
    // The error is printed as a line-numbered message ahead of the XML and, as the next assertion
    // shows, also embedded where it occurred.
    assertTrue(xml, xml.startsWith("line 2: Unknown #z\n"));
    assertTrue(xml, xml.contains("<for var=\"v\" path=\"p\">q *** Error=Unknown #z ****** Error=expecting #end for #for from line 2 ***z</tl>"));
  }

  @Test public void generatedProgramGeneratorPrintsTheExample() throws Exception {
    File dir = tmp.newFolder();
    File java = new File(dir, "Report.java");
    TL2Java.main(new String[] {toXml(TEMPLATE).getPath(), java.getPath()});
    File text = new File(dir, "order.txt");
    // The cast to Object makes the array the single argument of invoke instead of its argument
    // list.
    compile(java, "Report").getMethod("main", String[].class).invoke(null, (Object) new String[] {DATA.getPath(), text.getPath()});
    assertEquals("Order 1042 for Ada Lovelace:\n  2 x notebook,\n  1 x pencil,\n  3 x eraser\nNot paid yet.\nItems in all: 6", read(text));
  }

  @Test public void tl2javaWritesACompleteClassToStdout() throws Exception {
    File plain = tmp.newFile("plain.tl");
    Files.write(plain.toPath(), "Hello #\"customer\"#".getBytes());
    // Each template is paired with the class name its generated source is expected to declare.
    String[][] runs = { {plain.getPath(), "MyPG"}, {TEMPLATE.getPath(), "Report"} };
    for (int j=0; j<runs.length; ++j) {
      ByteArrayOutputStream out = captureStdout();
      TL2Java.main(new String[] {toXml(new File(runs[j][0])).getPath()});
      File java = new File(tmp.newFolder(), runs[j][1] + ".java");
      // Saved under the class name, since javac requires a public class to sit in a file of that
      // name.
      Files.write(java.toPath(), out.toByteArray());
      assertTrue(out.toString(), out.toString().contains("public class " + runs[j][1] + " {"));
      compile(java, runs[j][1]);
    }
  }

  @Test public void xml2simpleGivesBackTheTemplateAndAnHtmlListing() throws Exception {
    File xml = toXml(TEMPLATE);
    File text = tmp.newFile("report.txt");
    XML2simple.main(new String[] {xml.getPath(), text.getPath()});
    assertEquals(read(TEMPLATE), read(text));
    File html = tmp.newFile("report.html");
    // This call differs from the one above only in the output file's extension.
    XML2simple.main(new String[] {xml.getPath(), html.getPath()});
    String listing = read(html);
    assertTrue(listing, listing.startsWith("<html><head><title>"));
    assertTrue(listing, listing.contains("<font color=red>#.for item \"item\"#</font>\n  <font color=red>#\"$item/@qty\"#</font> x "));
  }

  @Test public void programWriterIndentsAfterEachNewline() {
    java.io.StringWriter s = new java.io.StringWriter();
    ProgramWriter out = new ProgramWriter(s);
    out.setIndent("  ");
    out.print("a\nb");
    out.println("c");
    out.print('d');
    out.flush();
    // The first line gets no indent; each line after a newline does, whether the newline came from
    // print or println.
    assertEquals("a\n  bc\n  d", s.toString());
  }
}
