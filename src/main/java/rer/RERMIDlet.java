package rer;

import pridevio.AdvertManager;
import pridevio.PridevioMIDlet;

import selmelix.LayerSystem;
import selmelix.ServiceLocator;

import unnamed.TorpedoGame;

/**
 * The game's MIDlet: the Pridevio shell around one TorpedoGame, which serves both the 'new game'
 * and the 'continue' state. The server addresses come from the application properties (the JAD).
 */
public class RERMIDlet extends PridevioMIDlet {

  /**
   * Read by the game classes in their static tables; set when this class initializes.
   */
  public static int screenHeight = SCREEN_HEIGHT;

  public RERMIDlet() {

    super(new AdvertManager());

  }

  /**
   * configurePridevio comes first, because AdvertManager.init in super.initializeApp reads
   * gamesAllowed. Texts use only the characters of the menu font.
   */
  public void initializeApp() {

    StringBuffer credits = new StringBuffer("rer\n\nz\u0142ap jajka");
    StringBuffer help = new StringBuffer(
        "z\u0142ap jak najwi\u0119cej\njajek, zanim\nspadn\u0105 na ziemi\u0119.\n\n" +
        "zaj\u0105c:\n1 - lewa g\u00f3ra\n3 - prawa g\u00f3ra\n4 - lewy d\u00f3\u0142\n6 - prawy d\u00f3\u0142\n" +
        "lub strza\u0142ki.\n\nprawy klawisz:\npauza.\nlewy w pauzie:\npowr\u00f3t do menu.\n" +
        "krzy\u017cyk: muzyka.\n\nmenu: strza\u0142ki\nlub 2, 4, 6, 8,\nwyb\u00f3r: 5.");

    configurePridevio(credits, help,
        getAppProperty("Eval-Server-Address"), "rer", "240x320", "rer",
        getAppProperty("Validation-Server-Address"), getAppProperty("Score-Server-Address"),
        3, "rer-score-key-16");

    setMidiFile("/muzyka.mid");

    super.initializeApp();

    LayerSystem layerSystem = ServiceLocator.getLayerSystem();

    // One game for both states; its logic layer tells them apart by the setup argument.
    TorpedoGame game = new TorpedoGame();
    idLayerNewGameVideo = idLayerContinueGameVideo = layerSystem.addVideoLayer(game);
    idLayerNewGameLogic = idLayerContinueGameLogic = layerSystem.addLogicLayer(game);
    idLayerNewGameInput = idLayerContinueGameInput = layerSystem.addInputLayer(game);

  }

}
