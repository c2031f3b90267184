/*
 * Turns the XML produced from a template into Java source for a program generator class. generate
 * writes the imports, class header, declarations, a main method and a history table, and calls
 * generate2 for the body of the generated generate method. generate2 walks the children of the
 * current context node and emits print calls for text and values; for, if and else blocks are
 * nested through recursion. An XPathContext holds the current node through paired push and pop
 * calls, and the ProgramWriter indent tracks nesting depth. Failures are reported by returning
 * false up the call chain.
 */
import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.Properties;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class TL2Java {
  
  /**
   * Holds the command-line arguments as arg1, arg2 and so on. arg1 and arg2 feed the history
   * table, and arg2 can supply the class name.
   */
  Properties properties = new Properties();
  /**
   * Written into the header comment of every generated file.
   */
  public String version="TL2Java Version 1.2, April 9, 2001";
  /**
   * One nesting step of the generated code; generate2 adds it on entry and removes it in its
   * finally block.
   */
  String ind="    ";
  /**
   * Never reset, so each for loop in one run gets distinct names such as x1 and j1, then x2 and
   * j2, even when loops are nested.
   */
  int uid;
  
  /**
   * Emits code for each element and text child of the context node, in document order. Before
   * handling a child, it decides from the kind of the next child whether this child's trailing
   * whitespace is stripped.
   */
  public boolean generate2(XPathContext context, ProgramWriter out) { 
    out.setIndent(out.getIndent()+ind);
    out.print(ind);
    try { 
    
      NodeList x= context.evalNodeSet("*|text()");
      
      for (int j=0; j<x.getLength(); ++j) {
        Node n=x.item(j);
        // Stripping is the default. It is turned off when the next child is text or a value, expr
        // or empty element, and whitespace="reverse" on the next element flips the choice. The
        // last child is always stripped. For example, "Total: " before a value keeps its space,
        // while "rows\n" before a for becomes "rows".
        boolean strip=true;
        if (j<x.getLength()-1) {
          Node n2=x.item(j+1);
          int t2=n2.getNodeType();
          if (t2==Node.TEXT_NODE) strip=false; // text strip
          else if (t2==Node.ELEMENT_NODE) {
            String ename=n2.getNodeName();
            if (ename.equals("value") || ename.equals("expr") || 
               ename.equals("empty")) strip=false; // strip before
            
            // check for whitespace override
            context.push(n2,1,1);
            String reverse=context.evalString("@whitespace");
            if (reverse.equals("reverse")) strip=!strip;
            context.pop();
          }
        }
        
        // Makes the child the context node, with its 1-based position and the child count, for the
        // evaluations below; it is popped after the switch.
        context.push(n,j+1,x.getLength());
        
        switch (n.getNodeType()) {
        case Node.ELEMENT_NODE: {
          String ename=n.getNodeName();
          
          // >>>> ============
          // >>>> <value path=>
          // >>>> ============
          if (ename.equals("value")) out.println("out.print(context.evalString(\""+context.evalString("@path")+"\"));");
          else
      
          // >>>> ============
          // >>>> <for path=>
          // >>>> ============
          if (ename.equals("for")) {
            // With uid 3 and no var attribute, this emits NodeList x3, loop index j3 and Node
            // loopvar3. Each iteration pushes its node and binds it as a variable under var's
            // name, and the emitted pop closes the iteration.
            ++uid;
            String var=context.evalString("@var");
            if (var.equals("")) var="loopvar"+uid;
            out.println("NodeList x"+uid+" = context.evalNodeSet(\""+context.evalString("@path")+"\");");
            out.println("for (int j"+uid+"=0; j"+uid+"<x"+uid+".getLength(); ++j"+uid+") {");
            out.println(ind+"Node "+var+" = (Node) x"+uid+".item(j"+uid+");");
            out.println(ind+"context.push("+var+", j"+uid+"+1, x"+uid+".getLength());");
            out.println(ind+"context.setVariable(\""+var+"\", "+var+");");
            
            if (!generate2(context, out)) return false;
            out.println("context.pop();");
            out.println("}");
          } else
          
          // >>>> ============
          // >>>> <if path=>
          // >>>> ============
          if (ename.equals("if")) {
            // The path is quoted with quoteString here, whereas the value and for paths are placed
            // between quotes as they stand.
            out.println("if (context.evalBoolean("+quoteString(context.evalString("@path"))+")) {");
            if (!generate2(context, out)) return false;
            // This brace also closes an else branch, because the else element sits inside the if
            // and emits only "} else {".
            out.println("\n}");
          } else
          
          // >>>> ============
          // >>>> <else>
          // >>>> ============
          if (ename.equals("else")) {
            // An extra indent level wraps the else so its body lines up with the if body; it is
            // removed again below.
            out.setIndent(out.getIndent()+ind);
            out.println("} else {");
            if (!generate2(context, out)) return false;
            out.setIndent(out.getIndent().substring(ind.length()));
          } else
          
          // >>>> ============
          // >>>> <expr>
          // >>>> ============
          if (ename.equals("expr")) {
            // expr and java text is copied into the generated code as Java source, not as a string
            // literal.
            out.println("out.print("+context.evalString(".")+");");
          } else
          
          // >>>> ============
          // >>>> <java>
          // >>>> ============
          if (ename.equals("java")) out.println(context.evalString("."));
          else
          
          // >>>> ============
          // >>>> <empty>
          // >>>> ============
          // Also handle <declarations>, <declare>
          if (!ename.equals("empty") && !ename.equals("declare") && !ename.equals("declarations"))
            out.println("//Unknown Element: "+n.getNodeName());

          }
          break; 
          
        case Node.TEXT_NODE: {
          String t=context.evalString(".");
          // Text is quoted into an out.print call; a node that strips down to nothing emits no
          // statement.
          if (strip) t=strip(t);
          if (!t.equals("")) {
            out.println("out.print("+quoteString(t)+");");
           }
          }
          break;
        }
        context.pop();
        
      }
    } catch (Exception e) {
      System.out.println("Exception in generate2: "+e.getMessage());
      e.printStackTrace();
      return false;
    } finally {
      // Runs on success, failure and early return alike, undoing the indent added on entry.
      out.setIndent(out.getIndent().substring(ind.length()));
    }
    return true;
  }
  
  /**
   * Builds a Java string literal. Newline, double quote, tab and backslash become escapes, and
   * other characters are kept, so a"b becomes "a\"b" including the outer quotes.
   */
  public String quoteString(String t) {
        String r="";
        for (int j=0; j<t.length(); ++j) {
            char c=t.charAt(j);
            if (c=='\n') r+="\\n";
            else if (c=='\"') r+="\\\"";
            else if (c=='\t') r+="\\t";
            else if (c=='\\') r+="\\\\";
            else r+=c;
        }
        return "\""+r+"\"";
    }
    
    /**
     * Removes trailing spaces, tabs, newlines and carriage returns only. Leading whitespace stays,
     * and text that is all whitespace becomes empty.
     */
    public String strip(String t) {
        while (0<t.length()) {
            char c=t.charAt(t.length()-1);
            if (c==' ' || c=='\t' || c=='\n' || c=='\r') 
                t=t.substring(0,t.length()-1); else return t;
        }
        return t;
    }

  /**
   * A non-empty name is returned unchanged. Otherwise the output path arg2 is used: "src/Foo.java"
   * gives "Foo" where the separator is '/', and an arg2 that is missing or does not end in .java
   * gives "MyPG".
   */
  public String getClassName(String className) {
    if (className.equals("")) {
      className=properties.getProperty("arg2","");
      if (className.endsWith(".java")) {
        className=className.substring(0,className.length()-5);
        int j=className.lastIndexOf(File.separatorChar);
        if (j>=0) className=className.substring(j+1);
      } else {
        className="MyPG";
      }
    }
    return className;
  }

  // Generate a program generator
  public boolean generate(XPathContext context, ProgramWriter out) {
    // An exception, or false from generate2, stops output partway and returns false, leaving an
    // incomplete class in the output.
    try {
    
      out.print("\n/* Generated by "); out.print(version); out.print(" */");
      out.print("\nimport org.w3c.dom.*;\nimport java.io.*;\nimport java.util.*;");
      
      // >>> import
      NodeList x1=context.evalNodeSet("//declare[@import]");
      // Each declare element with an import attribute adds one import line.
      for (int j1=0; j1<x1.getLength(); ++j1) {
        Node n1=x1.item(j1);
        context.push(n1,j1+1,x1.getLength());
        out.print("\nimport "); out.print(context.evalString("./@import")); out.print(";");
        context.pop();
      }
      
      // Found over the whole document, so classname and extends can sit on any declare element; an
      // empty classname falls back to getClassName's rules.
      String className=context.evalString("//declare/@classname");
      className=getClassName(className);
      
      String sclass=context.evalString("//declare/@extends");
      
      // The implements keyword is written only when some declare has an implements attribute; the
      // names follow in the loop below.
      String classNameDef=className+(sclass.equals("") ? "" : " extends "+sclass)+
        (context.evalBoolean("count(//declare[@implements])>0") ? " implements" : "");

      
      out.print("\n\n/**\n * Program Generator created by TL2Java\n * @version ");out.print(new java.util.Date().toString());out.print("\n */");
      out.print("\npublic class ");out.print(classNameDef);
      
      // >>> Get the implements variables
      NodeList x2=context.evalNodeSet("//declare[@implements]");
      for (int j2=0; j2<x2.getLength(); ++j2) {
        Node n2=x2.item(j2);
        context.push(n2,j2+1,x2.getLength());
        out.print(" ");out.print(context.evalString("@implements"));
        // Commas go between names but not after the last, so implements="A" and implements="B"
        // give " implements A, B".
        if (context.evalBoolean("position()!=last()")) out.print(",");
        context.pop();
      }
      
      out.print(" {\n    Properties properties = new Properties();");
      
      // >>> declarations
      NodeList x3=context.evalNodeSet("//declarations");
      // Each declarations element's text is copied verbatim into the class body.
      for (int j3=0; j3<x3.getLength(); ++j3) {
        Node n3=x3.item(j3);
        context.push(n3,j3+1,x3.getLength());
        out.print("\n");out.print(context.evalString("."));
        context.pop();
      }
      out.print("\n\n    /**\n     * This method generates the output given a context and output stream\n     */");
      out.print("\n    public boolean generate(XPathContext context, ProgramWriter out) {\n        try {");
      
      // The body statements land inside the try block of the generated generate method.
      if (!generate2(context, out)) return false;
      
      out.print("\n        } catch (Exception e) {\n");
      out.print("            System.out.println(\"Exception: \"+e.getMessage());\n");
      out.print("            e.printStackTrace();\n");
      out.print("            return false;\n");
      out.print("        }\n        return true;\n    }\n    \n");
      out.print("    /**\n     * A program generator is typically (but not always) invoked\n");
      out.print("     * with a command line with arguments for the XML input file\n");
      out.print("     * and output file.\n     */    \n");
      out.print("    public static void main(String[] args) {\n        try {\n");
      out.print("            ProgramWriter out = args.length>=2\n");
      out.print("                ?new ProgramWriter(new FileOutputStream(args[1]))\n");
      out.print("                :new ProgramWriter(System.out);\n");
      // The generated main follows this class's main: arguments become properties arg1 to argN,
      // and args[0] is the XML input.
      out.print("            "); out.print(className); out.print(" pg = new ");out.print(className);out.print("();\n");
      out.print("            for (int j=1; j<=args.length; ++j) {\n");
      out.print("                pg.properties.put(\"arg\"+j, args[j-1]);\n");
      out.print("            }\n");
      out.print("            pg.generate(new XPathContext(args[0]), out);\n");
      out.print("            out.close();\n");
      out.print("        } catch (Exception e) {\n");
      out.print("            e.printStackTrace();\n        }\n    }\n    \n");
      out.print("    /**\n     * This array provides program generator development history\n     */\n");
      out.print("    public String[][] history = {\n");
      // generate history INFORMATION
      out.print("        { \""); out.print(new java.util.Date()); out.print("\", // date this file was generated\n");
      out.print("             "); out.print(quoteString(properties.getProperty("arg1"))); out.print(", // input file\n");
      out.print("             "); out.print(quoteString(properties.getProperty("arg2",""))); out.print(" }, // output file\n");
      // Every row of this class's own history table is then copied, so each generated generator
      // carries the rows of the generator that produced it.
      for (int j=0; j<history.length; ++j) {
      out.print("        {");
        for (int k=0; k<history[j].length; ++k) {
          out.print(quoteString(history[j][k])+", ");
        }
        out.println("}, ");
      }
      out.print("\n    };\n}");
 
    } catch (Exception e) {
      System.out.println("Exception: "+e.getMessage());
      e.printStackTrace();
      return false;
    }
    return true;
  }
  
  /**
   * A program generator is typically (but not necessarily) run from the command line.
   */
  public static void main(String[] args) {
  
    try {
      // The second argument names the output file, otherwise standard output is used; the first
      // argument, the XML input, is required.
      ProgramWriter out= (args.length>=2)
         ? new ProgramWriter(new FileOutputStream(args[1]) )
         : new ProgramWriter(System.out);
         
      TL2Java pg = new TL2Java();
      
      // Arguments are stored from 1, so args[0] becomes arg1.
      for (int j=1; j<=args.length; ++j) {
        pg.properties.put("arg"+j, args[j-1]);
      }
      
      // The boolean result is not checked; any failure has already been printed.
      pg.generate(new XPathContext(args[0]), out);
      out.close();
    } catch (Exception e) {
      e.printStackTrace();
    }
    return;
  }
  
    // Program generator development history

    public String[][] history =
    {
        { "Mon Apr 09 16:45:30 EDT 2001", // date this file was generated
             "TL2Java.xml", // input file
             "TL2Java.java", // output file
        },
        
        { "Mon Apr 09 16:39:37 EDT 2001", // date this file was generated
             "TL2Java.xml", // input file
             "TL2Java.java", // output file
        },
        
        { "Mon Apr 09 16:37:21 EDT 2001", // date this file was generated
             "TL2Java.xml", // input file
             "TL2Java.java", // output file
        },
        
        { "Fri Feb 09 14:49:11 EST 2001", // date this file was generated
             "TL2Java.xml", // input file
             "TL2Java.java", // output file
        },
        
        { "Fri Feb 09 14:30:24 EST 2001", // date this file was generated
             "TL2Java.xml", // input file
             "TL2Java.java", // output file
        },
        
        { "Fri Feb 09 11:13:01 EST 2001", // date this file was generated
             "TL2Java.xml", // input file
             "TL2Java.java", // output file
        },
        
        { "Fri Feb 09 10:57:04 EST 2001", // date this file was generated
             "TL2Java.xml", // input file
             "TL2Java.java", // output file
        },
        
        { "Wed Apr 26 11:15:41 EDT 2000", // date this file was generated
             "..\\input\\TL2Java.xml", // input file
             "TL2Java1.java", // output file
        },
        
        { "April 2000", // date this file was hand coded
             "hand coded", // input file
             "TL2Java1.java", // output file
        },
    };

}
