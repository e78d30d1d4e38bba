package com.quadelin.liedetector;

import com.quadelin.liedetector.handlers.PhotoHandler;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/*
 * Worker
 * 
 * Runs scheduled jobs first, otherwise searches the newest camera frame for the pupil
 */

public class GeneralThread extends Thread {
	private final PhotoHandler _photoHandler;
	private final Queue<Runnable> _schedule = new ConcurrentLinkedQueue<Runnable>();
	// Scheduled jobs swallow InterruptedException while sleeping, so the stop request is kept here too.
	private volatile boolean _stopped = false;

	public GeneralThread(PhotoHandler photoHandler) {
		_photoHandler = photoHandler;
	}

	public void addSchedule(Runnable run) {
		_schedule.add(run);
	}

	@Override
	public void interrupt() {
		_stopped = true;
		super.interrupt();
	}

	@Override
	public void run() {
		while(!_stopped) {
			Runnable run = _schedule.poll();
			if(run != null) {
				run.run();
				continue;
			}

			byte[] frame = null;
			synchronized (_photoHandler.Images) { //take the newest frame
				if(!_photoHandler.Images.isEmpty())
					frame = _photoHandler.Images.remove(_photoHandler.Images.size() - 1);
			}

			if(frame != null)
				_photoHandler.searchPupil(frame);
			else {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					return;
				}
			}
		}
	}
}
