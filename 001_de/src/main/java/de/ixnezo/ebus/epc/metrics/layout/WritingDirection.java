package de.ixnezo.ebus.epc.metrics.layout;

import de.ixnezo.ebus.epc.metrics.AbstMetric;
import de.ixnezo.ebus.epc.metrics.MetricException;
import de.ixnezo.ebus.epc.metrics.MetricResult;
import de.ixnezo.ebus.epc.metrics.util.model.EPCModel;
import de.ixnezo.ebus.epc.metrics.util.model.Edge;

import java.awt.Point;
import java.util.Iterator;
import java.util.Vector;

/**
 * This metric measures the layout of an epc-model. It calculates the
 * main writing-direction of the edges in the model and then counts the
 * number of edges which have a direction in the opposite to the calculated
 * main writing-direction of the model.
 * <p>
 * <p>
 * The graphical layout of a model can be set in a coordinate system with 2
 * dimensions. Using the x- and y-axis from the Cartesian coordinate
 * system with 2 dimensions, a directed edge with the startpoint 's' and
 * the endpoint 'e' can have the following combinations of directions:<br>
 * <p>
 * a) [x(s) >= x(e); y(s) >= y(e)] <br>
 * <p>
 * b) [x(s) >= x(e); y(s) <= y(e)] <br>
 * <p>
 * c) [x(s) <= x(e); y(s) <= y(e)] <br>
 * <p>
 * d) [x(s) <= x(e); y(s) >= y(e)]
 * <br><br>
 * This metric calculates for each edge the combination of its direction,
 * equal values in the x- or y-axis for startpoint and endpoint will be
 * ignored. The direction out of the four possible [x(s) > x(e); x(s) < x(e);
 * y(s) > y(e); y(s) < y(e)] which is used by the most edges will be set as
 * main writing-direction of the model (if some or all are used the same
 * number of times, the order will be [x(s) < x(e); y(s) > y(e); y(s) <
 * y(e); x(s) > x(e)]). The complexity is then calculated as the number of
 * edges, whose combination of direction contains the opposite of the main
 * writing-direction (e.g. if the main writing-direction is x(s) < x(e),
 * than the opposite of it is x(s) > x(e)):
 * <br><br>
 * 
 * C = #edges_opposed_main_writingdirection
 * <br><br>
 * EPC-Elements used for calculating the metric are: ARCS
 *
 */
public class WritingDirection extends AbstMetric {

	/** Name of the metric. */
	private static final String NAME = "WritingDirection";

	/** Description of the metric. */
	private static final String DESCRIPTION = "This metric measures the layout of an epc-model. It calculates the main writing-direction of the edges in the model and then counts the number of edges which have a direction in the opposite to the calculated main writing-direction of the model.\n\nThe graphical layout of a model can be set in a coordinate system with 2 dimensions. Using the x- and y-axis from the Cartesian coordinate system with 2 dimensions, a directed edge with the startpoint 's' and the endpoint 'e' can have the following combinations of directions:\n\na) [x(s) >= x(e); y(s) >= y(e)]\nb) [x(s) >= x(e); y(s) <= y(e)]\nc) [x(s) <= x(e); y(s) <= y(e)]\nd) [x(s) <= x(e); y(s) >= y(e)]\n\nThis metric calculates for each edge the combination of its direction, equal values in the x- or y-axis for startpoint and endpoint will be ignored. The direction out of the four possible [x(s) > x(e); x(s) < x(e); y(s) > y(e); y(s) < y(e)] which is used by the most edges will be set as main writing-direction of the model (if some or all are used the same number of times, the order will be [x(s) < x(e); y(s) > y(e); y(s) < y(e); x(s) > x(e)]). The complexity is then calculated as the number of edges, whose combination of direction contains the opposite of the main writing-direction (e.g. if the main writing-direction is x(s) < x(e), than the opposite of it is x(s) > x(e)):\n\nC = #edges_opposed_main_writingdirection\n";


	/**
	 * Constructor.
	 */
	public WritingDirection() {
		super();
		setMetricName( WritingDirection.NAME );
		setMetricDescription( WritingDirection.DESCRIPTION );
	}


	/**
	 * Calculates the metric.
	 *
	 * @return Result of the metric-calculation for the epc-model.
	 *
	 * @throws MetricException
	 * 		If an error during the metrics calculation occurs.
	 */
	@Override
	public MetricResult calculateMetric( EPCModel epc ) throws MetricException {

		// The result stays 0.0 for a model without edges, because all four counters are zero and
		// the first branch picks x+ with zero opposing edges.
		double result = 0.0;
		
		//counters for each direction
		int directionXplus = 0;
		int directionXminus = 0;
		int directionYplus = 0;
		int directionYminus = 0;
		
		//iterate over the edges to check the direction
		Iterator edges = epc.getEdges().iterator();
		while( edges.hasNext() ){
			Edge edge = (Edge) edges.next();
			Vector points = edge.getGraphPoints();
			// Any edge without graph points stops the whole calculation and returns -1.0 as a
			// marker value, whatever was counted before.
			if(points.size() <= 0){
				result = -1.0;
				return new MetricResult( result, this );
			}
			// Only the first and last graph point decide an edge's direction; bends in between are
			// ignored.
			Point source = (Point) points.get(0);
			Point target = (Point) points.get( points.size()-1 );
			
			// x and y are counted independently, so one diagonal edge adds to one x counter and
			// one y counter. Equal coordinates add to neither.
			if( source.x < target.x ){
				directionXplus ++;
			}else if( source.x > target.x ){
				directionXminus ++;
			}
			// In java.awt coordinates y usually grows downwards, so y+ here means source.y <
			// target.y, not necessarily upwards on screen.
			if( source.y < target.y ){
				directionYplus ++;
			}else if( source.y > target.y ){
				directionYminus ++;
			}
			
		}
		
		// find the main writing direction and count the edges opposing it
		if( 
				( directionXplus >= directionXminus ) && 
				( directionXplus >= directionYplus ) && 
				( directionXplus >= directionYminus )
				){
			// x+ is main writing-direction
			result = directionXminus;
		}else if( 
				( directionYplus >= directionXplus ) && 
				( directionYplus >= directionXminus ) && 
				( directionYplus >= directionYminus )
				){
			// y+ is main writing-direction
			result = directionYminus;
		}else if( 
				( directionYminus >= directionXplus ) && 
				( directionYminus >= directionXminus ) && 
				( directionYminus >= directionYplus )
				){
			// y- is main writing-direction
			result = directionYplus;
		}else if( 
				( directionXminus >= directionXplus ) && 
				( directionXminus >= directionYplus ) && 
				( directionXminus >= directionYminus )
				){
			// x- is main writing-direction
			result = directionXplus;
		}
		
		
		return new MetricResult( result, this );
	}



}
