/*
 * Turns an XML template tree into a flat text syntax: each element becomes a keyword directive
 * between delimiter1 and delimiter2, and each text node is copied out escaped. translate walks the
 * children of the context's current node and pushes each one onto the shared XPathContext before
 * reading its attributes. For elements with a body it recurses, so the nested output comes between
 * the opening and closing directives. main sets the static delimiters and the genhtml flag before
 * the walk starts, so every method sees the same settings.
 */
import java.io.FileOutputStream;
import java.io.PrintWriter;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XML2simple {
	/**
	 * Static and changed by main in HTML mode, so they must be set before translate runs.
	 */
	static String delimiter1 = "#";
	static String delimiter2 = "#";
	static boolean genhtml;
	
	boolean translate(XPathContext context, PrintWriter out) {
		try {
			NodeList x = context.evalNodeSet("*|text()");
			for (int j=0 ; j<x.getLength() ; j++) {
				Node n = x.item(j);
				// Positions are 1-based as XPath expects, so the third of five children is pushed
				// as (n, 3, 5).
				context.push(n, j+1, x.getLength());
				switch(n.getNodeType()) {
					case Node.ELEMENT_NODE:
						String ename = n.getNodeName();
						// The path is wrapped in double quotes before escaping, so path="a/b" is
						// written as "a/b", and a '#' in the path is doubled.
						String path = translateText("\"" + context.evalString("@path") + "\"");
						// With whitespace="reverse" the opening becomes "#." instead of "#". Only
						// the opening delimiter of this element gets the marker.
						String del1 = delimiter1 + (context.evalString("@whitespace").equals("reverse") ? "." : "");
						// With the default delimiters, <value path="x"/> produces #"x"#.
						if (ename.equals("value")) out.print(del1 + path + delimiter2);
						else if (ename.equals("for")) {
							out.print(del1 + "for " + context.evalString("@var") + " " + path + delimiter2);
							// A failure deep in the recursion returns false at once, and each
							// outer level passes it up.
							if (!translate(context, out)) return false;
							// The closing directive uses plain delimiter1, so it never carries the
							// reverse marker.
							out.print(delimiter1 + "end" + delimiter2);
						}
						else if (ename.equals("if")) {
							out.print(del1 + "if " + path + delimiter2);
							if (!translate(context, out)) return false;
							out.print(delimiter1 + "fi" + delimiter2);
						}
						else if (ename.equals("else")) {
							out.print(del1 + "else" + delimiter2);
							// else writes no closing directive of its own.
							if (!translate(context, out)) return false;
						}
						else if (ename.equals("expr")) {
							out.print(del1 + "(");
							if (!translate(context, out)) return false;
							out.print(")" + delimiter2);
						}
						else if (ename.equals("java")) {
							out.print(del1 + " ");
							if (!translate(context, out)) return false;
							out.print(delimiter2);
						}
						else if (ename.equals("empty")) out.print(del1 + delimiter2);
						else if (ename.equals("declarations")) {
							out.print(del1 + "declarations ");
							if (!translate(context, out)) return false;
							out.print(delimiter2);
						}
						else if (ename.equals("declare")) {
							out.print(del1 + "declare");
							// Each attribute except whitespace is written as name=value. The value
							// is quoted and escaped, so a"b becomes "a\"b".
							NodeList atts = context.evalNodeSet("@*");
							for (int k=0 ; k<atts.getLength() ; k++) {
								Node att = atts.item(k);
								String aname = att.getNodeName();
								if (!aname.equals("whitespace"))
									out.print(" " + aname + "=" + translateText(quoteString(att.getNodeValue())));
							}
							out.print(delimiter2);
						}
						else out.print(del1 + "UNKNOWN CONSTRUCT: " + ename + delimiter2);
						break;
					case Node.TEXT_NODE:
						// The text node's string value goes through translateText, so '#' and, in
						// HTML mode, '&' and '<' are escaped.
						out.print(translateText(context.evalString(".")));
						break;
					}
				// Restores the parent's node, position and size after each child, so the caller's
				// context is back as it was.
				context.pop();
				}
			return true;
			}
		catch (Exception e) {
			// The error is reported on standard output and turned into a false result.
			System.out.println("Exception in translate: " + e.getMessage());
			e.printStackTrace();
			return false;
			}
		}
	
	/**
	 * Doubles every '#'. In HTML mode it also escapes '&' and then '<'. The '&' pass must run
	 * first, or the '&' of "&lt;" would become "&amp;lt;". For example, "a#<b" becomes "a##&lt;b".
	 * Strings with none of these characters are returned unchanged.
	 */
	String translateText(String s) {
		// Skips the rewrite when none of the escaped characters occur, as in HTML mode with "a<"
		// or in plain mode with "a#".
		if (s.indexOf("#")>=0 || (genhtml && (s.indexOf("<")>=0 || s.indexOf("&")>=0))) {
			String r = "";
			int j;
			while ((j=s.indexOf("#")) >= 0) {
				r += s.substring(0, j) + "##";
				s = s.substring(j+1);
				}
			// In plain mode only '#' is escaped, so '<' and '&' pass through.
			if (!genhtml)
				return r + s;
			else {
				s = r + s;
				r = "";
				while ((j=s.indexOf("&")) >= 0) {
					r = r + s.substring(0, j) + "&amp;";
					s = s.substring(j+1);
					}
				s = r + s;
				r = "";
				while ((j=s.indexOf("<")) >= 0) {
					r = r + s.substring(0, j) + "&lt;";
					s = s.substring(j+1);
					}
				return r + s;
				}
			}
		return s;
		}
	
	/**
	 * Escapes newline, double quote, tab and backslash, then wraps the result in double quotes.
	 * Other control characters pass through unchanged.
	 */
	String quoteString(String t) {
		String r = "";
		for (int j=0 ; j<t.length() ; j++) {
			char c = t.charAt(j);
			if (c=='\n')
				r += "\\n";
			else if (c=='"')
				r += "\\\"";
			else if (c=='\t')
				r += "\\t";
			else if (c=='\\')
				r += "\\\\";
			else
				r += c;
			}
		return "\"" + r + "\"";
		}
	
	public static void main(String[] args) {
		try {
			// Stays empty when no output file is given, so writing to standard output is always
			// plain text.
			String outputFilename = "";
			PrintWriter out;
			if (args.length>=2)
				out = new PrintWriter(new FileOutputStream(outputFilename = args[1]));
			else
				out = new PrintWriter(System.out);
			XML2simple tr = new XML2simple();
			if (outputFilename.endsWith(".html")) {
				// "#" becomes "<font color=red>#" and "#</font>", so every directive shows in red
				// while the doubling of '#' still works.
				delimiter1 = "<font color=red>" + delimiter1;
				delimiter2 += "</font>";
				genhtml = true;
				out.println("<html><head><title>" + args[0] + "</title></head>");
				out.println("<body><h3>" + args[0] + "</h3><pre><code>");
				}
			// The walk starts at the document element, because that is where the String
			// constructor places the context.
			tr.translate(new XPathContext(args[0]), out);
			if (genhtml) out.println("</code></pre></body></html>");
			// Closing flushes the buffered writer. When the writer wraps System.out, this also
			// closes standard output.
			out.close();
			}
		catch (Exception e) {
			e.printStackTrace();
			}
		}
	}
