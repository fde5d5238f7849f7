/*
 * Keeps one process-wide instance holding the latest junk and cache scan holders, the total
 * rubbish size and the time of the last scan, and reports whether that scan has gone stale.
 */
package com.bravimex.smartassist.features.garbageclean.rubbish;

import tmsdk.fg.module.cleanV2.RubbishHolder;

public class RubbishCache
{

	private static RubbishCache instance;

	private RubbishHolder junkHolder;

	private RubbishHolder cacheHolder;

	//cache scan time
	private long scanTime = 0;

	private long rubbishSize = 0;

	private RubbishCache()
	{

	}

	public static RubbishCache getInstance()
	{
		// Created lazily on the first call; later calls return the same object.
		if (instance == null)
		{
			instance = new RubbishCache();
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

	public void setScanTime(long scanTime)
	{
		this.scanTime = scanTime;
	}

	public void setRubbishSize(long rubbishSize)
	{
		this.rubbishSize = rubbishSize;
	}

	public long getRubbishSize()
	{
		return rubbishSize;
	}

	public void setCacheHolder(RubbishHolder cacheHolder)
	{
		this.cacheHolder = cacheHolder;
	}

	public RubbishHolder getCacheHolder()
	{
		return cacheHolder;
	}

	// Expired when never scanned or the last scan is more than an hour old
	public boolean isScanExpired()
	{
		// Example: a scan stamped at T is still fresh at T + 3,600,000 ms and expired at T +
		// 3,600,001 ms; a zero stamp counts as never scanned.
		return scanTime == 0 || (System.currentTimeMillis() - scanTime) > 3600000L;
	}
}
