package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;

import rer.RERMIDlet;

public final class Enemies
{
  // pozycje Y torów
  private static final int[] laneY = { RERMIDlet.screenHeight - 230-18, RERMIDlet.screenHeight - 230-18, RERMIDlet.screenHeight - 150-18, RERMIDlet.screenHeight - 150-18 };
  /**
   * Idle frame per lane. Left lanes show 0 and right lanes show 4, the first frames of frameSeq
   * and frameSeq2.
   */
  private static final byte[] frameBase = { 0, 4, 0, 4 };
  /**
   * Both sequences go there and back (0-3-0 and 4-7-4), six frames each.
   */
  private static final byte[] frameSeq = {  0, 1, 2, 3, 2, 1 };
  private static final byte[] frameSeq2 = { 4, 5, 6, 7, 6, 5 };
  /**
   * Indexed by tempoIndex, so only 0 to 5 are valid. A smaller value gives a faster animation and
   * an earlier egg launch.
   */
  private static final int[][] frameTimes = { {50}, {43}, {36}, {28}, {20}, {10} };
  
  // laneX
  private int[] laneX = new int[4];
  
  private Animation sprite;
  
  // czas animacji na każdym torze
  public int[] laneTime = new int[4];
  
  // czy tor jest aktywny
  public boolean[] active = new boolean[4];
  
  // kolejność klatek dla toru
  private byte[][] frameRows = new byte[4][4];
  
  // jajka czekające na wystrzał
  private Torpedo[] eggs = new Torpedo[4];
  
  // rodzaj jajka na torze
  public byte[] eggKind = new byte[4];
  
  // indeks tempa animacji
  public int tempoIndex;
  
  public Enemies()
  {
  }

  public final void init(int width)
  {
    try
    {
      // załaduj sprite'y
      if(sprite==null)
        sprite = new Animation("/kurak-4-2.png");
      
      // ustaw kolejności klatek
      frameRows[0] = frameSeq;
      frameRows[2] = frameSeq;
      frameRows[1] = frameSeq2;
      frameRows[3] = frameSeq2;
      
      sprite.setLoop((byte)0);
    }
    catch(IOException e)
    {
      e.printStackTrace();
    }
    
    laneX[0] = 0;
    // Right lanes sit against the right edge of the 240-pixel width.
    laneX[1] = RERMIDlet.SCREEN_WIDTH - sprite.getFrameWidth();
    laneX[2] = 0;
    laneX[3] = RERMIDlet.SCREEN_WIDTH - sprite.getFrameWidth();

    // wyzeruj stany
    for(int i=0; i < 4; i++)
    {
      active[i] = false;
      laneTime[i] = 0;
    }
    
    // początkowe tempo
    tempoIndex = 0;
  }

  public final void release()
  {
    sprite = null;
  }

  public final void update(int deltaTime)
  {
    // zwiększaj licznik i jak czas minie to resetuj i wystrzel jajko
    for(byte i=0; i < laneY.length; i++)
    {
      // czy aktywny ??
      if(active[i])
      {
          // Elapsed animation time in ms for this lane only. The sprite itself is shared by all
          // lanes.
          laneTime[i] += deltaTime;
        
          // czy animacja się skończyła
          if(laneTime[i] > sprite.getTotalTime())
          {
            active[i] = false;
            laneTime[i] = 0;
            
            // wystrzel jajko
            eggs[i].launch(eggKind[i], i);
            eggs[i] = null;
          }
      }
    }
  }
  
  public final void spawn(byte lane, Torpedo torpedo, byte kind)
  {
    // czy aktywny ??
    active[lane] = true;
    
    // Spawning on a lane that is already active replaces its egg and kind but keeps its elapsed
    // time.
    sprite.setLoop((byte)0);
    sprite.setFrameTimes(frameTimes[tempoIndex], frameRows[lane]);
    
    // zapamiętaj jajko
    eggs[lane] = torpedo;
    
    eggKind[lane] = kind;
  }
  
  public final void paint(Graphics g)
  {
    for(short i=0; i<laneY.length; i++)
    {
      if(!active[i])
      {
        // stojąca klatka
        sprite.drawFrame(g, laneX[i], laneY[i], frameBase[i]);
      }
      else
      {
        // przygotuj animację
        if(sprite.getFrameTimes()!=frameTimes[tempoIndex] || sprite.getFrameIndexes()!=frameRows[i])
          sprite.setFrameTimes(frameTimes[tempoIndex], frameRows[i]);

        sprite.paintAt(g, laneX[i], laneY[i], laneTime[i]);
      }
    }
  }

  public final void setTempoIndex(int index)
  {
    tempoIndex = index;
  }
}
