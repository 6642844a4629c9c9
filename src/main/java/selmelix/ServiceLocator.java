package selmelix;

import unnamed.BitmapText;

/** This class provides the services that are contained in the engine:<br>
 *  - the layer system<br>
 *  - the message system<br>
 *  - the text renderer<br>
 *   
 * @see LayerSystem
 * @see MessageSystem
 * @see BitmapText 
 * */
public final class ServiceLocator 
{
	/**
	 * Created once when the class initializes; every caller shares these same instances.
	 */
	private static LayerSystem layerSystem = new LayerSystem();
	private static MessageSystem messageSystem = new MessageSystem();
	private static BitmapText textRenderer = new BitmapText();
	
	/** Returns the layer system
	 *  @return the layer system */
	public static LayerSystem getLayerSystem()
	{
		return layerSystem;
	}
	
	/** Returns the message system service
	 *  @return the message system */
	public static MessageSystem getMessageSystem()
	{
		return messageSystem;
	}
	
	/** Returns the text renderer service
	 *  @return the text renderer */
	public static BitmapText getTextRenderer()
	{
		return textRenderer;
	}
}
