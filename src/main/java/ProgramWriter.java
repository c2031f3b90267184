/*
 * Extends PrintWriter so that text printed through print(char), print(String) or println(String)
 * gets the current indent string after every newline, so nested generated code lines up.
 */
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Writer;

public class ProgramWriter extends PrintWriter {

  public ProgramWriter(Writer w) {
    super(w);
  }

  public ProgramWriter(OutputStream o) {
    super(o);
  }
    String indent="";

    public void setIndent(String s) {
        indent=s;
    }

    public String getIndent() {
        return indent;
    }

    public void print(char ch) {
        // a newline is followed by the current indent
        if (ch=='\n') super.print(ch+indent);
        else super.print(ch);
    }
    
    public void print(String str) {
        int j;
        // Each pass writes through one newline and then the indent, so "a\nb" with indent "  "
        // becomes "a", a newline, then "  b".
        while ( (j=str.indexOf('\n'))>=0 ) {
            super.print(str.substring(0,j+1));
            super.print(indent);
            str=str.substring(j+1);
        }
        super.print(str);
    }
    
    public void println(String s) {
        print(s);print('\n');
    }
}
