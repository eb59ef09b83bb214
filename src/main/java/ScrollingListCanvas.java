/*
 * Draws a full-screen menu of strings and turns key presses into selection changes and command
 * callbacks. Items live in a fixed array. append and removeItem keep itemCount and the visible
 * window firstVisible..lastVisible up to date, and scrollToSelection shifts that window to cover
 * selectedIndex. keyPressed moves the selection with wraparound on up and down and repaints. It
 * forwards the fire action and the two soft keys to the listener. paint renders everything into a
 * 128x128 offscreen image with drawContents and copies that image to the screen in one drawImage
 * call.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

public final class ScrollingListCanvas extends Canvas {
    public int width = 128;
    public int height = 128;
    public int rows = 20;
    /**
     * With height 128 and integer division, headerHeight is 128/5+8 = 33 and lineGap is 128/21 =
     * 6.
     */
    public int headerHeight = (this.height / 5) + 8;
    public int lineGap = this.height / 21;
    CommandListener listener;
    CommandListener fallbackListener;
    String title;
    Image background;
    Image selectedIcon;
    int itemCount = 0;
    int selectedIndex = 0;
    /**
     * 20 is Graphics TOP|LEFT. The code also uses 17 for TOP|HCENTER and 24 for TOP|RIGHT.
     */
    int anchor = 20;
    /**
     * Capacity is fixed at rows (20) when the object is created. append does no bounds check, so
     * callers must add no more than that.
     */
    String[] items = new String[this.rows];
    int firstVisible = 0;
    int lastVisible = 0;
    Command leftCommand;
    Command rightCommand;
    /**
     * 0, 1 and 8 are the Font constants for system face, bold style and small size.
     */
    Font font = Font.getFont(0, 1, 8);
    int lineHeight = this.font.getHeight();
    /**
     * For example, a font 13 pixels high gives (128-33)/(13+6) = 95/19 = 5 rows. The value is set
     * once at creation, so a later change to height or font does not update it.
     */
    int visibleRows = (this.height - this.headerHeight) / (this.lineHeight + this.lineGap);
    bdog callback;
    Image buffer = null;
    static Image upArrow;
    static Image downArrow;

    static {
        // Loaded once for all instances. If loading fails, the arrows stay null and drawContents
        // skips them.
        try {
            upArrow = Image.createImage("/upArrow.png");
            downArrow = Image.createImage("/downArrow.png");
        } catch (Exception e) {
        }
    }

    /**
     * With 8 items and 5 visible rows, wrapping up from 0 to 7 falls below the window 0..4, so
     * lastVisible becomes 7 and firstVisible becomes 3. Wrapping down from 7 to 0 then gives a
     * window of 0..4.
     */
    private void scrollToSelection() {
        if (this.selectedIndex < this.firstVisible) {
            this.firstVisible = this.selectedIndex;
            this.lastVisible = (this.firstVisible + this.visibleRows) - 1;
        } else {
            if (selectedIndex > lastVisible) {
                this.lastVisible = this.selectedIndex;
                this.firstVisible = (this.lastVisible - this.visibleRows) + 1;
            } else {
                // The selection is already inside a window shorter than visibleRows, as can happen
                // after removeItem, so the window grows upward by one row.
                if (this.lastVisible - this.firstVisible < this.visibleRows - 1) {
                    this.firstVisible--;
                }
            }
        }
        // These clamps run after the shift, so a list shorter than visibleRows never leaves the
        // window outside the items.
        if (this.lastVisible >= this.itemCount) {
            this.lastVisible = this.itemCount - 1;
        }
        if (this.firstVisible < 0) {
            this.firstVisible = 0;
        }
    }

    public final void keyPressed(int keyCode) {
        // Game actions 1, 6 and 8 are Canvas UP, DOWN and FIRE.
        switch (getGameAction(keyCode)) {
            case 1:
                if (this.itemCount > 0) {
                    // Adding itemCount before the second modulo keeps the result non-negative.
                    // With 5 items, index 0 gives ((-1 % 5) + 5) % 5 = 4, the last item.
                    this.selectedIndex = (((this.selectedIndex - 1) % this.itemCount) + this.itemCount) % this.itemCount;
                    scrollToSelection();
                    repaint();
                    // callback is used without a null check, so it must be set before up or down
                    // is pressed on a non-empty list.
                    this.callback.playMidi(1);
                }
                break;
            case 6:
                if (this.itemCount > 0) {
                    this.selectedIndex = (this.selectedIndex + 1) % this.itemCount;
                    scrollToSelection();
                    repaint();
                    callback.playMidi(1);
                }
                break;
            case 8:
                // The select command goes to listener when one exists, otherwise to
                // fallbackListener, with this canvas as the source.
                if (listener != null) {
                    listener.commandAction(List.SELECT_COMMAND, this);
                } else if (fallbackListener != null) {
                    fallbackListener.commandAction(List.SELECT_COMMAND, this);
                }
                break;
        }
        // This switch runs after the game-action switch and reads the raw key code. -7 fires
        // rightCommand and -6 fires leftCommand, each only when both the command and listener are
        // set.
        switch (keyCode) {
            case -7:
                if (this.rightCommand != null && this.listener != null) {
                    this.listener.commandAction(this.rightCommand, this);
                }
                return;
            case -6:
                if (this.leftCommand != null && this.listener != null) {
                    this.listener.commandAction(this.leftCommand, this);
                }
                return;
        }
    }

    public ScrollingListCanvas(String title, CommandListener listener, Image image1, Image image2) {
        this.title = title;
        this.listener = listener;
        setFullScreenMode(true);
        this.buffer = Image.createImage(128, 128);
        try {
            this.background = image1;
            this.selectedIcon = image2;
        } catch (Exception e) {
        }
    }

    public final void paint(Graphics g) {
        drawContents(this.buffer.getGraphics());
        g.drawImage(this.buffer, 0, 0, 0);
    }

    private void drawContents(Graphics graphics) {
        graphics.setFont(this.font);
        int visibleIndex = 0;
        if (this.background != null) {
            graphics.drawImage(this.background, 0, 0, this.anchor);
        } else {
            graphics.setColor(255, 255, 255);
            graphics.fillRect(0, 0, this.width, this.height);
        }

        graphics.setColor(255, 255, 255);
        if (this.title != null) {
            graphics.drawString(this.title, (this.width / 2) + 10, 6, 17);
        }

        if (itemCount <= 0) {
            graphics.drawString("No Data", ((this.width - graphics.getFont().stringWidth("No Data")) / 2) + 1, this.headerHeight, this.anchor);
        } else {
            for (int i = this.firstVisible; i <= this.lastVisible; i++) {
                if (this.selectedIndex == i) {
                    if (this.selectedIcon != null) {
                        // The icon sits 3 pixels left of the centered text, whose left edge is
                        // (width - textWidth)/2, and 2 pixels above the row top.
                        graphics.drawImage(this.selectedIcon, (((this.width - graphics.getFont().stringWidth(this.items[i])) / 2) - this.selectedIcon.getWidth()) - 3, (this.headerHeight + (this.lineHeight * visibleIndex)) + (this.lineGap * visibleIndex) - 2, this.anchor);
                    }
                    graphics.setColor(255, 255, 255);
                } else {
                    graphics.setColor(0, 0, 0);
                }

                // Window row n starts at headerHeight + n*(lineHeight + lineGap). In the 5-row
                // example, the third row starts at 33 + 2*19 = 71.
                graphics.drawString(this.items[i], this.width / 2, this.headerHeight + (this.lineHeight * visibleIndex) + (this.lineGap * visibleIndex), 17);
                visibleIndex++;
            }
        }

        graphics.setColor(0, 0, 0);
        if (this.leftCommand != null) {
            // Anchors 36 and 40 are BOTTOM|LEFT and BOTTOM|RIGHT, which place the soft-key labels
            // in the two bottom corners.
            bdog.drawSoftKey(graphics, this.leftCommand, 0, this.height, 36);
        }

        if (this.rightCommand != null) {
            bdog.drawSoftKey(graphics, this.rightCommand, this.width - 1, this.height, 40);
        }

        if (this.firstVisible > 0 && upArrow != null) {
            graphics.drawImage(upArrow, this.width - 5, this.headerHeight, 24);
        }

        // Drawn when items lie past lastVisible, at the top of the last window row.
        if (this.lastVisible < this.itemCount - 1 && downArrow != null) {
            graphics.drawImage(downArrow, this.width - 5, this.headerHeight + ((this.visibleRows - 1) * (this.lineHeight + this.lineGap)), 24);
        }
    }

    public final void removeCommand(Command command) {
        if (command == this.leftCommand) {
            this.leftCommand = null;
        } else if (command == this.rightCommand) {
            this.rightCommand = null;
        }
    }

    public final void setCommand(Command command, int position) {
        // Position 0 sets the left soft key, and any other value sets the right one.
        if (0 == position) {
            this.leftCommand = command;
        } else {
            this.rightCommand = command;
        }
    }

    public final void setCommandListener(CommandListener newListener) {
    }

    public final void append(String item) {
        this.items[this.itemCount] = item;
        this.itemCount++;
        // The window grows only while it is shorter than visibleRows. The first append leaves
        // lastVisible at 0, and the second raises it to 1.
        if (this.lastVisible - this.firstVisible < this.visibleRows - 1 && this.lastVisible < this.itemCount - 1) {
            this.lastVisible++;
        }
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final int getSelectedIndex() {
        return this.selectedIndex;
    }

    public final void setSelectedIndex(int index) {
        // This sets the index with no range check, and the window follows it only on the next
        // scrollToSelection call.
        this.selectedIndex = index;
    }

    public final int size() {
        return this.itemCount;
    }

    public final void removeItem(int index) {
        if (index < this.itemCount && this.itemCount > 0) {
            for (int i = index; i < this.itemCount - 1; i++) {
                this.items[i] = this.items[i + 1];
            }

            this.items[this.itemCount - 1] = null;
            this.itemCount--;
            // The selection steps back only when it now points past the end, is not 0 and sits on
            // the last window row.
            if (this.selectedIndex >= this.itemCount && this.selectedIndex != 0 && this.lastVisible == this.selectedIndex) {
                this.selectedIndex--;
            }
            scrollToSelection();
            repaint();
        }
    }
}
