/*
 * Plays a sound or music file through one static asset manager shared by all instances, and queues
 * the load at construction. A requested Sound is loaded as Music when SoundConfig disallows the
 * sound pool. Plays are throttled per one-second window, and the Sound or Music object is fetched
 * lazily unless the file is recorded as failed.
 */
package com.draviria.acore.assets;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.draviria.acore.config.SoundConfig;

import java.util.HashSet;
import java.util.Set;

public class SoundAsset
{
	private static GameAssetManager soundAssetManager = new GameAssetManager();
	/**
	 * getSound and getMusic skip files in this set; disposeOnFinish clears it.
	 */
	static Set<String> failedAssets = new HashSet<String>();
	private static SoundAssetLoadListener soundLoadListener = new SoundAssetLoadListener();

	private String fileName;
	private Sound sound = null;
	private Music music = null;
	private Class soundClass = Sound.class;
	private boolean looping = false;
	private int concurrency = 1;
	private long lastPlayedTime = 0;
	private int playedIndex = 0;

	static
	{
		soundAssetManager.setErrorListener(soundLoadListener);
	}

	public SoundAsset(String fileName, Class soundClass, int concurrency)
	{
		this.fileName = fileName;
		this.soundClass = soundClass;
		this.concurrency = concurrency;
		
		load();
	}

	public SoundAsset(String fileName)
	{
		this(fileName, Sound.class, 1);
	}

	public SoundAsset(String fileName, int concurrency)
	{
		this(fileName, Sound.class, concurrency);
	}

	public SoundAsset(String fileName, Class soundClass)
	{
		this(fileName, soundClass, 1);
	}

	private boolean hasFailed()
	{
		return failedAssets.contains(fileName);
	}

	public void setLooping(boolean looping)
	{
		this.looping = looping;
	}

	/**
	 * Maps the requested class to the class actually loaded: Sound becomes Music when the pool is
	 * unavailable, and any other class passes through unchanged.
	 */
	private Class getSoundClass()
	{
		return (soundClass == Sound.class ? (SoundConfig.CAN_USE_SOUNDPOOL ? Sound.class : Music.class) : soundClass);
	}

	private boolean isLoaded()
	{
		return soundAssetManager.isLoaded(fileName, getSoundClass());
	}

	public void load()
	{
		soundAssetManager.load(fileName, getSoundClass());
	}

	public static boolean isAllLoaded()
	{
		return soundAssetManager.update();
	}

	@Override
	public String toString()
	{
		return fileName + " : " + super.toString();
	}

	/**
	 * Allows concurrency plays counted from the first one's time, then refuses plays until a
	 * second has passed. At that point the call is allowed without being counted, and the counter
	 * resets. Example with concurrency 2: plays at 0 and 100 ms pass, 500 ms is refused, 1200 ms
	 * passes, and the next call starts a new window. A value of zero or less disables the limit.
	 */
	private boolean canPlay()
	{
		boolean allowed = true;
		if (concurrency > 0)
		{
			if (playedIndex == 0)
			{
				lastPlayedTime = System.currentTimeMillis();
				playedIndex ++;
			}
			else if (playedIndex < concurrency)
			{
				playedIndex ++;
			}
			else
			{
				if ((System.currentTimeMillis() - lastPlayedTime) < 1000 /* one sec*/)
				{
					allowed = false;
				}
				else
				{
					playedIndex = 0;
				}
			}
		}

		return allowed;
	}

	public void resetSound()
	{
		playedIndex = 0;
		lastPlayedTime = 0;
	}

	/**
	 * False when the play was refused or failed, or the sound is not loaded yet.
	 */
	public boolean play()
	{
		try
		{
			if (isLoaded())
			{
				if (canPlay())
				{
					if (getSound() != null)
					{
						getSound().play();
					}
					else if (getMusic() != null && getMusic().isPlaying() == false)
					{
						getMusic().play();
					}
					return true;
				}
			}
			else
			{
				// While the file is unloaded, each play call drives one loading step.
				soundAssetManager.update();
			}
		}
		catch (Exception ex)
		{
			Gdx.app.error(getClass().getSimpleName(), "Unable to play : " + this, ex);
		}
		return false;
	}

	public void stop()
	{
		try
		{
			if (getSound() != null)
			{
				getSound().stop();
			}
			else if (getMusic() != null && getMusic().isPlaying())
			{
				getMusic().stop();
			}
		}
		catch (Exception ex)
		{
			Gdx.app.error(getClass().getSimpleName(), "Unable to stop : " + this, ex);
		}
	}

	private Sound getSound()
	{
		// Fetched once and cached; a GdxRuntimeException is logged and leaves the field null, so
		// the next call retries.
		if (sound == null && getSoundClass() == Sound.class && hasFailed() == false)
		{
			try
			{
				sound = soundAssetManager.get(fileName, Sound.class);
			}
			catch (GdxRuntimeException ex)
			{
				Gdx.app.error(getClass().getSimpleName(), "Unable to load : " + this, ex);
			}
		}
		return sound;
	}

	private Music getMusic()
	{
		if (music == null && getSoundClass() == Music.class && hasFailed() == false)
		{
			try
			{
				music = soundAssetManager.get(fileName, Music.class);
				if (music != null)
				{
					// Looping is applied only at the first fetch, so later setLooping calls do not
					// reach this Music.
					music.setLooping(looping);
				}
			}
			catch (GdxRuntimeException ex)
			{
				Gdx.app.error(getClass().getSimpleName(), "Unable to load : " + this, ex);
			}
		}
		return music;
	}

	public void dispose()
	{
		try
		{
			soundAssetManager.unload(fileName);
		}
		catch (GdxRuntimeException ex)
		{
			Gdx.app.error(getClass().getSimpleName(), "Unable to dispose : " + this, ex);
		}
	}

	/**
	 * Affects every instance, since both the failure set and the manager are shared.
	 */
	public static void disposeOnFinish()
	{
		failedAssets.clear();
		soundAssetManager.clear();
	}
}
