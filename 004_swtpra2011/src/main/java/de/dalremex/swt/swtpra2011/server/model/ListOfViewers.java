/*
 * Fans each game event out to the registered remote viewers, one RMI call per viewer in list
 * order. Every send method has the same shape: it walks the list, makes one call and logs a
 * RemoteException, then goes on to the next viewer. The copy-on-write list means each loop walks a
 * snapshot, so viewers added or removed by other threads during a broadcast neither break the loop
 * nor join it halfway.
 */
package de.dalremex.swt.swtpra2011.server.model;

import de.dalremex.swt.swtpra2011.common.GameState;
import de.dalremex.swt.swtpra2011.common.IStep;
import de.dalremex.swt.swtpra2011.common.IViewer;

import java.rmi.RemoteException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.Logger;

/**
 * The viewers connected to a server. Every message goes to every viewer; a viewer that cannot be
 * reached is logged and does not stop the game.
 */
public class ListOfViewers
{
	private static final Logger log = Logger.getLogger(ListOfViewers.class);

	/**
	 * Copy-on-write so adds and removes from other threads can run while a broadcast iterates,
	 * without locking.
	 */
	private final List<Viewer> viewers = new CopyOnWriteArrayList<Viewer>();

	public void addViewer(Viewer viewer)
	{
		viewers.add(viewer);
	}

	public void removeViewer(IViewer iViewer)
	{
		// Removes every entry whose IViewer equals the given one, so a viewer registered twice
		// goes completely. Removing inside the loop works because the iterator reads a snapshot of
		// the list.
		for (Viewer viewer : viewers)
			if (viewer.getIViewer().equals(iViewer))
				viewers.remove(viewer);
	}

	public void sendGameStarted(int width, int height, int rows)
	{
		for (Viewer viewer : viewers)
		{
			try
			{
				viewer.getIViewer().gameStarted(width, height, rows);
			} catch (RemoteException e)
			{
				log.error("Viewer not reachable", e);
			}
		}
	}

	public void sendGameLoaded(IStep[] steps, int width, int height, int rows)
	{
		for (Viewer viewer : viewers)
		{
			try
			{
				// The same steps array goes to every viewer.
				viewer.getIViewer().gameLoaded(steps, width, height, rows);
			} catch (RemoteException e)
			{
				log.error("Viewer not reachable", e);
			}
		}
	}

	public void sendNextRound(int round)
	{
		for (Viewer viewer : viewers)
		{
			try
			{
				viewer.getIViewer().nextRound(round);
			} catch (RemoteException e)
			{
				log.error("Viewer not reachable", e);
			}
		}
	}

	public void sendStepPerformed(IStep step)
	{
		for (Viewer viewer : viewers)
		{
			try
			{
				viewer.getIViewer().stepPerformed(step);
			} catch (RemoteException e)
			{
				log.error("Viewer not reachable", e);
			}
		}
	}

	/**
	 * @param step the illegal step, null when the player gave no step
	 */
	public void sendIllegalStep(IStep step)
	{
		for (Viewer viewer : viewers)
		{
			try
			{
				// A null step is passed on as it is, so viewers must accept null.
				viewer.getIViewer().illegalStep(step);
			} catch (RemoteException e)
			{
				log.error("Viewer not reachable", e);
			}
		}
	}

	public void sendGameState(GameState state)
	{
		for (Viewer viewer : viewers)
		{
			try
			{
				viewer.getIViewer().gameStateChanged(state);
			} catch (RemoteException e)
			{
				log.error("Viewer not reachable", e);
			}
		}
	}
}
