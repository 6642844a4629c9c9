/*
 * Plays a one-shot explosion at a point after a random delay. start sets waiting state 2, update
 * moves it to playing state 1 once the delay passes, then back to idle 0 when the animation ends,
 * and paint draws only in state 1. The sprite is static and shared by every instance, so load must
 * run before start, getWidth or getHeight.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;

import rer.RERMIDlet;

public final class Spark
{
  private static final byte[] frameOrder = { 0, 1, 2, 3, 4, 5 };
  private static final int[] frameTimes = { 70 };
  
  private int frame;
  private byte state;
  private int x;
  private int y;
  private int timer;
  private int duration;
  
  private static Animation sprite;
  
  public final void load()
  {
    state = 0;
    try
    {
      if(sprite==null)
        sprite = new Animation("/explosion-6-1.png");
    }
    catch(IOException ex)
    {
      ex.printStackTrace();
    }
  }
  
  // niszczy
  public static void unload()
  {
    sprite = null;
  }

  public final void update(int deltaTime)
  {
    if (state == 2)
    {
      // odczekaj losowy czas
      timer += deltaTime;
      if (timer > duration)
      {
        timer = 0;
        state = 1;
      }
    }
    else if (state == 1)
    {
      frame += deltaTime;
      // frame holds elapsed animation time, not a frame index.
      if(frame > sprite.getTotalTime())
      {
        // koniec animacji
        frame = 0;
        state = 0;
      }
    }
  }
  
  public final void paint(Graphics g)
  {
    // The shared sprite may hold another user's frame arrays, so they are compared by reference
    // and reset here.
    if(state==1)
    {
      // przygotuj animację
      if(sprite.getFrameTimes()!=frameTimes || sprite.getFrameIndexes()!=frameOrder)
        sprite.setFrameTimes(frameTimes, frameOrder);
      
      sprite.paintAt(g, x, y, frame);
    }
  }
  
  public final void start(int x, int y)
  {
    this.x = x;
    this.y = y;
    sprite.setFrameTimes(frameTimes, frameOrder);
    sprite.setLoop((byte)0);
    // The delay uses the same time units as deltaTime.
    duration = RERMIDlet.rand(1000);
    state = 2;
  }

  public static int getWidth()
  {
    return sprite.getFrameWidth();
  }

  public static int getHeight()
  {
    return sprite.getFrameHeight();
  }
}
