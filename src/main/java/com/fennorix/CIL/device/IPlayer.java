package com.fennorix.CIL.device;

/**
 * A sound or a music track.
 */
public interface IPlayer {
	void setVolume(float volume);
	void setLoopCount(int count);
	boolean isPlaying();
	void start();
	void pause();
	void resume();
	void stop();
	void close();
}
