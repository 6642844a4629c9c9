/*
 * Builds the MIDlet's start-up: it registers screen objects as video, input and logic layers in
 * the LayerSystem, loads images and the menu font, restores saved data, and then posts commands
 * that switch on the first screen, chosen from the manager's state. Other screens share its state
 * through static fields: layer ids, the high-score arrays and their rendered text, credential
 * buffers and server settings. Persistence uses three record stores: "GameOn", whose mere
 * existence is a flag; "Highscores", whose record 1 holds seven UTF name and int score pairs; and
 * "Music", whose record 1 holds one volume byte. The constructor allocates the arrays that
 * loadFromRMS and updateHighscores index into.
 */
package pridevio;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import selmelix.JMMidlet12;
import selmelix.LayerSystem;
import selmelix.ServiceLocator;

import unnamed.Animation;
import unnamed.BitmapText;
import unnamed.FpsOverlay;
import unnamed.MainMenuScreen;
import unnamed.MainMenuScreen2;
import unnamed.MessageDialog;
import unnamed.ServerScreen;
import unnamed.SplashScreen;
import unnamed.TextEditScreen;
import unnamed.TextLayer;

/**
 * Entry MIDlet that keeps its shared state in statics: layer ids, high scores, user credentials
 * and server settings. The constructor must run before configurePridevio, which reads an application
 * property through midlet.
 */
public class PridevioMIDlet extends JMMidlet12 {

  /**
   * Set by the constructor; finishApplication and configurePridevio dereference it, so both need
   * an instance to exist first.
   */
  public static PridevioMIDlet midlet;

  /**
   * Manager given to the constructor; initializeApp calls init, isExpired and isLoginRequired, and
   * finishApplication calls release.
   */
  public static PridevioManager pridevioMgr;
    
  public static boolean gameOn = false;
  /**
   * True when loadFromRMS found a "GameOn" store; deleteStateFromRMS resets it.
   */
  public static boolean gameInRMS = false;
  
    
  /*
   * configuration variables
   */
  
  public static final short SCREEN_WIDTH          = 240;
  public static final short SCREEN_HEIGHT         = 320;
  public static final short ADVERTISEMENT_WIDTH   = 240;
  public static final short ADVERTISEMENT_HEIGHT  = 320;

  /**
   * Glyph cell size in pixels, passed with menuFont to the text renderer's setFont.
   */
  public static final byte FONT_WIDTH  = 11;
  public static final byte FONT_HEIGHT = 13;
  
  public static final short RESOLUTION_WIDTH      = 240;
  public static final short RESOLUTION_HEIGHT     = 320;

  public static final short SCREEN_OFFSET_X       = 0;
  public static final short SCREEN_OFFSET_Y       = 0;  

  /**
   * Character list handed to setFont together with the menu font image and cell size; it holds
   * nine Polish letters, punctuation, square brackets and an asterisk.
   */
  public static final char[] SPECIAL_CHARACTERS = new char [] {
    
    '\u0105','\u0107','\u0119','\u0142','\u0144','\u00f3','\u015b','\u017c','\u017a',
    '.',',',':','?','!','-',
    '[',']',
    '*'
    
  };
  
  /*
   * control variables
   */

  public static final StringBuffer STR_BUFF_MUSIC = new StringBuffer("czy chcesz\nw\u0142\u0105czy\u0107 muzyk\u0119?");
  /**
   * Dialog texts use '\n' to split lines; initializeApp posts STR_BUFF_EXPIRED to the question
   * layer when the manager reports expiry.
   */
  public static final StringBuffer STR_BUFF_SCORE = new StringBuffer("czy chcesz\nwys\u0142a\u0107 sw\u00F3j\nwynik na serwer?");
  public static final StringBuffer STR_BUFF_EXIT  = new StringBuffer("czy na pewno\nchcesz wyj\u015b\u0107?");  
  public static final StringBuffer STR_BUFF_EXPIRED = new StringBuffer("czas\nu\u017cytkowania\ngry min\u0105\u0142.\n\nczy chcesz\npobra\u0107 now\u0105\nreklam\u0119?");
  public static final StringBuffer STR_BUFF_RESTART  = new StringBuffer("czy chcesz\nkontynuowa\u0107\nrozpocz\u0119t\u0105 gr\u0119?");
  
  public static final StringBuffer STR_BUFF_ENTER_LOGIN = new StringBuffer("podaj login\ndo portalu\nplayportal.example");
  public static final StringBuffer STR_BUFF_ENTER_PASSWD = new StringBuffer("podaj has\u0142o\ndo portalu\nplayportal.example");
  public static final StringBuffer STR_BUFF_ENTER_NICK = new StringBuffer("podaj sw\u00F3j nick");
  
  public static final StringBuffer STR_MENU_PLAY = new StringBuffer("rozpocznij gr\u0119");
  public static final StringBuffer STR_MENU_HELP = new StringBuffer("uzyskaj pomoc");
  public static final StringBuffer STR_MENU_HIGHSCORES = new StringBuffer("sprawd\u017a wyniki");
  public static final StringBuffer STR_MENU_MUSIC = new StringBuffer("ustaw muzyk\u0119");
  public static final StringBuffer STR_MENU_ARROWS = new StringBuffer("u\u017cyj strza\u0142ek");
  
  public static final StringBuffer STR_BUFF_CONN_DENIED = new StringBuffer("brak pozwolenia\nna po\u0142\u0105czenie");
  public static final StringBuffer STR_BUFF_CONN_CHECK = new StringBuffer("sprawd\u017a\nkonfiguracj\u0119\ntelefonu");
  public static final StringBuffer STR_BUFF_SERVER_ERROR = new StringBuffer("serwer\nnie odpowiada");
  public static final StringBuffer STR_BUFF_CONN_WAIT = new StringBuffer("prosz\u0119 czeka\u0107\ntrwa \u0142\u0105czenie");
  public static final StringBuffer STR_BUFF_MUSIC_OFF = new StringBuffer("muzyka\nwy\u0142\u0105czona");
    
  public static final StringBuffer STR_BUFF_INFO_WRONG_PASSWORD = new StringBuffer("nieprawid\u0142owy\nlogin lub has\u0142o");
  public static final StringBuffer STR_BUFF_INFO_HIGHSCORES_SENT = new StringBuffer("wynik zosta\u0142\nwys\u0142any");
  
  
  /**
   * Sizes both high-score arrays and every loop over them, including the RMS read, so a larger
   * value makes reading an older record throw and fall back to the default table.
   */
  public static final byte HIGHSCORES_SIZE            = 7;
  public static final String HIGHSCORES_NAME_DEFAULT  = "-------";

  public static final int BACKGROUND_COLOR = 0x0000;

  public static String id = null;

  /**
   * Parallel arrays with index 0 holding the highest score; updateHighscores keeps them in
   * descending order.
   */
  public static int[] highscoresPoints;
  public static StringBuffer[] highscoresNames;
  
  /**
   * One line per rank, "rank.name " followed by the score right-aligned to six columns; it is
   * rebuilt after every load or update.
   */
  public static StringBuffer highscoresText;
  
  /**
   * Last name and score passed to updateHighscores, stored even when the score does not enter the
   * table.
   */
  public static String currentNickname;
  public static int currentScore;

  /**
   * Ids returned by the LayerSystem add methods in initializeApp, used later as postCommand
   * targets.
   */
  public static int idLayerTopmostVideo, idLayerTopmostLogic, idLayerTopmostInput;
  public static int idLayerSplashVideo, idLayerSplashLogic, idLayerSplashInput;
  public static int idLayerMenuVideo, idLayerMenuLogic, idLayerMenuInput;
  public static int idLayerQuestionVideo, idLayerQuestionInput;
  public static int idLayerIconVideo, idLayerIconLogic, idLayerIconInput;
  public static int idLayerTextEditVideo, idLayerTextEditLogic, idLayerTextEditInput;
  public static int idLayerTextVideo, idLayerTextInput;
  public static int idLayerMusicVideo, idLayerMusicInput;

  /*
   * these have to be set by the user
   */
  public static int idLayerNewGameVideo = -1, idLayerNewGameLogic = -1, idLayerNewGameInput = -1;
  public static int idLayerContinueGameVideo = -1, idLayerContinueGameLogic = -1, idLayerContinueGameInput = -1;
  
  
  public static StringBuffer creditsText, helpText;

  /**
   * Server and evaluation settings, filled by configurePridevio.
   */
  public static String evalServerAddress;
  public static String evalGameCode;
  public static String evalResolution;
  public static String evalMIDletText;
  public static String validationServerAddress;  
  public static String scoreServerAddress;  
  public static String smsPhoneNumber;
  public static String smsText;
  public static String advertisementWWW;
  public static int gamesAllowed;
  public static String phoneCallNumber;
  public static String advertisementID;
  
  public static int actionType = -1;
  public static int actionsCount = 0;
  
  /**
   * Credential buffers start as 15 dashes and are edited in place; the login prompt receives
   * userLogin itself, so edits land directly in this static.
   */
  public static StringBuffer userLogin = new StringBuffer("---------------");
  public static StringBuffer userPasswd = new StringBuffer("---------------");
  public static StringBuffer userNick = new StringBuffer("-------");

  /**
   * Loaded lazily by loadResources and cleared by destroyResources.
   */
  public static Image imgBackground;
  public static Image imgBottomBar;
  public static Animation animStateNames;
  public static Image imgTextBackground;
  public static Animation animSoftkeys;
  public static Animation animIcons;

  /**
   * Loaded once in initializeApp; destroyResources leaves it in place.
   */
  public static Image menuFont;

  public static Image imgLogo;
  /**
   * Records the start branch taken in initializeApp: 0 normal start, 1 expiry dialog, 2 login
   * prompt.
   */
  public static byte evalid = 0;
  
  /**
   * Set by onPause; nothing in this class resets it.
   */
  public static boolean gamePaused = false;

  public PridevioMIDlet(PridevioManager pridevioMgr) {

    // init in constructor
    this.midlet = this;
    // Statics are written through this, so a second instance would replace the shared midlet and
    // manager.
    this.pridevioMgr = pridevioMgr;
    
    // Every slot starts with score 0 and the default name, so the table is always full and
    // updateHighscores' test against the last slot accepts any score of 0 or more.
    highscoresPoints = new int[HIGHSCORES_SIZE];
    highscoresNames = new StringBuffer[HIGHSCORES_SIZE];
    for(byte i =0; i < HIGHSCORES_SIZE; i++) {
      highscoresNames[i] = new StringBuffer(HIGHSCORES_NAME_DEFAULT);
    }    
    
  }

  /**
   * Each field is loaded only while null, so calling again after destroyResources reloads only
   * what was cleared. An IOException stops the remaining loads for this call and leaves the later
   * fields null until a later call retries them.
   */
  public static void loadResources() {

    try {

      if(imgLogo==null) imgLogo = Image.createImage("/pridevio/logo.png");

      
      if(imgBottomBar==null) imgBottomBar = Image.createImage("/pridevio/downbar.png");
        
      if(imgTextBackground==null) imgTextBackground = Image.createImage("/pridevio/itemfield.png");
          
      if(imgBackground==null) imgBackground = Image.createImage("/pridevio/background.jpg");
      
      if(animSoftkeys==null) animSoftkeys = new Animation("/pridevio/softkeys-13-1.png");
      if(animIcons==null) animIcons = new Animation("/pridevio/mainicons-8-1.png");

      if(animStateNames==null) animStateNames = new Animation("/pridevio/titles-3-1.png");

    } catch(IOException ex) {

      ex.printStackTrace();

    }

  }

  /**
   * Dropping the references and then requesting garbage collection lets the VM reclaim the image
   * memory; loadResources can restore the images later.
   */
  public static void destroyResources() {

    imgBackground          = null;

    imgBottomBar           = null;
    animStateNames         = null;
    imgTextBackground      = null;

    animSoftkeys           = null;
    animIcons              = null;
    imgLogo                = null;
    
    System.gc();

  }

  /**
   * Order matters: the manager is initialised, the layers are registered, the font and images are
   * loaded, saved data is read, and only then are layers switched on by postCommand, so the
   * screens see loaded resources when they first run.
   */
  public void initializeApp() {

    pridevioMgr.init();
    
    LayerSystem layerSystem = ServiceLocator.getLayerSystem(); 

    // Each screen object is registered in several layer kinds; MessageDialog, TextLayer and
    // MainMenuScreen2 get no logic layer.
    SplashScreen splashScreen    = new SplashScreen();
    idLayerSplashVideo = layerSystem.addVideoLayer(splashScreen);
    idLayerSplashInput = layerSystem.addInputLayer(splashScreen);    
    idLayerSplashLogic = layerSystem.addLogicLayer(splashScreen);

    MainMenuScreen menuScreen    = new MainMenuScreen();
    idLayerMenuVideo = layerSystem.addVideoLayer(menuScreen);
    idLayerMenuInput = layerSystem.addInputLayer(menuScreen);
    idLayerMenuLogic = layerSystem.addLogicLayer(menuScreen);

    MessageDialog dialog         = new MessageDialog();
    idLayerQuestionVideo = layerSystem.addVideoLayer(dialog);
    idLayerQuestionInput = layerSystem.addInputLayer(dialog);    

    ServerScreen serverScreen    = new ServerScreen();
    idLayerIconVideo = layerSystem.addVideoLayer(serverScreen);    
    idLayerIconInput = layerSystem.addInputLayer(serverScreen);        
    idLayerIconLogic = layerSystem.addLogicLayer(serverScreen);    

    FpsOverlay overlay           = new FpsOverlay();
    idLayerTopmostVideo = layerSystem.addVideoLayer(overlay);       
    idLayerTopmostInput = layerSystem.addInputLayer(overlay);
    idLayerTopmostLogic = layerSystem.addLogicLayer(overlay);

    TextLayer textLayer = new TextLayer();
    idLayerTextVideo = layerSystem.addVideoLayer(textLayer);
    idLayerTextInput = layerSystem.addInputLayer(textLayer);
    
    MainMenuScreen2 menuScreen2 = new MainMenuScreen2();
    idLayerMusicVideo = layerSystem.addVideoLayer(menuScreen2);
    idLayerMusicInput = layerSystem.addInputLayer(menuScreen2);

    TextEditScreen textEditScreen = new TextEditScreen();
    idLayerTextEditVideo = layerSystem.addVideoLayer(textEditScreen);
    idLayerTextEditInput = layerSystem.addInputLayer(textEditScreen);
    idLayerTextEditLogic = layerSystem.addLogicLayer(textEditScreen);
    
    // The font goes to the shared text renderer from ServiceLocator, so every screen using that
    // renderer draws with this image; a load failure is printed, and start-up continues without
    // setting the font.
    try {
        
      if(menuFont == null) menuFont = Image.createImage("/pridevio/menufont.png");
    
      BitmapText text = ServiceLocator.getTextRenderer();

      text.setFont(menuFont, FONT_WIDTH, FONT_HEIGHT, SPECIAL_CHARACTERS);

    } catch(IOException ex) {

      ex.printStackTrace();

    }
    
    loadResources();

    // loadFromRMS returns false when the high-score record is missing or unreadable; the default
    // text, e.g. "1.-------      0", uses the same six-column padding that a zero score gets in
    // loadFromRMS.
    if(!loadFromRMS()) {

      currentNickname = HIGHSCORES_NAME_DEFAULT;
      currentScore = 0;
      
      highscoresText = new StringBuffer();
      for(int i = 0; i < HIGHSCORES_SIZE; i++) {
        
        highscoresText.append("").append(i + 1).append(".").append(HIGHSCORES_NAME_DEFAULT).append("      0\n");
        
      }
      
    }
    
    // 0 switches a layer off, 1 switches it on
    layerSystem.postCommand((byte) 0, idLayerTopmostVideo );
    layerSystem.postCommand((byte) 0, idLayerTopmostInput);
    layerSystem.postCommand((byte) 0, idLayerTopmostLogic);

    
    // Expiry takes precedence over the login prompt. A ConsolePridevioListener manager skips the
    // splash and opens the menu directly.
    evalid = 0;
    if(pridevioMgr.isExpired()) {
      
      // In this branch the expiry question is shown and the login prompt is not, even if a login
      // is also required.
      evalid = 1;
      
      layerSystem.postCommand((byte) 1, idLayerQuestionVideo, STR_BUFF_EXPIRED );
      layerSystem.postCommand((byte) 1, idLayerQuestionInput );    

    } else if(pridevioMgr.isLoginRequired()) {

      evalid = 2;

      layerSystem.postCommand((byte) 1, idLayerTextEditVideo );
      // The login buffer is given to the text-edit input layer for editing, and the logic layer
      // receives 0.
      layerSystem.postCommand((byte) 1, idLayerTextEditInput, userLogin );
      layerSystem.postCommand((byte) 1, idLayerTextEditLogic, 0 );
      
    } else if(pridevioMgr instanceof ConsolePridevioListener) {

        layerSystem.postCommand((byte) 1, idLayerMenuVideo );
        layerSystem.postCommand((byte) 1, idLayerMenuInput );    
        layerSystem.postCommand((byte) 1, idLayerMenuLogic );    

    } else {

        layerSystem.postCommand((byte) 1, idLayerSplashVideo );
        layerSystem.postCommand((byte) 1, idLayerSplashInput );    
        layerSystem.postCommand((byte) 1, idLayerSplashLogic );    

    }

  }

  /**
   * Startup check that the game supplied its new-game and continue layer ids; failing fast here
   * avoids posting commands to id -1 later.
   */
  public void onStart() {

    
    if( idLayerNewGameInput == -1 || idLayerNewGameLogic == -1 || idLayerNewGameVideo == -1 ||
        idLayerContinueGameInput == -1 || idLayerContinueGameLogic == -1 || idLayerContinueGameVideo == -1) {
        throw new RuntimeException("Playportal : layer ids for 'new game' and 'continue' state have not been specified!");        
    }
      
      
  }

  /**
   * Only sets the flag; resuming is left to code that reads gamePaused.
   */
  public void onPause() {

    gamePaused = true;

  }

  public void onDestroy() {

      
  }
  

  /**
   * The music volume is saved before the manager is released and the application quits. A
   * record-store failure is only logged, so shutdown still proceeds.
   */
  public static void finishApplication() {
    
    try {
      
      RecordStore musicRecordStore = RecordStore.openRecordStore("Music", true);

      byte[] musicState = new byte[1];
      musicState[0] = musicVolume;

      // An empty store gets its first record via addRecord, which in MIDP receives id 1, so later
      // runs overwrite that same record with setRecord(1).
      if(musicRecordStore.getNumRecords() == 0) {
          
        musicRecordStore.addRecord(musicState, 0, musicState.length);
          
      } else {
          
        musicRecordStore.setRecord(1, musicState, 0, musicState.length);  
          
      }
      
      // closing music volume
      musicRecordStore.closeRecordStore();

    } catch(Exception e) {

      System.out.println(":: RecordStore exception (saving music volume) " + e.toString());

    }

    pridevioMgr.release();    
    midlet.quitApplication();
    
  }

    /**
     * Creates the "GameOn" store without writing a record; its existence alone is the flag that
     * loadFromRMS tests.
     */
    public void saveStateToRMS() {
      
      try {

         RecordStore store = RecordStore.openRecordStore("GameOn", true);
         store.closeRecordStore();

      } catch(Exception ex) {

          ex.printStackTrace();

      }

  }

  /**
   * Three independent try blocks read the game flag, high scores and music volume, so a missing
   * store does not stop the others; the return value reports only whether the high scores were
   * parsed.
   */
  public boolean loadFromRMS() {

     boolean result = false;

    try {

      // With createIfNecessary false, opening throws when the store is absent, which leads to
      // gameInRMS = false.
      RecordStore gameRecordStore = RecordStore.openRecordStore("GameOn", false);
      gameRecordStore.closeRecordStore();

      gameInRMS = true;

    } catch (Exception ex) {

      System.out.println(":: RecordStore exception (game state) " + ex.toString());

      gameInRMS = false;

    }
    

    try {
      
      RecordStore highscoresRecordStore = RecordStore.openRecordStore("Highscores", false);

      byte[] data = highscoresRecordStore.getRecord(1);

      ByteArrayInputStream inputBuffer = new ByteArrayInputStream(data);
      DataInputStream inputStream = new DataInputStream(inputBuffer);

      // The record layout is, for each rank, a UTF name followed by an int score, matching the
      // writer in updateHighscores; a short record throws here and leaves result false.
      for(byte i = 0; i < HIGHSCORES_SIZE; i++) {
        
        highscoresNames[i] = new StringBuffer(inputStream.readUTF());
        highscoresPoints[i] = inputStream.readInt();
        
      }
      
      inputStream.close();
      inputBuffer.close();
      
      
      // closing highscores
      highscoresRecordStore.closeRecordStore();
      
      highscoresText = new StringBuffer();
      
      for(int i = 0; i < HIGHSCORES_SIZE; i++) {
        
        highscoresText.append("").append(i + 1).append(".").append(highscoresNames[i]).append(" ");
        
        // One space per threshold the score is below, so scores up to 999999 right-align in six
        // columns, e.g. 250 gets three spaces, giving "   250"; scores of a million or more get no
        // padding and widen the line.
        if(highscoresPoints[i] <    100000) highscoresText.append(' ');
        if(highscoresPoints[i] <     10000) highscoresText.append(' ');
        if(highscoresPoints[i] <      1000) highscoresText.append(' ');
        if(highscoresPoints[i] <       100) highscoresText.append(' ');
        if(highscoresPoints[i] <        10) highscoresText.append(' ');
        highscoresText.append( highscoresPoints[i] ).append("\n");
        
        // Set only after the whole record was read without an exception, so true means the table
        // came from storage.
        result = true;
      }


    } catch(Exception e) {

      // it could be the first application run
      System.out.println(":: RecordStore exception (highscores) " + e.toString());

    }




    try {
      
      RecordStore musicRecordStore = RecordStore.openRecordStore("Music", false);

      byte[] data = musicRecordStore.getRecord(1);

      // The first byte of record 1 becomes the volume; when the store is missing, musicVolume
      // keeps its current value.
      musicVolume = data[0];
      
      // closing music volume
      musicRecordStore.closeRecordStore();
      
    } catch(Exception e) {

      // it could be the first application run
      System.out.println(":: RecordStore exception (music volume) " + e.toString());

    }



    return result;
    
  }

  /**
   * The finally block clears the flag even when the delete fails, for example because the store
   * does not exist.
   */
  public static void deleteStateFromRMS() {

    try {
        
        RecordStore.deleteRecordStore("GameOn");

    } catch(Exception ex) {
        
        ex.printStackTrace();
        
    } finally {

        gameInRMS = false;

    }

  }

  /**
   * Inserts into the descending table: a score at least equal to the last slot replaces it and
   * moves up while it is at least equal to the entry above, so ties place the new entry above
   * older equal scores. Example: points [900,500,300,0,0,0,0] and score 300 start at index 6, pass
   * the zeros and the earlier 300, stop below 500, and give [900,500,300,300,0,0,0] with the new
   * entry at index 2. A lower score only updates currentNickname and currentScore, and nothing is
   * saved.
   */
  public static void updateHighscores(StringBuffer str, int score) {

    currentNickname = str.toString();
    currentScore = score;

    if(score >= highscoresPoints[ HIGHSCORES_SIZE - 1 ] ) {

      byte index = (byte) (highscoresPoints.length - 1);

      highscoresPoints[index] = currentScore;

      // Writes the name from position 0 into the buffer of the evicted last entry, reusing that
      // StringBuffer.
      for(byte i = 0; i < str.length(); i++) {

          highscoresNames[index].setCharAt(i, str.charAt(i));

      }

      while( (index > 0) && (highscoresPoints[index] >= highscoresPoints[index - 1]) ) {

        StringBuffer buff;

        buff = highscoresNames[index];

        highscoresPoints[index] = highscoresPoints[index-1];
        highscoresNames[index] = highscoresNames[index-1];

        highscoresNames[index - 1] = buff;
        // Writing currentScore instead of the moved value works because the entry moving up always
        // holds currentScore.
        highscoresPoints[index - 1] = currentScore;
        
        index--;

      }
      
      // Rebuilt in the same format as loadFromRMS produces.
      highscoresText = new StringBuffer();

      for(int i = 0; i < HIGHSCORES_SIZE; i++) {
        
        highscoresText.append("").append(i + 1).append(".").append(highscoresNames[i]).append(" ");
        
        if(highscoresPoints[i] <    100000) highscoresText.append(' ');
        if(highscoresPoints[i] <     10000) highscoresText.append(' ');
        if(highscoresPoints[i] <      1000) highscoresText.append(' ');
        if(highscoresPoints[i] <       100) highscoresText.append(' ');
        if(highscoresPoints[i] <        10) highscoresText.append(' ');
        highscoresText.append( highscoresPoints[i] ).append("\n");

      }
      

      // Serialises every entry and overwrites record 1; on failure the exception is logged and the
      // updated in-memory table stays as it is.
      try {
        
        ByteArrayOutputStream outputBuffer = new ByteArrayOutputStream();
        DataOutputStream outputStream = new DataOutputStream(outputBuffer);

        for(byte i = 0; i < HIGHSCORES_SIZE; i++) {
          
          outputStream.writeUTF( highscoresNames[i].toString() );
          outputStream.writeInt( highscoresPoints[i] );
          
        }
        
        // The bytes are taken before the streams are closed.
        byte[] data = outputBuffer.toByteArray();
        

        outputStream.close();
        outputBuffer.close();
        
        RecordStore highscoresRecordStore = RecordStore.openRecordStore("Highscores", true);

        if(highscoresRecordStore.getNumRecords() == 0) {
            
          highscoresRecordStore.addRecord(data, 0, data.length);  
            
        } else {
            
          highscoresRecordStore.setRecord(1, data, 0, data.length);
          
        }
        
        // closing highscores
        highscoresRecordStore.closeRecordStore();

      } catch (Exception ex) {
        
        System.out.println(":: Exception when writing highscores to RMS : " + ex.toString());

        ex.printStackTrace();        
        
      }
      
    }
	    
  }

  /**
   * Stores the evaluation, validation and score-server settings for later use. When a
   * MIDlet-Version property exists, "\n\nv" and the version are appended to the caller's helpText
   * buffer itself, so each extra call appends again.
   */
  public static void configurePridevio (StringBuffer creditsText, StringBuffer helpText, String evalServerAddress, String evalGameCode, String evalResolution, String evalMIDletText, String validationServerAddress, String scoreServerAddress, int gamesAllowed, String id) {

    PridevioMIDlet.creditsText = creditsText;
    String version = midlet.getAppProperty("MIDlet-Version");
    if (version != null) {
      PridevioMIDlet.helpText = helpText.append("\n\nv").append(version);
    } else {
      PridevioMIDlet.helpText = helpText;
    }

    PridevioMIDlet.evalServerAddress    = evalServerAddress;
    PridevioMIDlet.evalGameCode         = evalGameCode;
    PridevioMIDlet.evalResolution       = evalResolution;
    PridevioMIDlet.evalMIDletText       = evalMIDletText;
    PridevioMIDlet.validationServerAddress = validationServerAddress;
    PridevioMIDlet.scoreServerAddress = scoreServerAddress;
    PridevioMIDlet.gamesAllowed = gamesAllowed;
    PridevioMIDlet.id = id;
      
  }

  /**
   * Masks the password in place with '-', keeping its length, so any holder of the same buffer
   * also sees the mask.
   */
  public static void clearPassword() {
          
          for(int i = 0; i < userPasswd.length(); i++) {
              
              userPasswd.setCharAt(i, '-');
          }
            
      }
    
}
