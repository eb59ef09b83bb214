/*
 * Runs the application: startApp hands the first launch to VservManager, and constructorMainApp
 * builds storage, splash, game, menu and text screens. commandAction turns soft-key presses into
 * navigateTo calls. Screen ids are decimal paths, where a child is parent*10 + item index and Back
 * is id/10. buildMenu refills the one shared menuList for each menu id, and highScoreScreen is
 * reused for every text page. playMidi and stopMusic manage seven Player slots fed from MIDI bytes
 * loaded at construction.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

public class bdog extends MIDlet implements CommandListener {
  
  ScrollingListCanvas menuList;
  TextScreen highScoreScreen;
  public GameCanvas playScreen;
  SplashCanvas splashScreen;

  public Display display;

  /**
   * Id of the screen shown: 0 splash, 1 main menu, 10 resume, 11 new game, 12 Info, 13 Sound, 14
   * About. 120 and 122 are Info pages, 121 is the Help menu, and 1210-1213 are Help pages.
   */
  int currentScreen;
  Image menuImage;
  ResourceTable textTable;
  boolean ready;
  GameStorage gameState;
  /**
   * Both arrays hold seven slots indexed by song number, in the order midiData is filled in
   * constructorMainApp.
   */
  Player[] players;
  byte midiData[][];

  static Command okCommand = new Command("Ok", Command.OK, 2);
  static Command backCommand = new Command("Back", Command.CANCEL, 1);
  static Command exitCommand = new Command("Exit", Command.CANCEL, 2);
  static Command selectCommand = new Command("Select", Command.OK, 1);

  static Image okImage, backImage,exitImage,selectImage;

  /**
   * Matches cmd by identity against the four static commands and draws that command's button
   * image; any other command draws nothing.
   */
  static void drawSoftKey(Graphics graphics,Command cmd, int x, int y,int alignment) {
    
    if(cmd == selectCommand){
      graphics.drawImage(selectImage, x, y, alignment);
      
    }
    else if(cmd == exitCommand){
      graphics.drawImage(exitImage, x, y, alignment);
    }
    else if(cmd == backCommand){
      graphics.drawImage(backImage, x, y, alignment);
    }
    else if(cmd == okCommand){
      graphics.drawImage(okImage, x, y, alignment);
      
    }
   
  }

  protected void startMainApp() {
   
  }

  protected void pauseApp() {
    // Once destroyApp has set dirty, pausing no longer calls playScreen.pause.
    if (!gameState.dirty)
      playScreen.pause();
  }

  protected void destroyApp(boolean unconditional) {    
    // Set before the 50 ms sleep and the VservManager call, so a pauseApp arriving after this
    // point skips playScreen.pause.
    gameState.dirty = true;
    try {
      Thread.sleep(50);
    } catch (Exception e) {}
    configHashTable = new Hashtable();
    configHashTable.put("showAt", "both");
    configHashTable.put("appId", "YOUR_APP_ID");
    configHashTable.put("viewMandatory", "true");
    VservManager manager = new VservManager(this, configHashTable);
    manager.showAtEnd();
  }

  public void commandAction(Command cmd, Displayable scrn) {
    // Select is set again at the end of buildMenu, and Ok is set again by each text page's
    // setSoftKey call in navigateTo.
    if (cmd == selectCommand) {
      menuList.removeCommand(selectCommand);
    }    
    else if (cmd == okCommand) {
      highScoreScreen.removeCommand(okCommand);
    }
    if (cmd == List.SELECT_COMMAND || cmd == selectCommand) {
      int screen = 0;
      // True for the splash (0) and the main menu (1). When no game is paused there is no Resume
      // item, so the index is shifted by one: Info at index 1 becomes 2, and 1*10+2 = 12.
      if (currentScreen / 10 == 0) {
        screen = menuList.getSelectedIndex();
        if (!gameState.paused) {
          screen++;
        }
      } else {
        screen = menuList.getSelectedIndex();
      }
      navigateTo(currentScreen * 10 + screen);
    } else if (cmd == backCommand || cmd == okCommand) {
      // Back drops the last digit to reach the parent id, e.g. 1213/10 = 121 (Help) and 120/10 =
      // 12 (Info).
      navigateTo(currentScreen / 10);
    } else if (cmd == exitCommand) {
      destroyApp(true);
    }
  }

  /**
   * Home.
   */
  public final void showMainMenu() {
    navigateTo(1);
  }

 
  final void buildMenu(int screen) {
    
   switch(screen){
    case 1 : {
      
     // Removing item 0 max times empties the list, because the remaining items shift down after
     // each removal.
     int max = menuList.size();
      for (int i = 0; i < max; i++) {
        menuList.removeItem(0);
      }
      menuList.setTitle("Clever Dog");
      try {
        
        // Resume is listed only while a game is paused, which is why commandAction shifts the
        // index when it is absent.
        if (gameState.paused)
          menuList.append("Resume");
        menuList.append("New Game");
        menuList.append("Info");
        menuList.append("Sound");
        menuList.append("About Us");     
      } catch (Exception ex) {}
      menuList.removeCommand(backCommand);
      menuList.setCommand(exitCommand, 1);
      break;
     } 
    case 13: {   
      int max = menuList.size();
      for (int i = 0; i < max; i++) {
        menuList.removeItem(0);
      }
      menuList.setTitle("Sound");
      try {
        menuList.append("On");
        menuList.append("Off");
      } catch (Exception ex) {}
      // Preselects Off when muted; navigateTo does not reset the index for 13, so this selection
      // stays.
      if (gameState.soundMuted) menuList.setSelectedIndex(1);
      menuList.removeCommand(exitCommand);
      menuList.setCommand(backCommand, 1);
      break;
    }
    case 12:{
      int max = menuList.size();
      for (int i = 0; i < max; i++) {
        menuList.removeItem(0);
      }
      menuList.setTitle("Info");
      try {
        menuList.append("High Score");
        menuList.append("Help");
        menuList.append("Disclaimer");
        
      } catch (Exception ex) {}
      menuList.removeCommand(exitCommand);
      menuList.setCommand(backCommand, 1);
      break;
    }
    case 121:{
      int max = menuList.size();
      for (int i = 0; i < max; i++) {
        menuList.removeItem(0);
      }
      menuList.setTitle("Help");
      try {
        menuList.append("Theme");
        menuList.append("To Play");
        menuList.append("Keys");
        menuList.append("Scoring");
      } catch (Exception ex) {}
      menuList.removeCommand(exitCommand);
      menuList.setCommand(backCommand, 1);
      break;
    }
   }
   // Runs for every id, including ids with no case, so the menu always ends with Select on soft
   // key 0.
   menuList.setCommand(selectCommand, 0);
   
 }

  /**
   * Navigate to.
   * 
   * @param scrn the scrn
   */
  public final void navigateTo(int scrn) {
    switch (scrn) {
      case 0 :
        display.setCurrent(splashScreen);
        currentScreen = 0;
        break;
      case 1 :        
      case 12 :
        case 121 :
      case 13 :
      
     // Ids 1, 12, 121 and 13 share menuList, and buildMenu refills it before it is shown.
     buildMenu(scrn);
       if(scrn==1) {
         display.setCurrent(menuList);
         menuList.setSelectedIndex(0);
       }
       else {
         if(scrn == 13)    
           display.setCurrent(menuList);         
         else if (scrn / 100 == 0) {
           display.setCurrent(menuList);
           menuList.setSelectedIndex(0);
         } else
           display.setCurrent(menuList);
        }
        
        currentScreen = scrn;
        break;

      case 10 :
        // 10 shows playScreen without startNewGame, and this is where the Resume item leads; 11
        // starts a fresh game first.
        display.setCurrent(playScreen);
        currentScreen = 10;
        break;
      case 11 :
        playScreen.startNewGame();
        display.setCurrent(playScreen);
        currentScreen = 11;
        break;
      case 120 :
        // High Score
        highScoreScreen.setTitle("High Score");
        // A high score of zero or below is shown as 0.
        highScoreScreen.setText(gameState.highScore <= 0 ? "0" : gameState.highScore + "");
        highScoreScreen.setSoftKey(okCommand, 0);
        display.setCurrent(highScoreScreen);
        currentScreen = 120;
        break;      
      case 14 :  // About Us
        highScoreScreen.setTitle("About Us");
        // The entry is looked up case-insensitively in textTable; a missing entry gives null.
        highScoreScreen.setText(textTable.get("About Us"));
        highScoreScreen.setSoftKey(okCommand, 0);
        display.setCurrent(highScoreScreen);
        currentScreen = 14;
        break;
      case 122 :     // Disclaimer
        highScoreScreen.setTitle("Disclaimer");
        highScoreScreen.setText(textTable.get("Disclaimer"));
        highScoreScreen.setSoftKey(okCommand, 0);
        display.setCurrent(highScoreScreen);
        currentScreen = 122;
        break;   
      case 130 :    // Sound ON
      case 131 :    // Sound OFF
        // 130 is On and 131 is Off in the Sound menu. The choice is saved, and control returns
        // straight to the main menu with currentScreen set to 1.
        switch(scrn) {
          case 130: gameState.soundMuted=false;
                    break;
          case 131: gameState.soundMuted=true;
                    break;
        }
        gameState.save();
        buildMenu(1);
        currentScreen = 1;
        display.setCurrent(menuList);
        break;
      
      case 1210 :  
        // Theme
        highScoreScreen.setTitle("Theme");
        highScoreScreen.setText(textTable.get("Theme"));
        highScoreScreen.setSoftKey(okCommand, 0);
        display.setCurrent(highScoreScreen);
        currentScreen = 1210;
        break;
      case 1211 :  
        // To play
        highScoreScreen.setTitle("To play");
        highScoreScreen.setText(textTable.get("To play"));
        highScoreScreen.setSoftKey(okCommand, 0);
        display.setCurrent(highScoreScreen);
        currentScreen = 1211;
        break;   
      case 1212 :  // Keys
        highScoreScreen.setTitle("Keys");
        highScoreScreen.setText(textTable.get("Keys"));
        highScoreScreen.setSoftKey(okCommand, 0);
        display.setCurrent(highScoreScreen);
        currentScreen = 1212;
        break;   
      case 1213 :  // Scoring
        highScoreScreen.setTitle("Scoring");
        highScoreScreen.setText(textTable.get("Scoring"));
        highScoreScreen.setSoftKey(okCommand, 0);
        display.setCurrent(highScoreScreen);
        currentScreen = 1213;
        break;
        
    }
  }

  /**
   * Read resource.
   * 
   * @param resourceName the resource name
   * @return the byte[]
   */
  public final byte[] readResource(String resourceName) {
    // Sizes the array by reading the resource once through resourceLength, then opens it again and
    // reads exactly that many bytes.
    byte tempByteArray[] = new byte[resourceLength(resourceName)];
    DataInputStream dataInputStream = new DataInputStream(this.getClass().getResourceAsStream(resourceName));

    try {
      // Errors are swallowed, so the caller gets an array of the counted length even if the read
      // fails part way.
      dataInputStream.readFully(tempByteArray);
      dataInputStream.close();
    } catch (Exception ex) {
    }
    return tempByteArray;
  }

  /**
   * Resource length.
   * 
   * @param resourceName the resource name
   * @return the length of the resource
   */
  public final int resourceLength(String resourceName) {
    int resourceLen = 0;
    DataInputStream dataInputStream = new DataInputStream(this.getClass().getResourceAsStream(resourceName));

    try {
      // Counts bytes one read at a time; a missing resource or a read error leaves the count at
      // whatever it had reached, possibly 0.
      while (dataInputStream.read() != -1) {
        resourceLen++;
      }
      dataInputStream.close();
    } catch (Exception ex) {
    }
    return resourceLen;
  }

  /**
   * Play midi.
   * 
   * @param songIndex the song index
   */
  public final void playMidi(int songIndex) {
    if (!gameState.soundMuted)
      try {
        // Does nothing while this slot is playing, so repeated calls don't restart a song.
        // Otherwise every slot is stopped first, including this slot's old player.
        if (players[songIndex] == null || players[songIndex].getState() != Player.STARTED) {
          stopMusic();
          // A new Player is built from the stored bytes each time, since stopMusic closed the
          // previous one; a loop count of 1 plays the song once.
          players[songIndex] = Manager.createPlayer(new ByteArrayInputStream(midiData[songIndex]), "audio/midi");
          players[songIndex].setLoopCount(1);
          players[songIndex].start();
        }
      } catch (Exception ex) {
        ex.printStackTrace();
      }
  }

  /**
   * Stops and releases all players.
   */
  public final void stopMusic() {
    for (int i = 0; i < 7; i++) {
      try {
        // Empty slots throw on null and are skipped by the catch, so all seven slots are visited.
        players[i].deallocate();
        players[i].close();
      } catch (Exception ex) { }
    }
  }
  static boolean isStartInstanceRunning=false;

  /**
   * Constructor mainApp.
   */
  public void constructorMainApp() {
    players = new Player[7];
    midiData = new byte[7][];
    ready = false;
    highScoreScreen = null;
    try {
      display = Display.getDisplay(this);
      gameState = new GameStorage();
      gameState.load();
      splashScreen  = new SplashCanvas(this);      
      // The splash is shown before the remaining resources load; it only needs display and
      // splashScreen.
      navigateTo(0);
      // Created before menuList, which takes its bonImage.
      playScreen = new GameCanvas (this,gameState);
      try {
        // A failed load leaves that image and any later ones in this block null.
        menuImage = Image.createImage("/menu.png");
        okImage=Image.createImage("/but/ok.png");
        backImage=Image.createImage("/but/back.png");
        exitImage=Image.createImage("/but/exit.png");
        selectImage=Image.createImage("/but/select.png");
      } catch (Exception ex) {}
      try {
        // This slot order is the songIndex used by playMidi: 0 Welcome through 6 LoopSound.
        midiData[0] =readResource( "/sound/Welcome.mid");
        midiData[1] =readResource("/sound/Navigation.mid");
        midiData[2] =readResource("/sound/LifeLost.mid");
        midiData[3] =readResource("/sound/Level.mid");
        midiData[4] =readResource("/sound/Congrats.mid");
        midiData[5] =readResource("/sound/GameOver.mid");
        midiData[6] =readResource("/sound/LoopSound.mid");    
      } catch (Exception ex) { }
      menuList = new ScrollingListCanvas("Menu", this, menuImage,playScreen.bonImage);
      menuList.setCommandListener(this);
      menuList.callback = this;
      ready = true;
      // The text pages in navigateTo read their entries from this table.
      textTable = new ResourceTable("/cdog.txt");
      highScoreScreen = new TextScreen("High score", this, menuImage);
      highScoreScreen.setCommandListener(this);
    } catch (Exception ex) { ex.printStackTrace();  }
    
   }
  static Hashtable configHashTable;
  protected void startApp() {
    // Only the first call goes through VservManager.showAtStart; later calls, such as a resume
    // after pauseApp, go to startMainApp.
    if(isStartInstanceRunning) {
      startMainApp();
    }   
    else {
      isStartInstanceRunning=true;
      configHashTable = new Hashtable();
      configHashTable.put("showAt", "both");
      configHashTable.put("appId", "YOUR_APP_ID");
      configHashTable.put("viewMandatory", "true");
      VservManager manager = new VservManager(this, configHashTable);
      manager.showAtStart();
    }
  } 
  
}
