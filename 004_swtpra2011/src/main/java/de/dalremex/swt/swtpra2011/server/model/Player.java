package de.dalremex.swt.swtpra2011.server.model;

import de.dalremex.swt.swtpra2011.common.IPlayer;

/**
 * A connected player with his step time and failed steps of the running game.
 */
public class Player
{
	private final IPlayer player;
	private int stepTime;
	/**
	 * Counts failed steps of the running game until resetFailedSteps.
	 */
	private int failedSteps;

	public Player(IPlayer player)
	{
		this.player = player;
	}

	public IPlayer getIPlayer()
	{
		return player;
	}

	/**
	 * @param stepTime the time for one step in seconds, 0 or less for no limit
	 */
	public void setStepTime(int stepTime)
	{
		this.stepTime = stepTime;
	}

	public int getStepTime()
	{
		return stepTime;
	}

	public void resetFailedSteps()
	{
		failedSteps = 0;
	}

	public void increaseFailedSteps()
	{
		failedSteps++;
	}

	public int getFailedSteps()
	{
		return failedSteps;
	}

	/**
	 * Returns false when the step took longer than the step time. The time counts in whole
	 * seconds like the step time, so a step the server stopped waiting for at the limit is a
	 * failed step, not one over time. A step time of 0 or less is no limit.
	 */
	public boolean checkStepTime(long start, long end)
	{
		if (stepTime <= 0)
			return true;
		// Whole seconds with truncation: at step time 2, 2999 ms gives 2 and is in time, while
		// 3000 ms gives 3 and is over.
		return (end - start) / 1000 <= stepTime;
	}
}
