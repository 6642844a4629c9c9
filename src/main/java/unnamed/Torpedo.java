package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;

import selmelix.ServiceLocator;
import rer.RERMIDlet;

/**
 * Lecące jajko. Lot obliczany jest w kilku etapach:
 * 2: w dół do pierwszego progu
 * 3: ukośnie do drugiego progu
 * 4: do zderzenia z koszykiem [albo ziemią]
 */
public final class Torpedo
{
  // składamy klatki w tabelach zeby wyciagnac z nich w odpowiednich kolejnosciach klatki w zaleznosci od rodzaju
  private byte[][] frameMap = 
  {
    {  0,  1,  2,  3,  4,  5,  6,  7 },
    {  8,  9,  10, 11, 12, 13, 14, 15 },
    { 16,  17, 18, 19, 20, 21, 22, 23 },
    { 24,  25, 26, 27, 28, 29, 30, 31 },
    { 32, 33, 34, 35, 36, 37, 38, 39 },
    { 40, 41, 42, 43, 44, 45, 46, 47 },
  };

  // czasy klatek animacji jajka
  private static final int[] frameTimes = { 50 };
  
  // przyrosty x na etapach lotu (stałoprzecinkowo, << 12)
  private static final int[] diagonalDx = { 3194,-3194,  3194, -3194 };
  /**
   * Fixed point with 12 fraction bits, indexed by cell. Even cells start on the left and odd cells
   * on the right, so the signs mirror. diagonalDx drives stage 3; finalDx, times 5, drives stage 4.
   */
  private static final int[] finalDx = { 1146, -1146,  737,  -737 };

  // pozycja startowa
  private static final int[] startX = { 14, 213, 14, 213 };
  /**
   * Cells 0 and 1 launch from the upper row and cells 2 and 3 from the row 80 pixels lower.
   */
  private static final int[] startY = 
  { 
    RERMIDlet.screenHeight-230+10, RERMIDlet.screenHeight-230+10, RERMIDlet.screenHeight-150+10, RERMIDlet.screenHeight-150+10
  };
  
  // koniec pierwszego etapu
  private static final int[] firstStageEndY = 
  { 
    (RERMIDlet.screenHeight-230+27) << 12, (RERMIDlet.screenHeight-230+27) << 12, (RERMIDlet.screenHeight-150+27) << 12, (RERMIDlet.screenHeight-150+27) << 12
  };

  // poziom ziemi
  private static final int groundY = RERMIDlet.screenHeight - 20 << 12;

  // zakres wysokości koszyka
  private static final int[] basketMinY = 
  { 
    (RERMIDlet.screenHeight-230+102) << 12, (RERMIDlet.screenHeight-230+100) << 12, (RERMIDlet.screenHeight-150+88) << 12, (RERMIDlet.screenHeight-150+88) << 12
  };
  /**
   * Each catch window is 15 pixels tall, starting at basketMinY.
   */
  private static final int[] basketMaxY = 
  { 
    (RERMIDlet.screenHeight-230+102+15) << 12, (RERMIDlet.screenHeight-230+100+15) << 12, (RERMIDlet.screenHeight-150+88+15) << 12, (RERMIDlet.screenHeight-150+88+15) << 12
  };

  // koniec drugiego etapu
  private static final int[] secondStageEndY = 
  {
    (RERMIDlet.screenHeight-230+52) << 12, (RERMIDlet.screenHeight-230+52) << 12, (RERMIDlet.screenHeight-150+48) << 12, (RERMIDlet.screenHeight-150+48) << 12
  };

  // sprite z jajkami
  private static Animation eggSprite;
  
  // stan lotu
  public int  x;
  /**
   * x and y are drawn after >> 12, so both carry 12 fraction bits. animTime is the
   * animation time passed to paintAt.
   */
  public int  y;
  public int  animTime;
  /**
   * 0 is idle and 1 is set by fall(). update() does not move either of them, and paint() does not
   * draw either. 2 to 4 are the flight stages.
   */
  public byte state;
  public byte kind;
  public int  dqb;
  public int  dqh;
  public byte cell;
  
  // efekty trafienia i rozbicia
  public ChickenRunner chicken = new ChickenRunner();  
  public EggShellEffect shell = new EggShellEffect();

  private HareAnimation hare;
  
  public Torpedo()      
  {
  }

  public final void enter(HareAnimation hare)
  {
    try
    {
      // sprite z jajkami latającymi
      if(eggSprite==null)
        eggSprite = new Animation("/jajka-8-6.png");
    }
    catch(IOException e)
    {
      e.printStackTrace();
    }
    
    // handler splashy
    chicken.init(RERMIDlet.SCREEN_WIDTH);
    shell.init();
    
    // zapamiętaj odwołanie
    this.hare = hare;
    
    // wyzeruj stan
    cell = 0;
    animTime = 0;
    state = 0;
  }
  
  public final void release()
  {
    ChickenRunner.unload();
    EggShellEffect.unload();
    eggSprite = null;
  }

  public final void update(int deltaTime)
  {
    // uaktulnij lot
    switch(state)
    {
      case 2:

        // porusz
        animTime += deltaTime;
        // Movement is per call, not per millisecond; only the animation uses deltaTime. 12288 is 3
        // << 12, so 3 pixels down per update.
        y += 12288;
        
        //  czy doleciał ?
        if(y >= firstStageEndY[cell])
          state = 3;
        break;

      case 3:

        // porusz
        animTime += deltaTime;
        x += diagonalDx[cell];
        // 2580 / 4096 is about 0.63 pixels down per update.
        y += 2580;
        
        //  czy doleciał ?
        if(y >= secondStageEndY[cell])
          state = 4;
        break;

      case 4:

        animTime += deltaTime;
        // 1146 * 5 = 5730, about 1.4 pixels sideways per update. 20480 is 5 pixels down.
        x += finalDx[cell] * 5;
        y += 20480;
        
        //  czy trafił do koszyka ?
        if(y >= basketMinY[cell] && y <= basketMaxY[cell] && hare.getFrameState()==cell)
        {
          shell.show((x >> 12) + eggSprite.getFrameWidth()/2 - EggShellEffect.getSpriteWidth()/2, 
            (y >> 12) + eggSprite.getFrameHeight()/2 - EggShellEffect.getSpriteHeight()/2);

          state = 0;
          // Event 0 carries the egg kind. The ground branch posts event 1 with no data.
          ServiceLocator.getMessageSystem().dispatchMessage(0, new Byte(kind));
        }
        else if(y >= groundY)
        {
          // spadł na ziemię
          state = 0;
          shell.show((x >> 12) + eggSprite.getFrameWidth()/2 - EggShellEffect.getSpriteWidth()/2, 
            (y >> 12) + eggSprite.getFrameHeight()/2 - EggShellEffect.getSpriteHeight()/2);
          chicken.show((x >> 12) + eggSprite.getFrameWidth()/2 - ChickenRunner.getSpriteWidth()/2, groundY >> 12);
          if(kind!=4&&kind!=5)
            ServiceLocator.getMessageSystem().dispatchMessage(1, null); // tylko dla rodzajów innych niż 4 i 5
        }
        break;
      default:
        break;
    }
    
    // i splashe też 
    chicken.update(deltaTime);
    shell.update(deltaTime);
  }

  public final void paint(Graphics g)
  {
    // rysuj lecące jajko
    if(state>1)
    {
      // przygotuj lot
      if(eggSprite.getFrameTimes()!=frameTimes || eggSprite.getFrameIndexes()!=frameMap[kind])
      {
        eggSprite.setFrameTimes(frameTimes, frameMap[kind]);
      }

      eggSprite.paintAt(g, (x >> 12), y >> 12, animTime);
    }
    
    chicken.paint(g);
    shell.paint(g);
  }

  public final void launch(byte kind, byte cell)
  {
    // przypisz wszystko
    this.cell = cell;
    this.kind = kind;
    // Start pixels are shifted into the same 12-bit fixed point as the thresholds.
    x = startX[cell] << 12;
    y = startY[cell] << 12;
    
    // start lotu
    state = 2;
  }
  
  public final byte getState()
  {
    return state;
  }

  public final void fall()
  {
    // Stops the flight where it is. The egg is neither moved nor drawn until the next launch().
    state = 1;
  }

}
