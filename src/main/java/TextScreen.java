import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Canvas that shows word-wrapped, scrollable text with two soft keys.
 */
public final class TextScreen extends Canvas {
  
  /** The title. */
  String title;
  
  /** The first visible line. */
  int topLine;
  
  /** Index after the last line drawn. */
  int lastVisibleLine;
  
  /** The no of lines. */
  int lineCount, totalLines;
  
  /** The text. */
  String[] lines = new String[] {null, null, null, null, null};
  
  /** The buffer. */
  Image buffer;
  
  /** The top image. */
  Image topImage;
  
  /** The primary command. */
  Command primaryCommand, secondaryCommand;
  
  /** No data. */
  String noDataText = "No Data ";


  /** The arrow imgaes. */
  static Image upArrow, downArrow;

  /** The font. */
  Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
  
  /** The line spacing. */
  int lineSpacing;
  
  /** The padding. */
  int padding = 6;
  
  /** The command listener. */
  CommandListener commandListener ;

  /** The width. */
  int width;
  
  /** The height. */
  int height,noOfItems = 128;

  /** Load images.  */
  static {
    try {
      upArrow = Image.createImage("/upArrow.png");
      downArrow = Image.createImage("/downArrow.png");
    } catch (IOException ex) {
    }
  }

  /**
   * Instantiates a new text screen.
   * 
   * @param title the title
   * @param bdog the cleverdog
   * @param topImage the top image
   */
  public TextScreen(String title, CommandListener bdog, Image topImage)  {
    super();
    font.getHeight();
    buffer = null;
    this.title = title;
    this.commandListener = bdog;
    setFullScreenMode(true);
    // All drawing goes to this fixed 128 x 128 image, and width and height match it. Wrapping and
    // layout never use the real canvas size.
    buffer = Image.createImage(128, 128);
    width = 128;
    height = 128;
    // Pixels per text line; a 12-pixel font gives 18.
    lineSpacing = font.getHeight() + padding;
    this.topImage = topImage;
  }

  /**
   * Sets the title.
   * 
   * @param title the new title
   */
  public final void setTitle(String title) {
    this.title = title;
  }

  /* (non-Javadoc)
   * @see javax.microedition.lcdui.Canvas#paint(javax.microedition.lcdui.Graphics)
   */
  public final void paint(Graphics graphics) {
    drawContent(buffer.getGraphics());
    graphics.drawImage(buffer, 0, 0, 0);
  }

  /**
   * Draw content.
   * 
   * @param graphics the graphics
   */
  private void drawContent(Graphics graphics) {
   // Any exception ends the frame early, and paint still copies the partly drawn buffer.
   try{ 
    int x = 0, y = 1;

    if (topImage == null) {
      graphics.setColor(255, 255, 255);
      graphics.fillRect(0, 1, width, height);
    } else {
      graphics.drawImage(topImage, 0, 0, Graphics.TOP | Graphics.LEFT);
    }
   
    if (title != null) {
      graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
      graphics.setColor(255,255,255);
      graphics.drawString(title, width/2 + 10, 6, Graphics.TOP|Graphics.HCENTER);
      // With a title the text starts lower. For a 12-pixel font y becomes 12 + 3 + 2 = 17, then 44
      // after the next step.
      y = font.getHeight()+padding/2+2;
    }
    graphics.setFont(font);
    y += 27;
    if (lineCount == 0) {
      graphics.setColor(0, 0, 0);
      graphics.drawString(noDataText, (width - font.stringWidth(noDataText)) / 2, y+padding/2, Graphics.TOP|Graphics.LEFT);
    } else if (lineCount == 1) {
      graphics.setColor(0, 0, 0);
      graphics.drawString(lines[0], width / 2, y, Graphics.TOP|Graphics.HCENTER);
    } else {     
      graphics.setColor(0, 0, 0);
      int i = topLine;
      while (i < lineCount) {
        // A line is drawn only if one more spacing still fits above height. This keeps the bottom
        // row free for soft keys and arrows.
        if (y + lineSpacing < height)
          graphics.drawString(lines[i], x + 10, y, Graphics.TOP|Graphics.LEFT);
        else {// we reached the last item
          break;
        }
        y += lineSpacing;  
        i++;
      }
      // This is the index of the first undrawn line. keyPressed and the down arrow both test
      // against it.
      lastVisibleLine = i;
    }
    graphics.setColor(0, 0, 0);
    if (primaryCommand != null) {
      bdog.drawSoftKey(graphics,primaryCommand, 0, height, Graphics.BOTTOM | Graphics.LEFT);

    }
    if (secondaryCommand != null) {
      bdog.drawSoftKey(graphics,secondaryCommand, width - font.stringWidth(secondaryCommand.getLabel()), height, Graphics.BOTTOM | Graphics.LEFT);
    }
    if (topLine > 0 && lineCount > 1) {
      graphics.drawImage(upArrow, width / 2 - 6, this.height - 2, Graphics.BOTTOM|Graphics.LEFT);
    }
    if (lastVisibleLine < lineCount && lineCount > 1) {
      graphics.drawImage(downArrow, width / 2 - 12, this.height - 2, Graphics.BOTTOM|Graphics.LEFT);
    }
   } catch (Exception e) {
   }
  }

  /**
   * Sets the soft key.
   * 
   * @param cmd the cmd
   * @param softKey the soft key
   */
  public final void setSoftKey(Command cmd, int softKey) {
    // 0 sets the left command; any other value sets the right one.
    if (softKey == 0)
      primaryCommand = cmd;
    else
      secondaryCommand = cmd;
  }

  /**
   * Ignored; commands go to the listener given in the constructor.
   * 
   * @param cl the new command listener
   */
  public final void setCommandListener(CommandListener cl) {
  }
  
  /**
   * Sets the text.
   * 
   * @param text the new text
   */
  public final void setText(String text) {
    int i = 0, j = 0;
    String strCurWord = "";
    String lines[] = null;
    // The usable width is 128 minus the width of "M" minus 10. The current word plus the current
    // line must fit in it.
    int wordsPart = font.stringWidth("M");
    this.topLine = 0;
    lineCount = 0;
    lines = this.lines;
    lines[lineCount] = "";

    // The trailing space sends the final word through the space branch. A null text becomes "null
    // " here.
    text = text + " ";
    char[] words = text.toCharArray();

    for (i = 0; i < words.length; i++) {
      strCurWord += words[i];
      if (font.stringWidth(strCurWord) + font.stringWidth(lines[lineCount]) > width - wordsPart - 10) {
        /*
         * if the current character is a space or New Line, or the current line is empty, the
         * current word is placed now; otherwise the word in progress is carried over to a new line
         */
        if (words[i] == ' ' || words[i] == '\n' || words[i] == '\r' || lines[lineCount].length() == 0) {
          /*
           * if there is atleast one word in the current line then move to the next line else move
           * the last character from the current word to the next line
           */
          if (lines[lineCount].length() > 0) {
            // The line holds words and a delimiter overflowed, so the current word becomes the
            // start of the next line. A space goes with it; a newline is read again there, so it
            // still ends the paragraph.
            lineCount++;
            if (words[i] == '\n' || words[i] == '\r') {
              strCurWord = strCurWord.substring(0, strCurWord.length() - 1);
              i--;
            }
          } else {
            // The word alone is wider than a line, so its last character is dropped and read again
            // on the next pass. An overlong word is split at the character that overflows.
            strCurWord = strCurWord.substring(0, strCurWord.length() - 1);
            i--;
          }
          // The array grows by five whenever lineCount reaches its length, so lines[lineCount] is
          // always a valid slot.
          if (lineCount == lines.length) {
            lines = new String[lines.length + 5];
            System.arraycopy(this.lines, 0, lines, 0, this.lines.length);
            this.lines = null;
            this.lines = lines;
            System.gc();
          }
          lines[lineCount] = strCurWord;
          strCurWord = "";
        } else {
          // A non-delimiter overflowed a line that already holds words. An empty line is started
          // and the word in progress is kept, so it moves down whole.
          lineCount++;
          if (lineCount == lines.length) {
            lines = new String[lines.length + 5];
            System.arraycopy(this.lines, 0, lines, 0, this.lines.length);
            this.lines = null;
            this.lines = lines;
            System.gc();
          }
          lines[lineCount] = "";
        }
      } else {
        if (words[i] == ' ') {
          lines[lineCount] += strCurWord;
          strCurWord = "";
        } else if (words[i] == '\n' || words[i] == '\r') {
          /*
           * its the end of a paragraph so just add the current word and increase the line count by
           * one so that it starts on another line below
           */
          lines[lineCount] += strCurWord;
          lineCount++;
          if (lineCount == lines.length) {
            lines = new String[lines.length + 5];
            System.arraycopy(this.lines, 0, lines, 0, this.lines.length);
            this.lines = null;
            this.lines = lines;
            System.gc();
          }
          lines[lineCount] = "";
          strCurWord = "";
        }
      }
    }
    // count the last line
    lineCount++;
    // lineCount now counts lines, so it is at least 1 after any call. The "No Data" text only
    // shows before the first setText.
    if (lineCount == lines.length) {
      lines = new String[lines.length + 5];
      System.arraycopy(this.lines, 0, lines, 0, this.lines.length);
      this.lines = null;
      this.lines = lines;
      lines = null;
      System.gc();
    }

    totalLines = lineCount;
    strCurWord = null;
    words = null;
    lines = null;
  }

  /* (non-Javadoc)
   * @see javax.microedition.lcdui.Canvas#keyPressed(int)
   */
  public final void keyPressed(int keyCode) {
    // Scrolls down only while lines remain past the last one drawn by the previous paint.
    if (getGameAction(keyCode) == Canvas.DOWN) {
      if (totalLines > lastVisibleLine)
        topLine++;
    } else if (getGameAction(keyCode) == Canvas.UP) {
      if (topLine > 0)
        topLine--;
    } else if (keyCode == -6) {
      if (primaryCommand != null)
        if (commandListener != null)
          commandListener.commandAction(primaryCommand, this);
    } else if (keyCode == -7) {
      if (secondaryCommand != null)
        if (commandListener != null)
          commandListener.commandAction(secondaryCommand, this);
    }
    repaint();
  }

  /* (non-Javadoc)
   * @see javax.microedition.lcdui.Canvas#showNotify()
   */
  public final void showNotify() {
    repaint();
  }
}
