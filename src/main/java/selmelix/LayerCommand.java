package selmelix;

/** Helper class that contains the data of a posted layer operation 
 * @see LayerSystem
 */
final class LayerCommand 
{	
	/**
	 * Instances are preallocated and reused by LayerSystem; every post overwrites these fields.
	 */
	public byte type;
	public byte command;
	public Object layer;
	public Object param;
	
	public LayerCommand(LayerSystem ls) 
	{
		
	}
}
