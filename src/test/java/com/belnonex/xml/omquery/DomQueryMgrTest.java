/*
 * Loads a small document through JAXP_ProcessorImpl and queries it with DomQueryMgr on plain DOM
 * nodes. The tests cover result order, every kind of node as the context, namespace bindings, an
 * XPathContext with position, size and variables, and expressions that must throw.
 */
package com.belnonex.xml.omquery;

import static org.junit.Assert.*;

import com.jclark.xsl.om.NamespacePrefixMap;
import com.jclark.xsl.om.XSLException;

import java.io.StringReader;
import java.util.Enumeration;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class DomQueryMgrTest {
  /**
   * The DTD makes id an ID attribute for getElementById; the children of r are, in order, text, e,
   * text, a:e, a processing instruction and a comment.
   */
  static final String XML = "<!DOCTYPE r [<!ATTLIST e id ID #IMPLIED>]>"
    + "<r xmlns:a='urn:a'>one<e id='k'>2</e>three<a:e>4</a:e><?pi x?><!--c--></r>";
  final Document document;
  final DomQueryMgr mgr;
  final Node root;

  public DomQueryMgrTest() throws Exception {
    document = new JAXP_ProcessorImpl().load(new InputSource(new StringReader(XML)));
    mgr = new DomQueryMgr(document);
    root = document.getDocumentElement();
  }

  String names(Enumeration e) {
    String s = "";
    while (e.hasMoreElements()) s += ((Node) e.nextElement()).getNodeName() + " ";
    return s;
  }

  @Test public void jaxpProcessorLoadsAndFindsById() {
    assertEquals("2", new JAXP_ProcessorImpl().getElementById(document, "k").getTextContent());
    assertNull(new JAXP_ProcessorImpl().getElementById(document, "none"));
  }

  @Test public void nodesComeInDocumentOrderFromEveryKindOfNode() throws Exception {
    // The union comes back in document order, with text and elements interleaved.
    assertEquals("#text e #text a:e ", names(mgr.getNodesByXPath(root, "*|text()")));
    // id is the attribute of the e at index 1; its parent axis gives that element.
    Node text = root.getFirstChild(), id = root.getChildNodes().item(1).getAttributes().item(0);
    Node pi = root.getChildNodes().item(4), comment = root.getLastChild();
    assertEquals("e ", names(mgr.getNodesByXPath(text, "following-sibling::*[1]")));
    assertEquals("e ", names(mgr.getNodesByXPath(id, "..")));
    assertEquals("a:e ", names(mgr.getNodesByXPath(pi, "preceding-sibling::*[1]")));
    // name() of a processing instruction is its target.
    assertEquals("pi", mgr.getStringByXPath(comment, "name(preceding-sibling::node()[1])"));
    assertEquals("r ", names(mgr.getNodesByXPath(document, "*")));
  }

  @Test public void namespaceMapBindsPrefixes() throws Exception {
    // bind returns a new map, so the empty map stays unbound for the call below.
    NamespacePrefixMap map = mgr.getEmptyNamespacePrefixMap().bind("p", "urn:a");
    assertEquals("4", mgr.getStringByXPath(root, "p:e", map));
    assertTrue(mgr.getBooleanByXPath(root, "p:e = 4", map));
    try {
      mgr.getStringByXPath(root, "p:e");
      fail("unbound prefix");
    } catch (XSLException e) {}
  }

  @Test public void contextGivesPositionSizeAndVariables() throws Exception {
    XPathContext context = mgr.createXPathContext(root, mgr.getEmptyNamespacePrefixMap(), 2, 5);
    // Start 1 and length 2 take e and r, in that array order.
    context.addNodeArrayVariable("v", new Node[] {root, root.getChildNodes().item(1), root}, 1, 2);
    context.addStringVariable("s", "7");
    // 2 + 5 + 2 + 7 gives 16; the string "7" converts to a number.
    assertEquals(16.0, mgr.getNumberByXPath("position() + last() + count($v) + $s", context), 0);
    assertEquals("e r ", names(mgr.getNodesByXPath("$v", context)));
  }

  @Test public void badExpressionsThrow() throws Exception {
    // A syntax error, an unbound variable and an unknown function.
    String[] bad = { "1 +", "$missing", "nofunction()" };
    for (int j = 0; j < bad.length; j++) {
      try {
        mgr.getNumberByXPath(root, bad[j]);
        fail(bad[j]);
      } catch (XSLException e) {}
    }
    try {
      mgr.getNodesByXPath(root, "1 + 1");
      fail("a number as a node-set");
    } catch (XSLException e) {}
  }
}
