package selmelix;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** 
 * Draws image regions through Graphics.drawRegion.
 */
public final class RegionDrawer 
{
	/** Draws a region of a specified image, untransformed, with a top-left anchor.
	 * @param g The canvas graphics
	 * @param image The image to draw a region from
	 * @param x X coord. on the image.
	 * @param y Y coord. on the image.
	 * @param w Width of the region
	 * @param h Height of the region
	 * @param xDestCenter X coord. on the destination
	 * @param yDestCenter Y coord. on the destination
	 */
	public static void drawImageRegion(Graphics g, Image image, int x, int y, int w, int h, int xDestCenter,
			int yDestCenter) 
	{	
		// Transform 0 draws the region unchanged. Anchor 0 means TOP|LEFT in MIDP, so the
		// destination point is the top-left corner of the drawn region.
		g.drawRegion(image, x, y, w, h, 0, xDestCenter, yDestCenter, 0);	
	}
}
