package selmelix;

import unnamed.BitmapText;

/** This class provides the services that are contained in the engine:<br>
 *  - the layer system<br>
 *  - the game manager<br>
 *  - the scene manager<br>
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
	private static MessageSystem gameManager = new MessageSystem();
	private static BitmapText sceneManager = new BitmapText();
	
	/** Returns the layer system
	 *  @return the layer system */
	public static LayerSystem getLayerSystem()
	{
		return layerSystem;
	}
	
	/** Returns the game manger service
	 *  @return the game manger */
	public static MessageSystem getGameManager()
	{
		return gameManager;
	}
	
	/** Returns the scene manger service
	 *  @return the scene manger */
	public static BitmapText getSceneManager()
	{
		return sceneManager;
	}
}
