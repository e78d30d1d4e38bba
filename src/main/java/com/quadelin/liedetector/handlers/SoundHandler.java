/*
 * Lazily created single instance that plays one sound resource at a time; play does nothing while
 * a player exists. A non-repeating sound releases its player on completion, a repeating one
 * restarts, and stop releases either so the next play can create a new one.
 */
package com.quadelin.liedetector.handlers;

import android.content.Context;
import android.media.MediaPlayer;

public class SoundHandler
{
	private MediaPlayer _mp;
	
	private static class SingletonHolder
	{
		protected static final SoundHandler _instance = new SoundHandler();
	}
	
	public static SoundHandler getInstance()
	{
		return SingletonHolder._instance;
	}
    
    public void play(Context cont, int resId, final boolean repeat)
    {
	    if (cont != null &&
	    	_mp == null)
	    {
	        _mp = MediaPlayer.create(cont, resId);
	    	
	        _mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
			{
				@Override
				public void onCompletion(MediaPlayer mp)
				{
					if (repeat)
					{
						_mp.start();
					}
					else if (_mp != null)
					{
						_mp.release();
						_mp = null;
					}
				}
			});
	    	_mp.start();
	    }
    }
    
    public void stop()
    {
        if (_mp != null)
        {
	    	_mp.stop();
	        _mp.release();
	        _mp = null;
        }
    }
}
