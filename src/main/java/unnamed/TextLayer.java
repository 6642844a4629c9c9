package unnamed;

import pridevio.PridevioMIDlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import selmelix.LayerSystem;
import selmelix.ServiceLocator;

/**
 * Prezentuje przewijany tekst.
 */
public final class TextLayer
implements Screen, KeyListener
{
  // pozycje w linijkach
  private int scrollLine;
  /**
   * After start() this holds how many lines the text can scroll (lines beyond one view), not the
   * number of lines in the text. 0 means no scrolling.
   */
  private int scrollLimit;
  private byte keyState;

  // tekst który się wyświetla
  private StringBuffer text;
  
  // czy ekran jest zamykany
  private boolean exiting;
  
  private int viewHeight;

  public void start(Object obj)
  {
    // stała wysokość widoku
    viewHeight = PridevioMIDlet.SCREEN_HEIGHT;
    
    // przypisz co wyświetlamy
    this.text = (StringBuffer)obj;

    // określ typ napisu
    if(this.text==PridevioMIDlet.helpText)
      textType = 0;
    else if(this.text==PridevioMIDlet.creditsText)
      textType = 0;
    else
      textType = 2;

    // wyzeruj indeksy
    scrollLine = 0;
    scrollLimit = 0;

    // policz ile wierszy ma tekst
    for(int i=0; i<this.text.length(); i++)
      if(this.text.charAt(i)=='\n')
        scrollLimit++;

    // jeśli tekst nie wymaga scrollowania, unieruchom przebieg
    BitmapText font = ServiceLocator.getTextRenderer();
    // Visible text height is the text background minus one softkey-frame row at the top and one at
    // the bottom for the arrows. For example, background 200 and frame 20 give 160; with 16-pixel
    // lines that is 10 visible lines.
    int visibleHeight = (PridevioMIDlet.imgTextBackground.getHeight() - PridevioMIDlet.animSoftkeys.getFrameHeight() - PridevioMIDlet.animSoftkeys.getFrameHeight());
    // Text that fits gives a limit of 0, so the down key cannot move it. With 25 newlines and 10
    // visible lines the limit is 15.
    if(scrollLimit <= visibleHeight / font.getLineHeight())
      scrollLimit = 0;
    else
      scrollLimit -= visibleHeight / font.getLineHeight();
  }

  public void onEnter(Object cmd)
  {
    // 4 means no arrow is highlighted. paint() only shifts the arrows for 5 and 6.
    keyState = 4;
    // Cleared on every entry so a screen that was exited earlier takes keys again.
    exiting = false;
  }
  
  public void release()
  {
    text = null;
  }
  
  public void paint(Graphics g)
  {
    // wyczyść ekran
    g.setColor(0x000000);
    g.fillRect(0, 0, g.getClipWidth(), g.getClipHeight());
    
    // resetuj translację
    g.translate(0, 0);
    // The whole layout is computed against a fixed width of 240 and viewHeight.
    g.setClip(0, 0, PridevioMIDlet.SCREEN_WIDTH, viewHeight);
    
    // rozstaw wszystko równomiernie
    g.drawImage(PridevioMIDlet.imgBackground, 0, 0, 0);
    g.drawImage(PridevioMIDlet.imgLogo, (PridevioMIDlet.SCREEN_WIDTH - PridevioMIDlet.imgLogo.getWidth())/2, 0, 0);
    // The header sits below the logo with a gap of one eighth of the logo height. For example, a
    // 64-pixel logo gives titleY 72.
    final int titleY = PridevioMIDlet.imgLogo.getHeight() + PridevioMIDlet.imgLogo.getHeight()/8;
    final int textAreaY = titleY + PridevioMIDlet.animStateNames.getFrameHeight();
    g.drawImage(PridevioMIDlet.imgTextBackground, (PridevioMIDlet.SCREEN_WIDTH - PridevioMIDlet.imgTextBackground.getWidth())/2, textAreaY, 0);

    // nagłówek
    PridevioMIDlet.animStateNames.drawFrame(g, (PridevioMIDlet.SCREEN_WIDTH - PridevioMIDlet.animStateNames.getFrameWidth())/2, titleY, textType);

    // oblicz rozmiary softkeysow
    int softKeyWidth = PridevioMIDlet.animSoftkeys.getFrameWidth();
    int softKeyHeight = PridevioMIDlet.animSoftkeys.getFrameHeight();

    // paski
    g.drawImage(PridevioMIDlet.imgBottomBar, (PridevioMIDlet.SCREEN_WIDTH - PridevioMIDlet.imgBottomBar.getWidth()) / 2, viewHeight - PridevioMIDlet.imgBottomBar.getHeight(), 0);

    // rysowanie softkeys
    PridevioMIDlet.animSoftkeys.drawFrame(g, PridevioMIDlet.SCREEN_WIDTH - softKeyWidth, viewHeight - softKeyHeight, (byte)2);
    BitmapText bt = ServiceLocator.getTextRenderer();
    // Centres a 13-pixel-high row vertically inside the softkey band at the bottom.
    bt.drawTextCentered(g, PridevioMIDlet.SCREEN_WIDTH, (viewHeight - softKeyHeight) + (softKeyHeight - PridevioMIDlet.FONT_HEIGHT)/2, PridevioMIDlet.STR_MENU_ARROWS);
      
    // pozycje strzałek przewijania
    final int upperY = textAreaY;
    // The down arrow takes the last softkey-frame row of the text background.
    final int lowerY = textAreaY + PridevioMIDlet.imgTextBackground.getHeight() - PridevioMIDlet.animSoftkeys.getFrameHeight();
    final int arrowX = (PridevioMIDlet.SCREEN_WIDTH - PridevioMIDlet.animSoftkeys.getFrameWidth()) / 2;

    // strzałka w górę
    if(keyState==5)
      PridevioMIDlet.animSoftkeys.drawFrame(g, arrowX, upperY-2, (byte)5);
    else
      PridevioMIDlet.animSoftkeys.drawFrame(g, arrowX, upperY+0, (byte)5);

    // strzałka w dół
    if(keyState==6)
      PridevioMIDlet.animSoftkeys.drawFrame(g, arrowX, lowerY+2, (byte)6);
    else
      PridevioMIDlet.animSoftkeys.drawFrame(g, arrowX, lowerY, (byte)6);

    // text is null after release(), so only the frame and arrows are drawn then.
    if(text!=null)
    {
      // ogranicz rysowanie do obszaru tekstu
      g.setClip(0, textAreaY + PridevioMIDlet.animSoftkeys.getFrameHeight(), PridevioMIDlet.SCREEN_WIDTH, PridevioMIDlet.imgTextBackground.getHeight() + 4 - PridevioMIDlet.animSoftkeys.getFrameHeight() - PridevioMIDlet.animSoftkeys.getFrameHeight());

      // rysuj napisy
      bt.drawTextCentered(g, PridevioMIDlet.SCREEN_WIDTH, textAreaY-2-bt.getLineHeight()*(scrollLine-2), text);
    }

    // resetuj translację
    g.translate(0, 0);
    // Restores the full 240x320 clip for whatever is painted after this layer.
    g.setClip(0, 0, PridevioMIDlet.SCREEN_WIDTH, PridevioMIDlet.SCREEN_HEIGHT);
  }

  public void onKeyReleased(int keyCode)
  {
    // Any key release clears the arrow highlight, whichever key it was.
    keyState = 4;
  }
  
  public void onKeyPressed(int keyCode)
  {
    // czy nie opuszczał
    if(exiting)
      return;
    
    // zachowanie w zależności od klawisza
    switch(keyCode)
    {
      //-------------------------------------------------------------------------------------
      // klawisze w górę
      case Canvas.KEY_NUM2:
      case -1:
        // klawisz
        keyState = 5;

        // przesuń wstecz
        scrollLine --;
        // Clamped at the top. The highlight stays set, so the arrow still shows as pressed.
        if(scrollLine < 0)
        {
          scrollLine = 0;
          return;
        }
        break;
        
      //-------------------------------------------------------------------------------------
      // klawisze w dół
      case Canvas.KEY_NUM8:
      case -2:
        // klawisz
        keyState = 6;

        // przesuń wprzód
        scrollLine ++;
        // Clamped at the scroll limit worked out in start(). It is 0 for text that fits.
        if(scrollLine > scrollLimit)
        {
          scrollLine = scrollLimit;
          return;
        }
        break;

      //-------------------------------------------------------------------------------------
      // softkey (tu jest exit)
      case -7:
        // wysyłaj komendę
        exiting = true;
        // The text layers get command 2 and the menu layers get command 1.
        LayerSystem ls = ServiceLocator.getLayerSystem();
        ls.postCommand((byte)2, PridevioMIDlet.idLayerTextVideo);
        ls.postCommand((byte)2, PridevioMIDlet.idLayerTextInput);
        ls.postCommand((byte)1, PridevioMIDlet.idLayerMenuVideo);
        ls.postCommand((byte)1, PridevioMIDlet.idLayerMenuInput);
        ls.postCommand((byte)1, PridevioMIDlet.idLayerMenuLogic);
        break;
    }
  }
  
  private byte textType;
}
