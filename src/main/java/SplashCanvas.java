/*
 * Shows a 128 by 128 splash: a centered logo on black, then after 1.5 seconds a front screen, then
 * after 3 more seconds opens the main menu. The timer thread is started once from showNotify, and
 * each paint draws into the buffer and asks for track 0.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class SplashCanvas extends Canvas implements Runnable {

  private bdog controller;
  Thread timerThread = new Thread(this);
  boolean started = false;
  boolean frontReady;
  Image buffer = null;
  public SplashCanvas(bdog form) {
    controller = form;
    buffer=Image.createImage(128, 128);
  }
  public final void showNotify() {
    // started is set before the thread starts, so later showNotify calls do not restart it.
    if (!started) {
      started = true;
      timerThread.start();
    }
  }
  public final void run() {
    try {
      Thread.sleep(1500);
    }
    catch (InterruptedException ex) {

    }
     frontReady = true;
    repaint();
    try {
      Thread.sleep(3000);
    }
    catch (InterruptedException ex1) {
    }
    controller.showMainMenu();
  }

  public final void paint(Graphics g) {
    drawSplash(buffer.getGraphics());
    g.drawImage(buffer,0,0,0);
    controller.playMidi(0);
  }

  private void drawSplash(Graphics canvasGraphics) {
    try {
      if (frontReady) {
        // Anchor 20 is TOP | LEFT and anchor 3 below is HCENTER | VCENTER.
        canvasGraphics.drawImage(Image.createImage("/frontscreen.png"),0,0,20);
      }
      else {
        canvasGraphics.setColor(0, 0, 0);
        canvasGraphics.fillRect(0, 0, 128, 128);
        canvasGraphics.drawImage(Image.createImage("/M4masti40.png"),64,64,3);

      }
    }
    catch (IOException ex) {
      // If either image fails to load, a line of text is drawn instead.
      canvasGraphics.drawString("This is splash Screen", 0, this.getHeight() / 2, 20);
    }

  }
}
