/*
 * Base for joins, which take any number of input arcs and a single output arc.
 */
package de.dalremex.swt.epctools.simulator.explicit;

import java.util.Vector;

abstract class JoinConnector_DS extends Node_DS {
        Vector inputArcs = new Vector();
        Arc_DS outputArc;
        /**
         * Counts the input arcs reached while EPC_DS groups the joins into levels.
         */
        int noMarkedInArcs = 0;

        void addInputArc(Arc_DS arc) {
            inputArcs.add(arc);
        }
        
        void addOutputArc(Arc_DS arc) throws EPCSyntaxError {
            if (outputArc == null)
                outputArc = arc;
            else
                throw new EPCSyntaxError(arc.source.modelNode);
        }
    }
