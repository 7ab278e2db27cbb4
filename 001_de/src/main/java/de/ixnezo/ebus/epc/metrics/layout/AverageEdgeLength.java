package de.ixnezo.ebus.epc.metrics.layout;

import de.ixnezo.ebus.epc.metrics.AbstMetric;
import de.ixnezo.ebus.epc.metrics.MetricException;
import de.ixnezo.ebus.epc.metrics.MetricResult;
import de.ixnezo.ebus.epc.metrics.util.model.EPCModel;
import de.ixnezo.ebus.epc.metrics.util.model.Edge;

import java.awt.Point;
import java.util.Vector;

/**
 * Calculates the average length of edges in a epc-model.
 *
 * An edge can be constructed with more than one straight line. This metric
 * uses all straight lines of an edge for calculating the length of an edge.
 * The total complexity is calculated by the length of all straight lines of
 * all edge in the modelgraph divided by the number of edges:
 * <br><br>
 * 
 * C = SUM(edge_length) / #edges
 * <br><br>
 * EPC-Elements used for calculating the metric are: ARCS
 *
 */
public class AverageEdgeLength extends AbstMetric {

	/** Name of the metric. */
	private static final String NAME = "AverageEdgeLength";

	/** Description of the metric. */
	private static final String DESCRIPTION = "Calculates the average length of edges in a modelgraph.\n\nAn edge can be constructed with more than one straight line. This metric uses all straight lines of an edge for calculating the length of an edge. The total complexity is calculated by the length of all straight lines of all edge in the modelgraph divided by the number of edges.:\n\n C = SUM(edge_length) / #edges";


	/**
	 * Constructor.
	 */
	public AverageEdgeLength() {
		super();
		setMetricName( AverageEdgeLength.NAME );
		setMetricDescription( AverageEdgeLength.DESCRIPTION );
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
		double result = 0.0;
					
		Vector arcs = epc.getEdges();
		Vector lines = new Vector();
		// The divisor is the number of edges, not of straight lines, so an edge with several bends
		// counts once. With no edges the division is 0.0/0 and the result is NaN rather than an
		// exception.
		int numberArcs = arcs.size();
		
		// get the lines of thes edges
		for (int i = 0; i < arcs.size(); i++) {
			Edge edge = (Edge) arcs.get(i);
			lines.addAll( getLines( edge ) );
		}
		
		for (int i = 0; i < lines.size(); i++) {
			Line line = (Line) lines.get(i);
			
			Point source = line.source;
			Point target = line.target;
			
			// A segment with a null end point adds no length but its edge still counts in the
			// divisor.
			if( (source != null) && (target != null)  ){
				// Get the distance from the lines source and target.
				double distance = source.distance( target );
				result += distance;
			}
			

		}
		
		return new MetricResult( result/numberArcs, this );
	}
	
	
	
	/**
	 * Constructs a vector of Line-Objects, that this edge contains.
	 * An edge can consist of more than one straigth lines, so an edge is made
	 * up of a number of straight lines. 
	 * By using the GraphPoints of an Edge, the straight lines
	 * of it can be calculated.
	 * @param an Edge-Object
	 * @return a Vector of Line-Objects, that this edge is made up of
	 */
	private Vector getLines(Edge edge){
		Vector lines = new Vector();
		Vector points = edge.getGraphPoints();
		
		// Consecutive graph points form the segments, so n points give n-1 lines; an edge with
		// fewer than two points contributes none.
		for (int i = 0; i < points.size()-1; i++) {
			Point source = (Point) points.get(i);
			Point target = (Point) points.get(i+1);
			
			Line line = new Line(source, target, edge);
			lines.add(line);
		}
		
		return lines;
	}

	
	/**
	 * An object of this class represents a straight line of an edge.
	 * The Line-Objects are used for length-calculations.
	 */
	private class Line{
		Point source = null;
		Point target = null;
		Edge edge = null;

		/**
		 * The owning edge is stored but not read in the length calculation.
		 */
		Line(Point source, Point target, Edge edge){
			this.source = source;
			this.target = target;
			this.edge = edge;
		}
	}


}
