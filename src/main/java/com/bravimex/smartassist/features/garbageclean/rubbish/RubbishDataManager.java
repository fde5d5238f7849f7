package com.bravimex.smartassist.features.garbageclean.rubbish;

import tmsdk.fg.module.cleanV2.RubbishHolder;

/**
 * Process-wide store of the last one-app (special clean) scan, kept apart from RubbishCache so it
 * never replaces the junk holder of the main scan.
 */
public class RubbishDataManager
{

	private static RubbishDataManager instance;

	private RubbishHolder junkHolder;

	private long totalSize = 0;

	private RubbishDataManager()
	{

	}

	public static synchronized RubbishDataManager getInstance()
	{
		if (instance == null)
		{
			instance = new RubbishDataManager();
		}

		return instance;
	}

	public void setJunkHolder(RubbishHolder junkHolder)
	{
		this.junkHolder = junkHolder;
	}

	public RubbishHolder getJunkHolder()
	{
		return junkHolder;
	}

	public RubbishHolder getRubbishHolder()
	{
		return junkHolder;
	}

	public void setTotalSize(long totalSize)
	{
		this.totalSize = totalSize;
	}

	public long getCheckedSize()
	{
		return totalSize;
	}
}
