/*
 * Plays short sound effects and streamed music through libGDX, one DevicePlayer per file, each
 * holding either a Sound or a Music. createSound and createMusic look for the file under the SD
 * path first and fall back to an internal resource path. Both then register the player in a static
 * table that the global volume, pause, resume and dispose calls walk. A sound effect starts at
 * most once per player between calls to update, which clears the list of played effects.
 */
package com.fennorix.platform.device;

import com.fennorix.CIL.device.IPlayer;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

public class DevicePlayer implements IPlayer
{
	private Sound sound;
	private Music music;
	/**
	 * Set by setLoopCount; for sounds it chooses loop over play on the next start.
	 */
	private boolean loop;
	/**
	 * Handle from the last play or loop call; setVolume and stop act only on that sound instance.
	 */
	private long soundId;
	/**
	 * Set only when pause actually paused music that was playing, so resume restarts nothing else.
	 */
	private boolean isPaused;
	//所有音频
	private static Hashtable<IPlayer, String> sounds = new Hashtable<IPlayer, String>();
	//所有音频的音量
	private static float volume = 1f;
	//本帧已播放的音效，避免同一帧重复播放
	private static List<IPlayer> soundsPlayed = new ArrayList<IPlayer>();
	
	public static void setAllVolume(int percent) 
	{
		// Example: 75 gives 0.75, and every registered player is updated at once.
		volume = percent / 100f;
		
		Enumeration<IPlayer> players = sounds.keys();
		
		while (players.hasMoreElements()) 
		{
			players.nextElement().setVolume(volume);
		}
	}
	
	public static void pauseAll() 
	{
		Enumeration<IPlayer> players = sounds.keys();
		
		while (players.hasMoreElements()) 
		{
			players.nextElement().pause();
		}
	}

	public static void update() 
	{
		soundsPlayed.clear();
	}

	public static void resumeAll() 
	{
		Enumeration<IPlayer> players = sounds.keys();
		
		while (players.hasMoreElements()) 
		{
			players.nextElement().resume();
		}
	}
	
	public static IPlayer createSound(StringBuilder sb)
	{

		DevicePlayer player = new DevicePlayer();
		
		String fileName = sb.toString();
		
		FileHandle fileHandle = Gdx.files.absolute(ResourceMaster.getSDPath() + fileName);
		
		if(!(fileHandle.exists()))
		{						   
			// The table keeps the unprefixed name, while the fallback uses the res folder prefix;
			// this insert also changes the caller's builder.
			sb.insert(0,ResourceMaster.s_FolderNames[ResourceMaster.FOLDER_RES]);
			fileHandle = Gdx.files.internal(sb.toString());
		}
		
		player.sound = Gdx.audio.newSound(fileHandle);
		player.setVolume(volume);
		
		sounds.put(player, fileName);
		
		return player;
	}

	public static IPlayer createMusic(StringBuilder sb)
	{
		DevicePlayer player = new DevicePlayer();
		
		String fileName = sb.toString();
		
		FileHandle fileHandle = Gdx.files.absolute(ResourceMaster.getSDPath() + fileName);
		
		
		if(!(fileHandle.exists()))
		{				   
			sb.insert(0,ResourceMaster.s_FolderNames[ResourceMaster.FOLDER_RES]);
			fileHandle = Gdx.files.internal(sb.toString());	
		}

		player.music = Gdx.audio.newMusic(fileHandle);

		player.setVolume(volume);
		
		sounds.put(player, fileName);
		
		return player;
	}

	@Override
	public void setVolume(float left) 
	{
		if (music != null)
		{
			music.setVolume(volume);
		}
		else
		{
			sound.setVolume(soundId, volume);
		}
	}

	public void setLoopCount(int count)
	{
		// Only -1 means looping; any other count plays once.
		loop = (count == -1);
		
		if (music != null)
			music.setLooping(loop);
	}
	
	public boolean isPlaying()
	{
		// No playing state is tracked for sounds, so this reports false for any sound player.
		if (sound != null)
			return false;
		
		return music.isPlaying();
	}
	
	public void start() 
	{

		if (sound != null)
		{
			// A second start on the same player is dropped until update clears the list.
			if (!soundsPlayed.contains(this))
			{
				soundsPlayed.add(this);
				
				if (loop)
				{
					soundId = sound.loop(volume);
				}
				else
				{
					soundId = sound.play(volume);
				}
			}
		}
		else 
		{
			music.play();
		}
	}
 
	@Override
	public void pause() 
	{

		if (music != null && music.isPlaying())
		{
			music.pause();
			isPaused = true;
		}
	}
	
	@Override
	public void resume() 
	{
		if (music != null && isPaused)
		{	
			music.play();
			
			isPaused = false;
		}
	}

	public void stop() 
	{

		if (sound != null) 
		{
			sound.stop(soundId);
		}
		else 
		{
			music.stop();
			
			isPaused = false;
		}
	}

	public void close() 
	{
		if (sound != null)
		{
			sound.dispose();
			sound = null;
		}
		else 
		{
			music.dispose();
			music = null;
		}

		// Unregistering stops the global volume, pause and dispose calls from reaching this
		// player.
		sounds.remove(this);
	}
	
	public static void dispose()
	{
		Enumeration<IPlayer> players = sounds.keys();
		
		while (players.hasMoreElements())
		{
			// The cast holds because only the two factories put entries in the table, and they put
			// DevicePlayer objects.
			DevicePlayer dp = (DevicePlayer) players.nextElement();
	
			if (dp.sound != null)
			{
				dp.sound.dispose();
				dp.sound = null;
			}
			else 
			{
				dp.music.dispose();
				dp.music = null;
			}
		}
		
		sounds.clear();
	}
}
