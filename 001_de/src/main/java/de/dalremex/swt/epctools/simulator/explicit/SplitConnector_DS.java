/*
 * Base for splits, which accept one input arc and any number of output arcs; a second input arc
 * raises an EPCSyntaxError for this node's model node.
 */
package de.dalremex.swt.epctools.simulator.explicit;

import java.util.Vector;

abstract class SplitConnector_DS extends Node_DS {
        Arc_DS inputArc;
        Vector outputArcs = new Vector();
        
        void addInputArc(Arc_DS arc) throws EPCSyntaxError {
            if (inputArc == null)
                inputArc = arc;
            else
                throw new EPCSyntaxError(arc.target.modelNode);
        }

        void addOutputArc(Arc_DS arc) {
            outputArcs.add(arc);
        }
    }
