package de.ixnezo.ebus.epc.metrics.layout;

import de.ixnezo.ebus.epc.metrics.AbstMetric;
import de.ixnezo.ebus.epc.metrics.MetricException;
import de.ixnezo.ebus.epc.metrics.MetricResult;
import de.ixnezo.ebus.epc.metrics.util.model.EPCModel;
import de.ixnezo.ebus.epc.metrics.util.model.Edge;

import java.awt.Point;
import java.util.Vector;

/**
 * Calculates the number of edge-intersections in a epc-model.
 *
 * An edge can be constructed with more than one straight line. This metric
 * uses all straight lines of an edge for calculating the intersections. This
 * means, that two edges can have more than one intersection, if at least one
 * of the edge has more than one straight line. Even an edge can have an
 * intersection with itself, if two lines of it intersect. The total complexity
 * is calculated by the number of all intersections of all straight lines of
 * all edges in the modelgraph:
 * <br><br>
 * 
 * C = #intersections_of_edgelines
 * <br><br>
 * EPC-Elements used for calculating the metric are: ARCS
 *
 */
public class EdgesIntersections extends AbstMetric {

	/** Name of the metric. */
	private static final String NAME = "EdgeIntersections";

	/** Description of the metric. */
	private static final String DESCRIPTION = "Calculates the number of edge-intersections in a modelgraph.\n\nAn edge can be constructed with more than one straight line. This metric uses all straight lines of an edge for calculating the intersections. This even means, that two edge can have more than one intersection, if at least one of the edge has more than one straight line. Even an edge can have an intersection with itself, if two lines of it intersect. The total complexity is calculated by the number of all intersections of all straight lines of all edges in the modelgraph:\n\n C = #intersections_of_edgelines";


	/**
	 * Constructor.
	 */
	public EdgesIntersections() {
		super();
		setMetricName( EdgesIntersections.NAME );
		setMetricDescription( EdgesIntersections.DESCRIPTION );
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
		int result = 0;
		
		Vector arcs = epc.getEdges();
		Vector lines = new Vector();
		
		// get the lines of thes edges
		for (int i = 0; i < arcs.size(); i++) {
			Edge edge = (Edge) arcs.get(i);
			lines.addAll( getLines( edge ) );
		}
		
		// Each unordered pair of segments is tested once (j starts at i+1), so a crossing is never
		// counted twice and a segment is never tested against itself.
		for (int i = 0; i < lines.size(); i++) {
			Line line1 = (Line) lines.get(i);
			
			// Segments of the same edge are compared too, so an edge crossing itself adds to the
			// count.
			for (int j = i+1; j < lines.size(); j++) {
				Line line2 = (Line) lines.get(j);
				
				if( checkLineIntersection(line1, line2) ){
					result++;
				}
			}
		}
		
		return new MetricResult( result, this );
	}
	
	
	/**
	 * Checks if two Line-Objects (edge-lines) have an intersection.
	 * @param two Line-Objects
	 * @return true if the lines intersect
	 */
	private boolean checkLineIntersection(Line line1, Line line2){
		
		Point sourceP1 = line1.source;
		Point targetP2 = line1.target;
		Point sourceP3 = line2.source;
		Point targetP4 = line2.target;
		
		// A segment with a missing end point can never intersect.
		if( (sourceP1 == null) || (targetP2 == null) ||
				(sourceP3 == null) || (targetP4 == null) ){
			return false;
		}

	    double u1, u2;
	    double xP1 = sourceP1.getX();
	    double yP1 = sourceP1.getY();
	    double xP2 = targetP2.getX();
	    double yP2 = targetP2.getY();
	    double xP3 = sourceP3.getX();
	    double yP3 = sourceP3.getY();
	    double xP4 = targetP4.getX();
	    double yP4 = targetP4.getY();

	    // u1 and u2 are the parameters along line1 and line2 where their infinite lines meet. Both
	    // share one denominator, which is zero for parallel or collinear segments; double division
	    // then yields infinity or NaN, and the range test below fails, so such pairs never count.
	    u1 = ((xP4-xP3)*(yP1-yP3)-(yP4-yP3)*(xP1-xP3)) / ((yP4-yP3)*(xP2-xP1)-(xP4-xP3)*(yP2-yP1));
	    u2 = ((xP2-xP1)*(yP1-yP3)-(yP2-yP1)*(xP1-xP3)) / ((yP4-yP3)*(xP2-xP1)-(xP4-xP3)*(yP2-yP1));
	  
	    // The strict bounds exclude end points, so segments that only touch, such as adjacent
	    // segments of one edge sharing a bend point, or two edges meeting at a node, are not
	    // counted.
	    if (u1 > 0 && u1 < 1 && u2 > 0 && u2 < 1){
	    		return true;
	    }else{
	    		return false;
	    }
	}

	
	
	/**
	 * Constructs a vector of Line-Objects, that this edge contains.
	 * An edge can consist of more than one straigth lines, so an edge is made
	 * up of a number of straight lines. 
	 * By using the GraphPoints of an Edge, the straight lines of it can be calculated.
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
	 * The Line-Objects are used for intersection-calculations.
	 */
	private class Line{
		Point source = null;
		Point target = null;
		Edge edge = null;

		Line(Point source, Point target, Edge edge){
			this.source = source;
			this.target = target;
			this.edge = edge;
		}
	}


}
