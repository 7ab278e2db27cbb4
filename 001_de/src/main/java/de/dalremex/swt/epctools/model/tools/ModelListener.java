package de.dalremex.swt.epctools.model.tools;

/**
 * Message ids sent to listeners. Each value must stay unique, because receivers compare them with
 * ==.
 */
public interface ModelListener {
    int MSG_HIGHLIGHTING_CHANGED = 30;

    int MSG_NAME_CHANGED = 11;
    int MSG_DESCRIPTION_CHANGED = 12;

    int MSG_LOCATION_CHANGED = 1;
    int MSG_SIZE_CHANGED = 9;
    int MSG_CONSTRAINT_CHANGED = 10;

    /**
     * For Nodes:
     */
    int MSG_OUT_LINK_ADDED = 2;

    /**
     * For EPCs
     */
    int MSG_NODE_ADDED = 41;
    int MSG_NODE_REMOVED = 40;
    int MSG_LINK_ADDED = 42;
    int MSG_LINK_REMOVED = 43;
    int MSG_LINK_RECONNECTED = 44;

    /**
     * for Links
     */
    int MSG_IN_LINK_ADDED = 3;
    int MSG_OUT_LINK_REMOVED = 4;
    int MSG_IN_LINK_REMOVED = 5;
    int MSG_BEND_POINT_CHANGE = 6;
    int MSG_SOURCE_CHANGED = 7;
    int MSG_TARGET_CHANGED = 8;


    /**
     * For EPC-Marking
     */
    int MSG_FOLDERS_CHANGED = 50;

    /**
     * For StartSets
     */
    int MSG_STRUCTURE_CHANGED = 51;

    /**
     * For EPC Change values
     */
    int MSG_INFO_CHANGED = 52;
    int MSG_CHANGED_ALGORITHM = 60;



    /**
     * The getMessage method gets called by the sender of this
     * message. Only the msg_id is transfered by the method.
     * @param msg_id Contains details of the modification.
     */
    void getMessage(int msg_id);
}
