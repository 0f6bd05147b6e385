/*
 * Edits an IPv4 address as four small text fields separated by dot labels. Each field's
 * IpAddressDocument accepts only digit text that parses to 0–255. Its IpVerifier resets bad text
 * to 0 and holds focus when the field is left, and typing '.' moves focus to the next field. The
 * last nMask fields are masked: setEditable greys them, setIPAddress writes 0 into them and getIp
 * reports them as -1. setNetMask locks every field, so setEditable(true) must follow it to allow
 * input again.
 */
package ch.dunes.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.StringTokenizer;

import javax.swing.FocusManager;
import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

import info.clearthought.layout.TableLayout;

public class IpAddressTextField extends JPanel implements FocusListener,KeyListener {

  


  
  
  /**
   * IP adress Verifier.
   */
  class IpVerifier extends InputVerifier {
    
   
    
    
    /**
     * Runs when focus tries to leave the field; returning false keeps focus there. Values outside
     * 0–255, non-numbers (including an empty field) and text of four or more characters reset the
     * field to 0, so the next attempt to leave succeeds. A zero value is rewritten as 0, turning
     * 00 or 000 into 0.
     */
    public boolean verify(JComponent input) {
      //grab the text out of the textfield
      
      JTextField tf = (JTextField) input;
      String pass = tf.getText();
      boolean test = true;
      
      //the value must be a number between 0 and 255
      try {
          int i = Integer.parseInt(pass);
    	  if  (i<0 || i>255) {
    		  test=false;
    	  }
    	  if (i==0) {
    	 	tf.setText("0");
    	  }
      } catch (NumberFormatException e) {
    	  test=false;
    	  tf.setText("0");
      }

      if (pass.length()<4 && test) {
    	   return true;
      } else {
    	  tf.setText("0");
    	  tf.repaint();
          return false;
      }
    }
  };
  protected String ipAddress = null;
  protected JTextField[] tfs = new JTextField[4];
  /**
   * Number of trailing octets treated as masked; 1 masks only the last field.
   */
  protected int nMask=0;
  
  
  public int[] getIp() {
  	int[] ret=new int[4];
  	int t=0;
	for (t=0;t<4;t++) {
		int val=-1;
		try {
			val=Integer.parseInt(tfs[t].getText());
		} catch(NumberFormatException e) {
			//do nothing
		}
		if (t<4-nMask) {
			ret[t]=val;
		} else {
			ret[t]=-1;
		}
	}
	
	return ret;
}


  
  
  /**
   * Graphical user interface creation function.
   */
  
  protected void createUI() {
    setLayout(new TableLayout(new double[][] {
        { TableLayout.FILL, TableLayout.PREFERRED },
        { TableLayout.PREFERRED}
    }));
    setBackground(new Color(0,0,0,0));
            // The fields sit in the even, filling columns 0, 2, 4 and 6 and share the spare width;
            // the dots take the odd, preferred-size columns between them.
            JPanel line = new JPanel(new TableLayout(new double[][] {
              { TableLayout.FILL,TableLayout.PREFERRED,TableLayout.FILL,TableLayout.PREFERRED,TableLayout.FILL,TableLayout.PREFERRED,TableLayout.FILL},
              { TableLayout.PREFERRED}
          }));
            line.setBackground(new Color(0,0,0,0));

            line.setPreferredSize(new Dimension(200,15));

            add(line,"0,0,l,f");
            
            for (int t=0;t<4;t++) {
              tfs[t]=getTextField();
              // The constraint reads column, row, then horizontal and vertical alignment, with f
              // meaning fill.
              line.add(tfs[t],(t*2)+",0,f,f");
              if  (t<3) {
                  JLabel sep = new JLabel(".");
                  sep.setHorizontalAlignment(JLabel.CENTER);

                  sep.setVerticalAlignment(JLabel.BOTTOM);
                  sep.setFont(new Font("Courier", Font.BOLD, 12));
                  sep.setPreferredSize(new Dimension(10,15));
                  line.add(sep,(t*2)+1+",0,f,f");
              }
            }
          
            doLayout();
  }

  
  /**
   * Creates a JTextField dedicated to contain one part of an IP Adress.
   */
  protected JTextField getTextField() {
      JTextField ret = new JTextField();
      ret.setFont(new Font("Courier", Font.PLAIN, 12));
      ret.setHorizontalAlignment(JLabel.CENTER);
      InputVerifier verif = new IpVerifier();
      Document doc = new IpAddressDocument();
      ret.setInputVerifier(verif);
      ret.setDocument(doc);
      ret.addFocusListener(this);
      ret.addKeyListener(this);
      Border border = new LineBorder(UIUtils.dunesControlBorder,1);
      ret.setBorder(border);
      // A preferred width of 0 leaves the width to the filling table column.
      ret.setPreferredSize(new Dimension(0,15));
      return ret;
  }
  
  public void setNetMask(int val) {
  	nMask=val;
  	// Greys every field, so a caller wanting input must call setEditable(true) afterwards, as main
  	// does.
  	setEditable(false);  	
}



public IpAddressTextField() {
	createUI();
	
	}

  /**
   * Returns the IP Address of the Component.
   */
  public String getIPAddress() {
      // Joins the raw texts, so an empty field gives something like 10..0.1.
      String result = 
      tfs[0].getText() + "." +
      tfs[1].getText() + "." +
      tfs[2].getText() + "." +
      tfs[3].getText();
   
      return result;
      
  }

  
public void setFont(Font f) {
int t=0;
      // JPanel's constructor can call setFont while installing look-and-feel defaults, before the
      // tfs initializer has run.
      if (tfs==null) {
          //Important if applayed before init.
          return;
      }
      for (t=0;t<4;t++) {
        if (tfs[t]!=null)
      		tfs[t].setFont(f);
      }
}
  
  public void setIPAddress(String value) {
      
      if (value==null) {
          value = "0.0.0.0";
      }
      
      StringTokenizer tok = new StringTokenizer(value,".");
      
      // Anything other than exactly four tokens is ignored and the fields keep their text;
      // StringTokenizer skips empty tokens, so 1..2.3.4 still counts as four.
      int count = tok.countTokens();
      
      if (count==4) {
      int t = 0;
          while (tok.hasMoreTokens()) {
            if  (t<4-nMask) {          	
            	// setText goes through IpAddressDocument, so a token such as 300 or abc is refused
            	// and leaves the field empty.
            	this.tfs[t].setText(tok.nextToken());
            }  else { 
            	tok.nextToken(); 
            	// A masked octet still consumes its token so later tokens stay aligned, but it
            	// shows 0.
            	this.tfs[t].setText("0");
            }
              t++;
          }
      } 
  }
  
  
  
  public static void main(String[] args) {
	JFrame frame = new JFrame("test");
	  frame.setBounds(100,100,200,100);
	  IpAddressTextField tf = new IpAddressTextField();
	  // With one masked octet the address below shows 127, 0 and 0, with 0 in the greyed last
	  // field.
	  tf.setNetMask(1);
	  tf.setBounds(0,0,100,20);
	  tf.setEditable(true);
	  
	  frame.getContentPane().add(tf);
	  
	  					frame.addWindowListener(new WindowAdapter () {
										public void windowClosing(WindowEvent event ) {
												System.exit(0);
										}
								});
	  
		
		frame.show();

		tf.setIPAddress("127.0.0.1");
  }
  
  
  
  
  

  /**
   * Sets the editability of this component.
   * False makes it looks disabled and user can't make any change while true let choose to the
   * user.
   * @param flag A boolean.
   */
  public void setEditable(boolean flag) {
  // Locks and greys all four fields first, then re-enables only the first 4-nMask, so masked
  // fields stay locked with matching foreground and background.
  int t=0;
	  for (t=0;t<4;t++) {
		tfs[t].setEditable(false);
		tfs[t].setBackground(UIUtils.dunesGray50);
		tfs[t].setForeground(UIUtils.dunesGray50);
      }
	  t=0;
	  for (t=0;t<4-nMask;t++) {
	    		Color cb=null;
	    		Color cf=null;
				tfs[t].setEditable(flag);
				if (flag) {
					cb = Color.white;
					cf = UIUtils.dunesControlBorder;
				} else {
					cb = UIUtils.dunesDisabledBackground;
					cf = UIUtils.dunesControlBorder;
				}
				tfs[t].setBackground(cb);
				tfs[t].setForeground(cf);
	      }
	}




public void setFocusable(boolean focusable) {
    for (int t=0;t<4;t++) {
        tfs[t].setFocusable(focusable);
    }
}

public void focusGained(FocusEvent e) {

    JTextField tf = (JTextField)e.getSource();
    // Selecting everything makes the next typed digit replace the octet instead of extending it.
    tf.selectAll();
}
public void focusLost(FocusEvent e) {

}



public void keyPressed(KeyEvent e) {

			
}
public void keyReleased(KeyEvent e) {

        
        
}

public void keyTyped(KeyEvent e) {
    // The '.' itself is refused by IpAddressDocument, so it only moves focus, and the move still
    // passes the current field's IpVerifier.
    if  (e.getKeyChar()=='.') {
        JTextField current = (JTextField) e.getSource();
        FocusManager.getCurrentManager().focusNextComponent(current);
    }
}


    public class IpAddressDocument extends PlainDocument {
        
        public IpAddressDocument() {
            super();
        }
        
        
        protected IpAddressDocument(AbstractDocument.Content content) {
            super(content);
        }
        
        /**
         * Accepts an insertion only if it starts with a digit, contains no '.', and the field text
         * with it inserted at offs parses to 0–255; anything else is dropped silently.
         */
        public  void insertString(int offs, String text, AttributeSet attrs) throws BadLocationException {
            if  (text==null) {
                return;
            }
            int maxlength = 3;
            
            
             if (text != null && text.length() >= 1) {
                    if(!(text.charAt(0) >= '0' && text.charAt(0) <= '9')) {
                        return;
                    }
                    if  (text.indexOf(".")!=-1) {
                        return;
                    }
                    boolean test = true;
				    try {
				        // This uses the current content with the new text inserted at offs.
				        String current = getText(0, getLength());
				        int i = Integer.parseInt(current.substring(0, offs) + text + current.substring(offs));
				    	  
				    	  if  (i<0 || i>255) {
				    		  test=false;
				    	  }
				    	  
				      } catch (NumberFormatException e) {
				      	      test=false;
				      }   
				      if  (!test) {
					      return;
					  }   

                    // Content length counts the document's trailing newline, hence the +1: a field
                    // holding 25 has content length 3 and capacity 1, so inserting 5 gives 255.
                    // This is also what stops 000 growing to 0000, which still parses to 0.
                    int capacity = (maxlength + 1) - getContent().length();
                    
		            if (capacity > text.length()) {
		                super.insertString(offs, text, attrs);
		            } else if (capacity > 0) {
		                super.insertString(offs, text.substring(0, capacity), attrs);
		            }
		           
                    return;
                 }
               
            

           
        }
    }
    
   
  
  
  
    
    
	
    
    
}
