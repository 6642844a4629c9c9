package selmelix;

import javax.microedition.lcdui.Graphics;

import unnamed.Screen;
import unnamed.KeyListener;
import unnamed.ScreenLogic;

/** This class handles the layer system and provides logic, video and input layer functionality. 
 *  The layer operations are deferred: they are posted as layer commands and applied later by applyCommands.
 *  Posting layer commands while the commands are being applied is not allowed. <br><br>
 *
 *  The layers may be of three different types:<br><br>
 *  - the logic layers, whose tick method is called by updateLogicLayers.<br>
 *  - the video layers, whose paint method is called by paintVideoLayers.<br>
 *  - the input layers, to which the key events are dispatched. Key events are not dispatched
 *  while the layer commands are being applied.
 *  
 *  Layers are identified by ids in a unified way. There may be only 15 registered layers of each type. 
 *  The id of any layer may be of any of these types:<br><br>
 *  - value from [0, 14] interval if it is a logic layer<br>
 *  - value from [15, 29] interval if it is a video layer<br>
 *  - value from [30, 44] interval if it is an input layer <br><br>
 *  
 *  The commands store the layer together with its type (0 logic, 1 video, 2 input).
 *  @see unnamed.ScreenLogic
 *  @see unnamed.Screen
 *  @see unnamed.KeyListener
 *  @see LayerCommand
 */
public final class LayerSystem 
{
	/**
	 * Row 1 of each array holds the registered layers by id slot; row 0 holds the active layers in
	 * order, and the count says how many row 0 entries are in use.
	 */
	private byte logicCount;
	private ScreenLogic[][] logicLayers = new ScreenLogic[2][15];
	private byte videoCount;
	private Screen[][] videoLayers = new Screen[2][15];
	private byte inputCount;
	private KeyListener[][] inputLayers = new KeyListener[2][15];
	
	// applying commands to the actual layers
	private boolean applying;
	
	// the layer command queue
	private byte commandCount;
	/**
	 * Fixed pool of 12 commands, allocated once and reused, so posting a command creates no
	 * objects.
	 */
	private LayerCommand[] commandQueue;
	
	/** Creates and initializes the layer system. It creates the command queue */
	public LayerSystem()
	{
		logicCount = videoCount = inputCount = 0;
		
		commandQueue = new LayerCommand[12];
		
		for(byte i = 0 ; i < 12 ; i++)
		{
			commandQueue[i] = new LayerCommand(this);
		}
		commandCount = 0;
		applying = false;
	}
	
	// registering layers methods
	
	/** Registers a logic layer to the system.
	 *  @param logicLayer the logic layer to be registered
	 *  @return the id of the registered logic layer that is in range [0, 14] */
	public final synchronized int addLogicLayer(ScreenLogic logicLayer)
	{
		byte i = 0;
		// The first free slot wins, so registering null leaves the slot free for the next call and
		// the getters reject its id. Registering one object twice gives two ids.
		while( i < 15 && logicLayers[1][i] != null){i++;}
		if(i == 15)
			throw new RuntimeException("LayerSystem : maximum number of registered logic layers reached!");
		logicLayers[1][i] = logicLayer;
		return i;
	}
	
	/** Registers a video layer to the system.
	 *  @param videoLayer the video layer to be registered
	 *  @return the id of the registered video layer that is in range [15, 29] */
	public final synchronized int addVideoLayer(Screen videoLayer)
	{
		byte i = 0;
		while( i < 15 && videoLayers[1][i] != null){i++;}
		if(i == 15)
			throw new RuntimeException("LayerSystem : maximum number of registered video layers reached!");
		videoLayers[1][i] = videoLayer;
		// Video ids are offset by 15: slot 2 is returned as id 17.
		return i + 15;
	}
	
	/** Registers an input layer to the system.
	 *  @param inputLayer the input layer to be registered
	 *  @return the id of the registered input layer that is in range [30, 44]*/
	public final synchronized int addInputLayer(KeyListener inputLayer)
	{
		byte i = 0;
		while( i < 15 && inputLayers[1][i] != null){i++;}
		if(i == 15)
			throw new RuntimeException("LayerSystem : maximum number of registered input layers reached!");
		inputLayers[1][i] = inputLayer;
		// Input ids are offset by 30: slot 2 is returned as id 32.
		return i + 15 + 15;
	}
	
	// convert global layer id to a layer
		
	/** Get the logic layer with the specified id
	 *  @param id the id of the logic layer to be returned
	 *  @return the logic layer; throws a RuntimeException if no logic layer is registered with the specified id */
	private synchronized ScreenLogic getLogicLayer(int id)
	{
		if(id < 0 || id >= 15 || logicLayers[1][id] == null)
			throw new RuntimeException("LayerSystem : logic layer id " + id + " is invalid.");
		
		return logicLayers[1][id];
	}
	
	/** Get the video layer with the specified id
	 *  @param id the id of the video layer to be returned
	 *  @return the video layer; throws a RuntimeException if no video layer is registered with the specified id */
	private synchronized Screen getVideoLayer(int id)
	{
		// Undo the offset, so id 17 maps to slot 2; ids below 15 become negative and are rejected.
		id -= 15;
		if(id < 0 || id >= 15 || videoLayers[1][id] == null)
			throw new RuntimeException("LayerSystem : video layer id " + id + " is invalid.");
		return videoLayers[1][id];
	}
	
	/** Get the input layer with the specified id
	 *  @param id the id of the input layer to be returned
	 *  @return the input layer; throws a RuntimeException if no input layer is registered with the specified id */
	private synchronized KeyListener getInputLayer(int id)
	{
		id -= (15 + 15);
		if(id < 0 || id >= 15 || inputLayers[1][id] == null)
			throw new RuntimeException("LayerSystem : input layer id " + id + " is invalid.");
		return inputLayers[1][id];
	}
	
	//  command infrastructure
	
	/** Adds an operation command regarding a layer to the command queue
	 *  @param command the action to be applied to the layer (0 add at the end, 1 add at the front, 2 remove,
	 *  3 move right before the parameter layer, 4 move right after the parameter layer, 5 remove all)
	 *  @param id the id of the layer to be changed 
	 *  @see LayerCommand */
	public final synchronized void postCommand(byte command, int id)
	{
		// applying is true only while applyCommands holds this monitor, so other threads block
		// here until it ends. This check catches posts made on the same thread from setup, start
		// or onEnter.
		if(applying)
			throw new RuntimeException("LayerSystem : you cannot post layer commands form connect/disconnect methods or any threads while applying layer commands!");
		
		if(commandCount >= 12)
			throw new RuntimeException("LayerSystem : maximum number of layer commands reached!");
		
		byte type;
		Object layer;
		// A negative id takes the logic branch and is rejected there; ids above 44 are rejected by
		// getInputLayer. Any failing lookup throws before a queue slot is taken.
		if( id < 15 )
		{
			type = 0;
			layer = getLogicLayer(id);
		}
		else if(id < 30)
		{
			type = 1;
			layer = getVideoLayer(id);
		}
		else
		{
			type = 2;
			layer = getInputLayer(id);
		}
		
		LayerCommand c = commandQueue[commandCount];
		c.command = command;
		c.type = type;
		c.layer = layer;
		// Slots are reused, so the parameter is reset to keep an earlier command's parameter from
		// carrying over.
		c.param = null;
		commandCount++;
	}
	
	/** Adds an operation command regarding a layer to the command queue
	 *  @param command the action to be applied to the layer
	 *  @param id the id of the layer to be changed 
	 *  @param param the parameter needed for the specified command
	 *  @see LayerCommand */
	public final synchronized void postCommand(byte command, int id, Object param)
	{
		postCommand(command, id);
		// Relies on the call above having just filled slot commandCount-1; the monitor is
		// reentrant and held throughout, so no other post can land in between.
		commandQueue[commandCount-1].param = param;
	}
	
	/** Posts an add-at-the-front command for the specified layer, with the logic layer 0 as parameter.
	 *  The command and param arguments are not used.
	 *  @param command not used
	 *  @param id the id of the layer to be changed 
	 *  @param param not used
	 *  @see LayerCommand */
	public final synchronized void postCommand(byte command, int id, int param)
	{
		// The command and param arguments are ignored. This throws if no logic layer is registered
		// in slot 0.
		postCommand((byte) 1, id,getLogicLayer(0));
	}

	/** Applies all the pending layer commands in the order they were posted */
	protected final synchronized void applyCommands()
	{
		LayerCommand c;
		applying = true;
		
		// i walks forward while commandCount counts down, so commands run in posting order and the
		// queue is empty afterwards.
		for(byte i=0 ; commandCount > 0 ; --commandCount,++i)
		{
			c = commandQueue[i];
			
			// Checked before the type, so it clears all three active lists whatever layer the
			// command names. No teardown, release or other callback is made. The id still had to
			// be valid when posted.
			if(c.command == 5)
			{
				// remove all layers
				for(byte j = 0 ; j < logicCount ; ++j){logicLayers[0][j] = null;}
				for(byte j = 0 ; j < videoCount ; ++j){videoLayers[0][j] = null;}
				for(byte j = 0 ; j < inputCount ; ++j){inputLayers[0][j] = null;}
				
				logicCount = videoCount = inputCount = 0;
				
				continue;
			}
			
			// Command values without a case match nothing and are dropped.
			switch(c.type)
			{
			case 0:	// logic layers
			{
				switch(c.command)
				{
				case 0:	// add at the end
				{
					// test if we can add the layer
					if(logicCount >= 15)
						throw new RuntimeException("LayerSystem : Maximum logic layers count reached!");
					// add the layer
					logicLayers[0][logicCount] = (ScreenLogic)c.layer;
					// The parameter is null unless the command was posted with a parameter.
					logicLayers[0][logicCount].setup(c.param);
					
					logicCount++;
				}
				break;
				
				case 1:	// add at the front
				{
					// test if we can add the layer
					if(logicCount >= 15)
						throw new RuntimeException("LayerSystem : Maximum logic layers count reached!");
					// make room for the new layer
					for(byte j = logicCount ; j > 0 ; j--)
					{
						// Copy from the top down so each entry moves before it is overwritten. The
						// count is below 15 here, so index j stays within the array.
						logicLayers[0][j] = logicLayers[0][j-1];
					}
					// add the layer
					logicLayers[0][0] = (ScreenLogic)c.layer;
					logicLayers[0][0].setup(c.param);
					logicCount++;
				}
				break;
				
				case 2:	// remove
				{
					// search for the layer to remove
					byte j = 0;
					while(j < logicCount && logicLayers[0][j] != c.layer) j++;
					// test if we could find the layer
					if(j == logicCount)
						throw new RuntimeException("LayerSystem : Could not remove logic layer!");
					// remove the layer
					logicLayers[0][j].teardown();
					// shift the remaining layers
					for(byte k=j ; k < logicCount -1 ; k++)
					{
						logicLayers[0][k] = logicLayers[0][k+1];
					}
					// The old last slot keeps its reference but lies outside the active count.
					logicCount--;
				}
				break;
				
				case 3:	// move right before the parameter layer
				{
					// search for the layer to move
					byte j=0;
					while(j< logicCount && logicLayers[0][j] != c.layer) j++;
					// search for the parameter layer
					byte k=0;
					while(k < logicCount && logicLayers[0][k] != c.param) k++;
					
					// test if we could find the layers
					if( j == logicCount || k == logicCount)
						throw new RuntimeException("LayerSystem : Could not move the logic layer!");
					// With [A,B,C,D], moving D before B (j=3, k=1) shifts B and C right and gives
					// [A,D,B,C]. Moving A before C (j=0, k=2) shifts B left and gives [B,A,C,D].
					// Moving a layer relative to itself leaves the order unchanged.
					if(j>k)
					{
						// shift
						for( ; j > k ; j--)
						{
							logicLayers[0][j] = logicLayers[0][j-1];
						}
					}
					else
					{
						// shift
						for( ; j < k - 1 ; j++)
						{
							logicLayers[0][j] = logicLayers[0][j+1];
						}
					}
					// place the layer
					logicLayers[0][j] = (ScreenLogic)c.layer;
				}
				break;

				case 4:	// move right after the parameter layer
				{
					// search for the layer to move
					byte j=0;
					while(j< logicCount && logicLayers[0][j] != c.layer) j++;
					// search for the parameter layer
					byte k=0;
					while(k < logicCount && logicLayers[0][k] != c.param) k++;
					
					// test if we could find the layers
					if(j == logicCount || k == logicCount)
						throw new RuntimeException("LayerSystem : Could not move the logic layer!");
					
					// With [A,B,C,D], moving A after C (j=0, k=2) shifts B and C left and gives
					// [B,C,A,D]. Moving D after A (j=3, k=0) shifts B and C right and gives
					// [A,D,B,C].
					if(j<k)
					{
						// shift
						for( ; j < k ; j++)
						{
							logicLayers[0][j] = logicLayers[0][j+1];
						}
					}
					else
					{
						// shift
						for( ; j > k + 1 ; j--)
						{
							logicLayers[0][j] = logicLayers[0][j-1];
						}
					}
					// place the layer
					logicLayers[0][j] = (ScreenLogic)c.layer;
				}
				break;
				
				}
			}
			break;
			
			// Video cases mirror the logic cases, with start and release in place of setup and
			// teardown.
			case 1:	// video layers
			{
				switch(c.command)
				{
				case 0:	// add at the end
				{
					// test if we can add the layer
					if(videoCount >= 15)
						throw new RuntimeException("LayerSystem : Maximum video layers count reached!");
					// add the layer
					videoLayers[0][videoCount] = (Screen)c.layer;
					videoLayers[0][videoCount].start(c.param);
					
					videoCount++;
				}
				break;
				
				case 1:	// add at the front
				{
					// test if we can add the layer
					if(videoCount >= 15)
						throw new RuntimeException("LayerSystem : Maximum video layers count reached!");
					// make room for the new layer
					for(byte j = videoCount ; j > 0 ; j--)
					{
						videoLayers[0][j] = videoLayers[0][j-1];
					}
					// add the layer
					videoLayers[0][0] = (Screen)c.layer;
					videoLayers[0][0].start(c.param);
					videoCount++;
				}
				break;
				
				case 2:	// remove
				{
					// search for the layer to remove
					byte j = 0;
					while(j < videoCount && videoLayers[0][j] != c.layer) j++;
					// test if we could find the layer
					if(j == videoCount)
						throw new RuntimeException("LayerSystem : Could not remove video layer!");
					// remove the layer
					videoLayers[0][j].release();
					// shift the remaining layers
					for(byte k=j ; k < videoCount -1 ; k++)
					{
						videoLayers[0][k] = videoLayers[0][k+1];
					}
					videoCount--;
				}
				break;
				
				case 3:	// move right before the parameter layer
				{
					// search for the layer to move
					byte j=0;
					while(j< videoCount && videoLayers[0][j] != c.layer) j++;
					// search for the parameter layer
					byte k=0;
					while(k < videoCount && videoLayers[0][k] != c.param) k++;
					
					// test if we could find the layers
					if( j == videoCount || k == videoCount)
						throw new RuntimeException("LayerSystem : Could not move the video layer!");
					if(j>k)
					{
						// shift
						for( ; j > k ; j--)
						{
							videoLayers[0][j] = videoLayers[0][j-1];
						}
					}
					else
					{
						// shift
						for( ; j < k - 1 ; j++)
						{
							videoLayers[0][j] = videoLayers[0][j+1];
						}
					}
					// place the layer
					videoLayers[0][j] = (Screen)c.layer;
				}
				break;

				case 4:	// move right after the parameter layer
				{
					// search for the layer to move
					byte j=0;
					while(j< videoCount && videoLayers[0][j] != c.layer) j++;
					// search for the parameter layer
					byte k=0;
					while(k < videoCount && videoLayers[0][k] != c.param) k++;
					
					// test if we could find the layers
					if(j == videoCount || k == videoCount)
						throw new RuntimeException("LayerSystem : Could not move the video layer!");
					
					if(j<k)
					{
						// shift
						for( ; j < k ; j++)
						{
							videoLayers[0][j] = videoLayers[0][j+1];
						}
					}
					else
					{
						// shift
						for( ; j > k + 1 ; j--)
						{
							videoLayers[0][j] = videoLayers[0][j-1];
						}
					}
					// place the layer
					videoLayers[0][j] = (Screen)c.layer;
				}
				break;
				
				}
			}
			break;
			
			// Input cases mirror the logic cases, with onEnter in place of setup and no callback
			// on removal.
			case 2:	// input layers
			{
				switch(c.command)
				{
				case 0:	// add at the end
				{
					// test if we can add the layer
					if(inputCount >= 15)
						throw new RuntimeException("LayerSystem : Maximum input layers count reached!");
					// add the layer
					inputLayers[0][inputCount] = (KeyListener)c.layer;
					inputLayers[0][inputCount].onEnter(c.param);
					
					inputCount++;
				}
				break;
				
				case 1:	// add at the front
				{
					// test if we can add the layer
					if(inputCount >= 15)
						throw new RuntimeException("LayerSystem : Maximum input layers count reached!");
					// make room for the new layer
					for(byte j = inputCount ; j > 0 ; j--)
					{
						inputLayers[0][j] = inputLayers[0][j-1];
					}
					// add the layer
					inputLayers[0][0] = (KeyListener)c.layer;
					inputLayers[0][0].onEnter(c.param);
					inputCount++;
				}
				break;
				
				case 2:	// remove
				{
					// search for the layer to remove
					byte j = 0;
					while(j < inputCount && inputLayers[0][j] != c.layer) j++;
					// test if we could find the layer
					if(j == inputCount)
						throw new RuntimeException("LayerSystem : Could not remove input layer!");
					// input layers do not have on-leave event
					// shift the remaining layers
					for(byte k=j ; k < inputCount -1 ; k++)
					{
						inputLayers[0][k] = inputLayers[0][k+1];
					}
					inputCount--;
				}
				break;
				
				case 3:	// move right before the parameter layer
				{
					// search for the layer to move
					byte j=0;
					while(j< inputCount && inputLayers[0][j] != c.layer) j++;
					// search for the parameter layer
					byte k=0;
					while(k < inputCount && inputLayers[0][k] != c.param) k++;
					
					// test if we could find the layers
					if( j == inputCount || k == inputCount)
						throw new RuntimeException("LayerSystem : Could not move the input layer!");
					if(j>k)
					{
						// shift
						for( ; j > k ; j--)
						{
							inputLayers[0][j] = inputLayers[0][j-1];
						}
					}
					else
					{
						// shift
						for( ; j < k - 1 ; j++)
						{
							inputLayers[0][j] = inputLayers[0][j+1];
						}
					}
					// place the layer
					inputLayers[0][j] = (KeyListener)c.layer;
				}
				break;

				case 4:	// move right after the parameter layer
				{
					// search for the layer to move
					byte j=0;
					while(j< inputCount && inputLayers[0][j] != c.layer) j++;
					// search for the parameter layer
					byte k=0;
					while(k < inputCount && inputLayers[0][k] != c.param) k++;
					
					// test if we could find the layers
					if(j == inputCount || k == inputCount)
						throw new RuntimeException("LayerSystem : Could not move the input layer!");
					
					if(j<k)
					{
						// shift
						for( ; j < k ; j++)
						{
							inputLayers[0][j] = inputLayers[0][j+1];
						}
					}
					else
					{
						// shift
						for( ; j > k + 1 ; j--)
						{
							inputLayers[0][j] = inputLayers[0][j-1];
						}
					}
					// place the layer
					inputLayers[0][j] = (KeyListener)c.layer;
				}
				break;
				
				}
			}
			break;
			}
		}
		applying = false;
	}

	/** Will call the tick method of every active logic layer 
	 *  @param time the time the system was updated */
	protected final synchronized void updateLogicLayers(int time)
	{
		// Layers tick in list order, index 0 first.
		for(byte i =0 ; i<logicCount ; i++)
		{
			logicLayers[0][i].tick(time);
		}
	}

	/** Will call the paint method for every active video layer. 
	 *  @param g the canvas graphics object */
	protected final synchronized void paintVideoLayers(Graphics g)
	{
		// Index 0 is painted first, so later layers draw over it. Adding at the front puts a layer
		// at the bottom.
		for(byte i=0 ; i < videoCount ; i++ )
		{
			videoLayers[0][i].paint(g);
		}
	}

	// custom methods called from canvas events

	/** Per-tick hook; does nothing */
	protected final synchronized void onTick(int time)
	{		
	}

	/** Dispatches the key event to all the input layers 
	 *  @param keyCode the code of the key that was pressed */
	protected final synchronized void dispatchKeyPressed(int keyCode)
	{
		// Key events that arrive while commands are applied are dropped, not queued. Other threads
		// block on the monitor instead, so this only triggers on callbacks from the applying
		// thread.
		if(applying) return;
		
		for(byte i =0 ; i<inputCount ; i++)
		{
			// Every active input layer receives the event in list order. Nothing in this loop
			// stops it from reaching later layers.
			inputLayers[0][i].onKeyPressed(keyCode);
		}
	}
	
	/** Dispatches the key event to all the input layers 
	 *  @param keyCode the code of the key that was released */
	protected final synchronized void dispatchKeyReleased(int keyCode)
	{
		if(applying) return;
		
		for(byte i =0 ; i<inputCount ; i++)
		{
			inputLayers[0][i].onKeyReleased(keyCode);
		}
	}

	/** Will return the pending layer command count
	 *  @return the pending layer command count */
	protected final byte getCommandCount() 
	{
		return commandCount;
	}
}
