/*
 * Plays an XOR connector of an EPC as a token game on the folder counts of its links, which it
 * shares with the neighbouring nodes. isEnabled decides whether the connector may fire,
 * computeNextState moves one folder across it, and isInContact reports a blocked state. Each
 * method acts as a join when there is more than one incoming link and as a split otherwise.
 * Results change with the EPC's allowsMultipleFolders setting. computeNextState does not call
 * isEnabled itself, so callers test enabling first.
 */
package de.dalremex.swt.epctools.model;

import de.dalremex.swt.epctools.tools.Output;

import java.util.Enumeration;
import java.util.Vector;

public class XorConnector extends Connector {
    public XorConnector(EPC parent_epc) {
        super(parent_epc);
    }

    /**
     * Moves one folder from the incoming side to the outgoing side. It does nothing when either
     * side has no link.
     */
    public void computeNextState(){
        if(getIncomingConnections().size()<1 || getOutgoingConnections().size()<1){
            return;
        }else if(getIncomingConnections().size()>1){
            /**
             * XOR Join
             */
            //take a folder from the first incoming link holding one
                Enumeration linkEnum = getIncomingConnections().elements();
                // Only the first incoming link holding a folder loses one; for example, counts
                // [0,2,1] become [0,1,1].
                while(linkEnum.hasMoreElements()){
                    Link link = (Link) linkEnum.nextElement();
                    if(link.getFolders()>0){
                        link.setFolders(link.getFolders()-1);
                        break;
                    }
                }

                //place a folder onto first outgoing link
                int folders = ((Link)getOutgoingConnections().firstElement()).getFolders();
                ((Link)getOutgoingConnections().firstElement()).setFolders(folders+1);
                return;
        }
        else{
            /**
             * XOR Split
             */

        //take folder from incoming link
        int folders = ((Link)getIncomingConnections().firstElement()).getFolders();
        ((Link)getIncomingConnections().firstElement()).setFolders(folders-1);

        //place a folder onto outgoing links

        //place a folder onto a random free outgoing link
        if(!this.getEPC().allowsMultipleFolders()){
            // In single-folder mode, only outgoing links that are still empty may receive the
            // folder.
            Vector free_links = new Vector();
            Enumeration linkEnum = getOutgoingConnections().elements();
            while(linkEnum.hasMoreElements()){
                Link link = (Link) linkEnum.nextElement();
                if(link.getFolders()<1) free_links.add(link);
            }
            if(free_links.size()==0){
                Output.printError("[model] Error in computeNextState(): No free outgoing Link found.");
                return;
            }
            // Each free link is equally likely.
            int random_link = (int)(Math.random()*free_links.size());
            Link link = (Link)free_links.get(random_link);
            link.setFolders(link.getFolders()+1);
            return;
        }

        //place a folder onto the first outgoing link
        else{
            // With multiple folders allowed, the first outgoing link always receives the folder,
            // whatever it already holds.
            folders = ((Link)getOutgoingConnections().firstElement()).getFolders();
            ((Link)getOutgoingConnections().firstElement()).setFolders(folders+1);
        }
        }


    }

    /**
     * Returns STATE_FALSE when firing is impossible. An enabled split gives STATE_TRUE and an
     * enabled join gives STATE_UNKNOWN.
     */
    public byte isEnabled(){
        /**
         * check number of incoming/outgoing links
         */
        if(getIncomingConnections().size()>=1 && getOutgoingConnections().size()>=1){
            if(getIncomingConnections().size()>1){
                /**
                 * XOR Join
                 */

                /**
                 * Check if exactly one incoming link has folders
                 */

                boolean all_free = true;
                // counter counts the incoming links that carry folders, and the join needs exactly
                // one: [1,0,0] passes, while [1,1,0] and [0,0,0] give STATE_FALSE.
                int counter = 0;
                Enumeration linkEnum = getIncomingConnections().elements();
                while(linkEnum.hasMoreElements()){
                    Link link = (Link) linkEnum.nextElement();
                    if(link.getFolders()>0){
                        counter++;
                        all_free &= false;
                    }
                }
                if (all_free || counter>1) return STATE_FALSE;
                /**
                 * Check if the first outgoing link is free
                 */

                if (!this.getEPC().allowsMultipleFolders()){
                   // computeNextState puts the join's folder on the first outgoing link, so in
                   // single-folder mode that link must be empty.
                   if( ((Link)getOutgoingConnections().firstElement()).getFolders() >0) return STATE_FALSE;
                }
                return STATE_UNKNOWN;

            } else{
                /**
                 * XOR Split
                 */

                if(((Link)getIncomingConnections().firstElement()).getFolders() == 0){
                    return STATE_FALSE;
                }

                // check outgoing links if one is free
                else if (!this.getEPC().allowsMultipleFolders()){
                    // A single-folder split is enabled when any outgoing link is empty, which
                    // matches the random choice among free links in computeNextState.
                    Enumeration linkEnum = getOutgoingConnections().elements();
                    while(linkEnum.hasMoreElements()){
                        Link link = (Link) linkEnum.nextElement();
                        if(link.getFolders()<1) return STATE_TRUE;
                    }
                    return STATE_FALSE;
                }else{
                    //EPC allows multiple folders
                    return STATE_TRUE;
                }

            }
        }else{
            return STATE_FALSE;
        }
    }

    /**
     * Returns STATE_TRUE when the connector holds the folders it needs but its outgoing side
     * already carries folders. It always returns STATE_FALSE when multiple folders are allowed.
     */
    public byte isInContact(){
        byte test;

        // Does EPC allow multiple folders?
        if (this.getEPC().allowsMultipleFolders()) return STATE_FALSE;

        // Covers zero or one incoming link. With zero links the loop leaves incomingFull true, so
        // only the outgoing check decides.
        if(this.getIncomingConnections().size()<=1){

            // check if all incoming links carry a folder and if one outgoing link carries one too
            boolean incomingFull = true;
            Enumeration linkEnum = this.getIncomingConnections().elements();
            while(linkEnum.hasMoreElements()){
                Link link = (Link) linkEnum.nextElement();
                if (link.getFolders() < 1 ){
                    incomingFull = false;
                    break;
                }
            }

            if(incomingFull == false){
                return STATE_FALSE;
            }

            linkEnum = this.getOutgoingConnections().elements();
            test = STATE_FALSE;
            while(linkEnum.hasMoreElements()){
                Link link = (Link) linkEnum.nextElement();
                // For a split, one occupied outgoing link is enough to report contact.
                if (link.getFolders() >= 1 ){
                    test = STATE_TRUE;
                    break;
                }
            }

            return test;

        } else {

            Enumeration linkEnum = this.getIncomingConnections().elements();
            int incoming_folder = 0;
            while(linkEnum.hasMoreElements()){
                Link link = (Link) linkEnum.nextElement();
                if (link.getFolders() > 0){
                    incoming_folder ++; // count folders
                }
            }

            // As in isEnabled, a join needs exactly one incoming link that carries folders.
            if (incoming_folder != 1){
                return STATE_FALSE;
            }

            // The join reports contact only when every outgoing link carries a folder; outgoing
            // counts [1,0] give STATE_FALSE.
            linkEnum = this.getOutgoingConnections().elements();

            while(linkEnum.hasMoreElements()){
                Link link = (Link) linkEnum.nextElement();
                if (link.getFolders() < 1){
                    return STATE_FALSE;
                }
            }

            return STATE_TRUE;
        }
    }
}
