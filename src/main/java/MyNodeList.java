import java.util.Enumeration;
import java.util.Vector;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

class MyNodeList implements NodeList {
  Vector nodes = new Vector();
  
  /**
   * Copies every element up front, so the list keeps a fixed membership however the enumeration's
   * source changes later.
   */
  MyNodeList(Enumeration e) {
    while (e.hasMoreElements()) nodes.addElement(e.nextElement());
  }
  /**
    * Returns the length of this node list. The range of valid child node
    * indices is 0 to <code>length-1</code> inclusive.
    */
  public int getLength() {
    return nodes.size();
  }
  
  /**
    * Returns the <code>j</code> th node in the list.
    * @param j Number of the node in the list.
    * @see org.w3c.dom.Node
    */
  public Node item(int j) {
    // An index outside 0 to length-1 throws from Vector.
    return (Node)nodes.elementAt(j);
  }
}
