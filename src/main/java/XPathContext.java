/*
 * Holds a DOM document plus a current node, position and size, and evaluates XPath expressions
 * against that state through a DomQueryMgr and its inner context. The constructors, push, pop and
 * setDocument all call setup, which rebuilds the manager and inner context from the fields and
 * registers the stored variables again. push and pop work as a stack and must be balanced; a pop
 * with no matching push throws from java.util.Stack. setNode, setPosition and setSize update the
 * inner context in place without rebuilding it.
 */
import com.belnonex.xml.omquery.DomQueryMgr;
import com.belnonex.xml.omquery.JAXP_ProcessorImpl;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class XPathContext {
    private Document document;
    private Node node;
    /**
     * Snapshot taken on each push so that pop can restore the previous node, position and size.
     */
    class SaveContext {
    	Node node;
    	int position, size;
    	};
    /**
     * A lone node evaluates with position 1 of size 1.
     */
    private int size = 1, position = 1;
    private Hashtable variables = new Hashtable();
    
    private DomQueryMgr query_mgr;
    private com.belnonex.xml.omquery.XPathContext ctx;
    private Stack saveStack = new Stack();
    
    public XPathContext(Document d, Node n, int p, int s) {
    	document = d;
    	node = n;
    	position = p;
    	size = s;
    	setup();
    	}
    
    void setup() {
    	query_mgr = new DomQueryMgr(document);
    	ctx = query_mgr.createXPathContext();
    	ctx.setSize(size);
    	ctx.setPosition(position);
    	ctx.setDomNode(node);
    	// Variables are kept in the table because each rebuild creates a fresh inner context that
    	// starts without them.
    	Enumeration e = variables.keys();
    	while (e.hasMoreElements()) {
    		String key = (String) e.nextElement();
    		try {
    			setVariable(key, variables.get(key));
    			}
    		catch (Exception e1) {
    			// values of unsupported types are skipped
    			}
    		}
    	}
    
    /**
     * Only document, node, position and size are taken from x. The variable table starts empty.
     */
    public XPathContext(XPathContext x) {
    	document = x.getDocument();
    	node = x.getNode();
    	position = x.getPosition();
    	size = x.getSize();
    	setup();
    	}
    
    public XPathContext(String xmlSource) throws Exception {
    	InputSource input;
    	// The file path is turned into a file: URI and used as the system id of the input.
    	input = new InputSource(createURL(xmlSource));
    	JAXP_ProcessorImpl xmlproc = new JAXP_ProcessorImpl ();
    	document = xmlproc.load(input);
    	// Evaluation starts at the root element, not at the document node.
    	node = document.getDocumentElement();
    	position = 1;
    	size = 1;
    	setup();
    	}
    
    public double evalNumber(String path) throws Exception {
    	return query_mgr.getNumberByXPath(path, ctx);
    	}
    
    public boolean evalBoolean(String path) throws Exception {
    	return query_mgr.getBooleanByXPath(path, ctx);
    	}
    
    public String evalString(String path) throws Exception {
    	return query_mgr.getStringByXPath(path, ctx);
    	}
    
    public NodeList evalNodeSet(String path) throws Exception {
    	// The enumeration from the manager is wrapped as a NodeList for indexed access.
    	return new MyNodeList(query_mgr.getNodesByXPath(path, ctx));
    	}
    
    public void push(Node n, int p, int s) {
    	SaveContext save = new SaveContext();
    	save.node = node;
    	save.position = position;
    	save.size = size;
    	saveStack.push(save);
    	node = n;
    	position = p;
    	size = s;
    	// Rebuilding here makes the new node, position and size visible to the next evaluation.
    	setup();
    	}
    
    public void pop() throws Exception {
    	SaveContext save = (SaveContext) saveStack.pop();
    	node = save.node;
    	position = save.position;
    	size = save.size;
    	setup();
    	}
    
    public void setDocument(Document d) {
    	document = d;
    	setup();
    	}
    
    public Document getDocument() {
    	return document;
    	}
    
    public void setNode(Node n) {
    	node = n;
    	ctx.setDomNode(n);
    	}
    
    public Node getNode() {
    	return node;
    	}
    
    public void setPosition(int j) {
    	position = j;
    	ctx.setPosition(j);
    	}
    
    public int getPosition() {
    	return position;
    	}
    
    public void setSize(int j) {
    	size = j;
    	ctx.setSize(j);
    	}
    
    public int getSize() {
    	return size;
    	}
    
    public void setVariable(String var, Object value) throws Exception {
    	// The value is stored before its type is checked, so an unsupported value stays in the
    	// table; setup later skips it. A null value fails here, because Hashtable rejects nulls.
    	variables.put(var, value);
    	if (value instanceof Double)
    		ctx.addNumberVariable(var, (Double) value);
    	else if (value instanceof Node)
    		ctx.addSingleNodeVariable(var, (Node) value);
    	else if (value instanceof String)
    		ctx.addStringVariable(var, (String) value);
    	else if (value instanceof Boolean)
    		ctx.addBooleanVariable(var, ((Boolean) value).booleanValue());
    	else if (value instanceof NodeList) {
    		NodeList nl = (NodeList) value;
    		// The NodeList is copied into an array and passed whole, from offset 0 to its length.
    		Node[] nodearray = new Node[nl.getLength()];
    		for (int j=0 ; j<nl.getLength() ; j++)
    			nodearray[j] = nl.item(j);
    		ctx.addNodeArrayVariable(var, nodearray, 0, nodearray.length);
    		}
    	else throw new Exception("setVariable(" + var + ", " + value.getClass().getName() + ")");
    	}
    
    public Object getVariable(String var) {
    	return variables.get(var);
    	}
 
    private static String createURL(String path) {
		File f = new File (path);
		String uri = f.getAbsolutePath ();
		char sep = System.getProperty ("file.separator").charAt (0);
		uri = uri.replace (sep, '/');
		if (uri.charAt (0) != '/')
			uri = '/' + uri;
		uri = "file://" + uri;
		return uri;
    	}
    }
