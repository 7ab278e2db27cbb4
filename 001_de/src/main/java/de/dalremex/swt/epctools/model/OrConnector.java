package de.dalremex.swt.epctools.model;

import de.dalremex.swt.epctools.tools.Output;

import java.util.Enumeration;
import java.util.Vector;

/**
 * This is the implementation of the OR-Connector node in the EPC
 */
public class OrConnector extends Connector {

    public OrConnector(EPC parent_epc) {
        super(parent_epc);
    }

    /**
     * With several incoming arcs the connector fires like AND. With one incoming arc, it takes a
     * folder from that arc and puts one folder on between 1 and all eligible outgoing arcs. If the
     * incoming arc has no folder, setFolders(-1) is ignored and the count stays 0.
     */
    public void computeNextState() {
        if ((getIncomingConnections().size() < 1) || (getOutgoingConnections().size() < 1))
            return;

        // Incoming: more than one, so perform a simple state computation:
        if (getIncomingConnections().size() > 1) {
            simpleNextStateComputation();
            return;
        }

        // Incoming: 1:
        int folders = ((Link) getIncomingConnections().firstElement()).getFolders();
        ((Link) getIncomingConnections().firstElement()).setFolders(folders - 1);

        // If multiple folders are allowed on target arcs, put one folder on a random number of
        // randomly selected arcs:
        if (getEPC().allowsMultipleFolders()) {
            Vector residual_links = new Vector();
            residual_links.addAll(getOutgoingConnections());
            // random_number lies in 1..size, each equally likely. Each chosen link is removed from
            // residual_links, so no arc gets two folders in one step.
            int random_number = (int) (Math.random() * getOutgoingConnections().size()) + 1;
            for (int i = 0; i < random_number; i++) {
                int random_link = (int) (Math.random() * residual_links.size());
                folders = ((Link) residual_links.get(random_link)).getFolders();
                ((Link) residual_links.get(random_link)).setFolders(folders + 1);
                residual_links.remove(random_link);
            }
            return;
        }

        // If there are free outgoing arcs, put one folder on a random number of the free arcs
        // randomly selected:
        Vector free_links = new Vector();
        Enumeration num = getOutgoingConnections().elements();
        while (num.hasMoreElements()) {
            Link link = (Link) num.nextElement();
            if (link.getFolders() < 1)
                free_links.add(link);
        }
        // Only empty outgoing arcs are eligible here. If none is free, nothing is placed, although
        // the incoming folder has already been taken above.
        if (free_links.size() < 1) {
            Output.printError("[model] Error in computeNextState(): No free outgoing Link found.");
            return;
        }
        Vector residual_links = new Vector();
        residual_links.addAll(free_links);
        int random_number = (int) (Math.random() * free_links.size()) + 1;
        for (int i = 0; i < random_number; i++) {
            int random_link = (int) (Math.random() * residual_links.size());
            folders = ((Link) residual_links.get(random_link)).getFolders();
            ((Link) residual_links.get(random_link)).setFolders(folders + 1);
            residual_links.remove(random_link);
        }
    }

    /**
     * With several incoming arcs, the result is STATE_FALSE if none carries a folder, STATE_TRUE
     * if all do, and STATE_UNKNOWN otherwise. Unless multiple folders are allowed, a folder on the
     * first outgoing arc disables it first. With one incoming arc, that arc needs a folder and,
     * unless multiple folders are allowed, at least one outgoing arc must be free.
     */
    public byte isEnabled() {
        if ((getIncomingConnections().size() < 1) || (getOutgoingConnections().size() < 1)) return STATE_FALSE;

        Enumeration num;
        Link link;

        // Check number of incoming arcs:

        // More than one incoming:
        if (getIncomingConnections().size() > 1) {
            // Check if there are folders on the incoming arcs:
            boolean all_free = true;
            int counter = 0;  // number of arcs with folders on them
            num = getIncomingConnections().elements();
            while (num.hasMoreElements()) {
                link = (Link) num.nextElement();
                if (link.getFolders() > 0) {
                    all_free = false;
                    counter++;
                }
            }
            if (all_free) return STATE_FALSE; // Disabled

            if (!getEPC().allowsMultipleFolders()) {
                // There is already a folder on the output arc, so return STATE_FALSE:
                if (((Link) getOutgoingConnections().firstElement()).getFolders() > 0) return STATE_FALSE;
            }

            if (counter == getIncomingConnections().size())
                return STATE_TRUE; // Enabled
            else
                return STATE_UNKNOWN; // Enabled/Disabled (depending on which incoming arcs have folders on them)
        }
        // Only one incoming arc:
        else {
            // There must be one folder on the incoming arc:
            if (((Link) getIncomingConnections().firstElement()).getFolders() > 0) {
                if (!getEPC().allowsMultipleFolders()) {
                    // The connector is enabled if at least one output arc is still free:
                    num = getOutgoingConnections().elements();
                    while (num.hasMoreElements()) {
                        link = (Link) num.nextElement();
                        if (link.getFolders() < 1) return STATE_TRUE;
                    }
                    // Otherwise, the connector is disabled:
                    return STATE_FALSE;
                } else
                    return STATE_TRUE;
            } else
                return STATE_FALSE;
        }
    }

    /**
     * Contact: some incoming arc (with several incoming arcs) or the single incoming arc carries
     * a folder and some outgoing arc already carries one too.
     */
    public byte isInContact() {
        // Check if multiple folders are allowed on output arcs. If so, no holding conflict can occur:
        if (getEPC().allowsMultipleFolders()) return STATE_FALSE;

        if (getIncomingConnections().size() > 1) {
            // Check if incoming arcs have folders on them (OR):
            Enumeration num;
            boolean there_is_an_incoming_folder = false;
            num = getIncomingConnections().elements();
            while (num.hasMoreElements()) {
                if (((Link) num.nextElement()).getFolders() > 0) {
                    there_is_an_incoming_folder = true;
                    break;
                }
            }
            if (!there_is_an_incoming_folder) return STATE_FALSE;

            // Check if there is at least one folder on any output arc:
            num = getOutgoingConnections().elements();
            while (num.hasMoreElements()) {
                if (((Link) num.nextElement()).getFolders() >= 1)
                    return STATE_TRUE;
            }
            return STATE_FALSE;
        } else {
            // Every incoming arc must carry a folder:
            Enumeration num = getIncomingConnections().elements();
            while (num.hasMoreElements()) {
                if (((Link) num.nextElement()).getFolders() < 1) return STATE_FALSE;
            }

            // Get number of outgoing arc folders:
            num = getOutgoingConnections().elements();
            while (num.hasMoreElements()) {
                if (((Link) num.nextElement()).getFolders() > 0) return STATE_TRUE;
            }

            return STATE_FALSE;
        }
    }


}
