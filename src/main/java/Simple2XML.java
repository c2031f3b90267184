/*
 * Translates a text template, read from a file or standard input, into an XML document under a tl
 * root element. Plain characters are copied with &, < and > escaped. A '#' starts a directive, and
 * the grab methods turn it into a value, expr, java, for, if, else, declare or declarations
 * element. translate recurses through grabFor and grabIf for nested bodies and returns the keyword
 * of the terminator that ended its level. All methods share the static streams, a one-character
 * lookahead and the line and error counters.
 */
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.PrintWriter;

public class Simple2XML {
  /**
   * Written out for "##"; the parser itself matches '#' as a literal character, not this field.
   */
  static String delimiter="#";
  static PrintWriter out;
  static InputStream in;
  /**
   * Any value other than -2 or -1 is a character that has been read but not yet consumed.
   */
  static int nextchar=-2; // initialize to -2 to test for -1 = EOF
  /**
   * Raised when a newline enters the lookahead, before that newline is consumed.
   */
  static int linecount=1;
  /**
   * Errors past the twentieth are still counted but are no longer printed.
   */
  static int errorcount=0;
  
  /**
   * Copies input until end of input or a terminator. It returns "end", "else" or "fi" when #end#,
   * #else# or #fi# closes the current level, so the caller can check which one ended its body. It
   * returns "" at end of input or after an unknown directive.
   */
  static String translate() {
  
    char c,c2;
    
    while (more()) {
      c=next();
      if (c=='&') out.print("&amp;"); else
      if (c=='<') out.print("&lt;"); else
      if (c=='>') out.print("&gt;"); else
      
      if (c=='#') {
      
        // A lone '#' at end of input is an error and ends this level.
        if (!more()) {error("Unknown #"); return "";}
        c2=next(); 
        String attrib="";
        // A '.' right after '#' adds whitespace="reverse", which flips the rule TL2Java uses for
        // stripping the text before this element.
        if (c2=='.') {
          attrib=" whitespace=\"reverse\"";
          if (!more()) {error("Unknown #."); return "";}
          c2=next(); 
        }

        // "##" writes one literal delimiter; "#.#" writes an empty element carrying only the
        // whitespace attribute.
        if (c2=='#') { if (attrib.equals(""))
           out.print(delimiter); 
           else
           out.print("<empty "+attrib+"/>");
        }

        else if (c2=='"') grabExpr(attrib);
        else if (c2=='(') grabJexpr(attrib);
        else if (c2==' ') grabJstmt(attrib);
        else if (c2=='f') {
          // "#fo" continues as a for loop, while "#fi#" closes an if body.
          c2=next();
          if (c2=='o') grabFor(attrib); else
          if (c2=='i') {
            if (next()=='#') return "fi";
            error("Unknown #f"+c2);
          } else
          error("Unknown #f"+c2);
        }
        
        else if (c2=='i') { if (next()=='f') grabIf(attrib); else error("Unknown #i"); }
        
        else if (c2=='e') {
          c2=next();
          // Each && stops at the first mismatch, so the characters already read are consumed and
          // not reprocessed.
          if (c2=='n' && next()=='d' && next()=='#') return "end";
          if (c2=='l' && next()=='s' && next()=='e' && next()=='#') return "else";
          error("Unknown #e"+c2);
        }
        
        else if (c2=='d') {
          // "#declar" is a shared prefix: a following 'e' gives #declare, and "ations" gives
          // #declarations.
          if (next()=='e' && next()=='c' && next()=='l' && next()=='a' && next()=='r')
          {
            c2=next();
            if (c2=='e') { grabDeclare(attrib); }
            else if (c2=='a' && next()=='t' && next()=='i' && next()=='o' && next()=='n' && next()=='s') { grabDeclarations(attrib); }
            else { error("Unknown #declar..."); }
          }
          else error("Unknown #d...");
        }
              
        else { error("Unknown #"+c2); return "";}
        
      } else out.print(c);
    }
    return "";
  }

  // =======================================================================
  // Structure Specific grab functions
  // =======================================================================
  
  static void grabExpr(String attrib) {
    // For example, #"a/b"# writes <value path="a/b"/>, because getPath returns the path with both
    // quotes.
    String path=getPath();
    if (path==null) error("missing path");
    else out.print("<value path="+path+attrib+"/>");
  }
  
  /**
   * Reads after the opening '#"' up to a '#' that directly follows '"', then adds a leading quote,
   * so #"a/b"# yields "a/b" with both quotes. Inside the path, "##" yields one '#': the first is
   * kept and the second only clears previous. Returns null if input ends first.
   */
  static String getPath() {
  
    String path="";
    char c,previous=' ';
    
    while (more()) {
      c=next();
      if (c=='#' && previous=='"') return "\""+path;
      if (c=='#' && previous=='#') {
        previous=' ';
      } else {
        previous=c;
        path+=translateChar(c);
      }
    }
    
    return null;
  }
  
  static void grabJexpr(String attrib) {
    // Line where the directive started, kept for the error message.
    int lc=linecount;
    String expr="";
    char c,previous=' ';
    
    while (more()) {
      c=next();
 // Ends at a '#' directly after ')'. For example, #(a+b)# collects "a+b)", and the trailing ')' is
 // then dropped.
 if (c=='#' && previous==')') {
   expr=expr.substring(0,expr.length()-1); // remove last )
 out.print("<expr"+attrib+">"+expr+"</expr>");
        return;
      }
      if (c=='#' && previous=='#') {
        previous=' ';
      } else {
        previous=c;
        expr+=translateChar(c);
      }
    }
    
    error("expecting end for #(... from line "+lc);
  }
  
  static void grabJstmt(String attrib) {
    int lc=linecount;
    String stmt="";
    char c,previous='x';
    
    while (more()) {
      c=next();
      // A statement directive "# ...#" ends at the first '#' it meets.
      if (c=='#') {
        out.print("<java"+attrib+">"+stmt+"</java>");
        return;
      }
      if (c=='#' && previous=='#') {
        previous='x';
      } else {
        previous=c;
        stmt+=translateChar(c);
      }
    }
    
    error("expecting end for #java on line "+lc);
  }
  
  static void grabFor(String attrib) {
    int lc=linecount;
    // translate has already consumed "#fo"; this 'r' completes "#for".
    if (next()!='r') { error("Unknown #for construct"); return; }
    char c=nextnonwhitespace();
    String var="";
    
    // An optional loop variable name runs up to the next space. For example, #for item
    // "list/entry"# gives var="item"; without a name, the element gets no var attribute.
    if (c!='"') {   // process loop var
      var=String.valueOf(c);
      while (more()) {
        c=next(); 
        if (c==' ') break;
        var=var+c;
      }
      var=" var=\""+var+"\"";
      c=nextnonwhitespace();
    }
    
    if (c!='"') {error("missing path from #for"); return;}
    String path=getPath();
    if (path==null) {error("missing path in #for"); return;}
    
    out.print("<for"+var+" path="+path+attrib+">");
    
    // The loop body is translated recursively and must end with #end#; the closing tag is written
    // only in that case.
    if (translate()!="end") {
      error("expecting #end for #for from line "+lc);
      return;
    }
    
    out.print("</for>");
  }
  
  static void grabIf(String attrib) {
    int lc=linecount;
    char c=nextnonwhitespace();
    
    if (c!='"') {error("missing path in #if"); return;}
    String path=getPath();
    out.print("<if path="+path+attrib+">");
    
    // "fi" closes the if. "else" opens an else element whose body must then end with #fi#, which
    // gives <if>...<else>...</else></if> with the else nested inside the if.
    String n=translate();
    if (n.equals("fi")) { out.print("</if>"); }
    else if (n.equals("else")) {
      out.print("<else>");
      if (translate().equals("fi")) { out.print("</else></if>"); }
      else error("expecting #fi# for #if# on line "+lc);
    } else {
      error("expecting #else# or #fi# for #if# on line "+lc);
    }
  }
  
  static void grabDeclare(String attrib) {
    int lc=linecount;
    char c;
    out.print("<declare"+attrib);
    
    while (more()) {
      c=next();
      // Characters are copied unescaped up to the closing '#', so #declare classname="X"# becomes
      // <declare classname="X"/>.
      if (c=='#') { out.print("/>"); return; }
      out.print(c);
    }
    
    error("terminated in middle of #declare construct on line "+lc);
  }
  
  static void grabDeclarations(String attrib) {
    int lc=linecount;
    char c;
    out.print("<declarations"+attrib+">");
    
    while (more()) {
      c=next();
      if (c=='#') { out.print("</declarations>"); return; }
      // Unlike #declare, this text becomes element content, so it is escaped.
      out.print(translateChar(c));
    }
    
    error("terminated in middle of #declarations construct on line "+lc);
  }
  
  // =======================================================================
  // Character input routines
  // =======================================================================
  
  static String translateChar(char c) {
    switch (c) {
      case '&': return "&amp;";
      case '<': return "&lt;";
      case '>': return "&gt;";
      default: return String.valueOf(c);
    }
  }
  
  static boolean more() {
    // Reads only when the buffer is empty, so repeated calls keep peeking at the same character
    // without consuming it.
    if (nextchar==-2) try {
      nextchar=in.read();
      if (nextchar=='\n') linecount++;
    } catch (Exception e) {
      error("Read exception: "+e);
      return false;
    }
    return (nextchar!=-1);
  }
  
  static char next() { 
    // Setting nextchar back to -2 consumes the character. At end of input, char 0 is returned,
    // which matches no directive letter.
    if (more()) { char c=(char)nextchar; nextchar=-2; return c; } 
    else return (char)0;
  }
  
  /**
   * Skips spaces, newlines and tabs; returns char 0 at end of input.
   */
  static char nextnonwhitespace() {
    if (!more()) { return (char)0; }
    char c=next();
    while (c==' ' || c=='\n' || c=='\t') {
      if (!more()) { return (char)0; }
      c=next();
    }
    return c;
  }
  
  static void error(String m) {
    errorcount++;
    // The first nineteen errors go to standard output with their line number and are also embedded
    // in the XML. The twentieth prints only this notice.
    if (errorcount==20) System.out.println("remaining errors are not printed");
    else if (errorcount<20) {
      System.out.println("line "+linecount+": "+m);
      out.print("*** Error="+m+" ***");
    }
  }
  
  // =======================================================================
  // main program
  // =======================================================================
  
  public static void main(String[] args) {
  
    try {
      // The first argument is the input file and the second the output file; without them,
      // standard input and standard output are used.
      out= (args.length>=2) 
      ? new PrintWriter(new FileOutputStream(args[1]))
      : new PrintWriter(System.out);
    
      in= (args.length>=1) 
      ? new FileInputStream(args[0])
      : System.in;
      
      out.println("<?xml version=\"1.0\"?>");
      out.print("<tl>");

      // Whatever translate returns ends the run, so a terminator such as #end# at top level stops
      // reading the rest of the input.
      translate();
      
      out.print("</tl>");
      out.close();
    } catch (Exception e) {
      e.printStackTrace();
    }
    
  }
}
