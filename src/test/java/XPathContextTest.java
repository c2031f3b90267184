/*
 * Exercises an XPathContext built from a file name, whose context node starts at the document's
 * order element. Push and pop stack a node with its position and size, variables take several Java
 * types, and setters change the current state.
 */
import static org.junit.Assert.*;

import java.util.EmptyStackException;

import org.junit.Test;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XPathContextTest {
  XPathContext context = new XPathContext("example/order.xml");

  /**
   * Declared only to pass on the Exception that the field initializer's constructor may throw.
   */
  public XPathContextTest() throws Exception {}

  @Test public void pushAndPopSetTheNodePositionAndSize() throws Exception {
    NodeList items = context.evalNodeSet("item");
    assertEquals(3, items.getLength());
    // The second of three items, so position() is 2 and last() is 3.
    context.push(items.item(1), 2, 3);
    assertEquals("pencil", context.evalString("."));
    assertEquals(2.0, context.evalNumber("position()"), 0);
    assertTrue(context.evalBoolean("position()!=last()"));
    context.push(items.item(2), 3, 3);
    assertFalse(context.evalBoolean("position()!=last()"));
    context.pop();
    context.pop();
    assertEquals("order", context.evalString("name()"));
    try {
      // The starting state is not on the stack, so a third pop fails.
      context.pop();
      fail("pop without push");
    } catch (EmptyStackException e) {}
  }

  @Test public void variablesOfEachTypeAndARefusedOne() throws Exception {
    NodeList items = context.evalNodeSet("item");
    context.setVariable("n", Double.valueOf(2));
    context.setVariable("s", "x");
    context.setVariable("b", Boolean.TRUE);
    context.setVariable("first", items.item(0));
    context.setVariable("items", items);
    context.push(items.item(2), 3, 3);
    // $n * 2 is 4, the qty values sum to 6 and the string value of $first is notebook; the
    // variables outlive the push.
    assertEquals("x:4:6:notebook", context.evalString("concat($s, ':', $n * 2, ':', sum($items/@qty), ':', $first)"));
    assertTrue(context.evalBoolean("$b"));
    try {
      context.setVariable("i", Integer.valueOf(1));
      fail("Integer accepted");
    } catch (Exception e) {
      assertEquals("setVariable(i, java.lang.Integer)", e.getMessage());
    }
    assertEquals(Integer.valueOf(1), context.getVariable("i"));
    try {
      // A copy made from a context does not carry its variables.
      new XPathContext(context).evalString("$s");
      fail("a copy has the variables");
    } catch (Exception e) {}
  }

  @Test public void settersChangeTheContextInPlace() throws Exception {
    Node customer = context.evalNodeSet("customer").item(0);
    context.setNode(customer);
    context.setPosition(4);
    context.setSize(5);
    assertEquals("Ada Lovelace 4 5", context.evalString("concat(., ' ', position(), ' ', last())"));
  }
}
