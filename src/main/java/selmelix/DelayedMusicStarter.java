package selmelix;

import javax.microedition.media.MediaException;
import javax.microedition.media.control.VolumeControl;

/** This thread waits for 500 milliseconds and then loads and starts the background music,
 *  unless it was cancelled meanwhile
 *  @see JMMidlet12 */
final class DelayedMusicStarter extends Thread
{
	private volatile boolean cancelled; 
	
	public DelayedMusicStarter(byte volume) 
	{
		cancelled = false;
	}

	/** Waits, then starts the music
	 * @see Thread#run() */
	public final void run() 
	{	
		long t = System.currentTimeMillis();
		
		// Busy-waits about 500 ms, yielding so other threads keep running.
		while(System.currentTimeMillis() - t < 500)
		{
			yield();
		}

		// A cancel is honoured only if it comes before the wait ends; after that it has no effect.
		if(cancelled)
		{
			cancelled = false;
			return;
		}
		
		JMMidlet12.loadMusic();
		
		if(JMMidlet12.getMusicPlayer() == null) return;
		
		try
		{
			JMMidlet12.getMusicPlayer().start();
			// Set only when start succeeds.
			JMMidlet12.musicOn = true;
		}
		catch(MediaException ex)
		{
			ex.printStackTrace();
		}

		try 
		{
			VolumeControl volume = (VolumeControl)JMMidlet12.getMusicPlayer().getControl("VolumeControl");
			
			if(volume != null) 
			{				
				// Scales the volume onto the 0..100 control range, multiplying first so integer
				// division keeps precision. With a range of 10, volume 5 gives level 50.
				volume.setLevel( (JMMidlet12.musicVolume * 100 )/ JMMidlet12.VOLUME_SCALE_RANGE );
			}
		}
		catch(Exception ex) 
		{
			ex.printStackTrace();
		}
	}

	/** Cancels the pending music start */
	public final void cancel()
	{
		cancelled = true;
	}

}
