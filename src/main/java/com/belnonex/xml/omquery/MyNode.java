/*
 * Placeholder xt node that answers every query with null, false or 0, reports itself as its own
 * root and returns the constant 3 from getType. The only state it holds is a namespace prefix map,
 * either passed in or taken as the empty map of a name table.
 */
package com.belnonex.xml.omquery;

import com.jclark.xsl.om.Name;
import com.jclark.xsl.om.NameTable;
import com.jclark.xsl.om.NamespacePrefixMap;
import com.jclark.xsl.om.Node;
import com.jclark.xsl.om.SafeNodeIterator;

import java.net.URL;

class MyNode implements Node {
	NamespacePrefixMap nspm;
	
	public MyNode(NameTable nt) {
		nspm = nt.getEmptyNamespacePrefixMap();
		}
	
	public MyNode(NamespacePrefixMap nspm) {
		this.nspm = nspm;
		}
	
	boolean canStrip() {
		return false;
		}
	
	public int compareTo(Node node) {
		return 0;
		}
	
	public Node getAttribute(Name name) {
		return null;
		}
	
	public String getAttributeValue(Name name) {
		return null;
		}
	
	public SafeNodeIterator getAttributes() {
		return null;
		}
	
	public SafeNodeIterator getChildren() {
		return null;
		}
	
	public String getData() {
		return null;
		}
	
	public Node getElementWithId(String s) {
		return null;
		}
	
	public SafeNodeIterator getFollowingSiblings() {
		return null;
		}
	
	public String getGeneratedId() {
		return null;
		}
	
	public int getLineNumber() {
		return 0;
		}
	
	public Name getName() {
		return null;
		}
	
	public NamespacePrefixMap getNamespacePrefixMap() {
		return nspm;
		}
	
	public Node getParent() {
		return null;
		}
	
	public Node getRoot() {
		return this;
		}
	
	public byte getType() {
		return 3;
		}
	
	public URL getURL() {
		return null;
		}
	
	public String getUnparsedEntityURI(String s) {
		return null;
		}
	
	public boolean isId(String s) {
		return false;
		}
	}
