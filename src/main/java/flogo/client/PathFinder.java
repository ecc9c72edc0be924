package flogo.client;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Graph over 10*10 cell indices 0..99. union adds an undirected edge, and findPath searches it.
 */
public final class PathFinder extends DisjointSet{
	private Vector[] adjacency = new Vector[10*10];
	private int[] pathParents;
	public PathFinder(int nodeCount){
		super(10*10);
		for (int i = 0; i < 10*10; i++) {
			adjacency[i] = new Vector();
		}
		pathParents = new int[10*10];
	}
	public final int find(int x) {
		return 0;//dummy
	}
	public final void link(int link1, int link2){
		throw new RuntimeException("nicht benutzen");
	}
	/**
	 * Edges are stored both ways. Repeated unions add duplicate entries.
	 */
	public final void union(int i, int j){
		adjacency[i].addElement(new Integer(j));
		adjacency[j].addElement(new Integer(i));
	}
	// breadth-first search from i to j, returns the path from j back to i
	public final int[] findPath(int i, int j){
		Hashtable visited = new Hashtable(10*10);
		Vector toVisit_Prev = new Vector(), toVisit = new Vector();
		toVisit_Prev.addElement(new Integer(i));
        // j counts as found only once it is taken from the frontier and marked visited.
        while (!visited.containsKey(new Integer(j)) && !toVisit_Prev.isEmpty()){
            Enumeration levelNodes = toVisit_Prev.elements();
            while (levelNodes.hasMoreElements()){
                Integer value = (Integer) levelNodes.nextElement();
                visited.put(value,value);
                Enumeration neighbors = adjacency[value.intValue()].elements();
                while (neighbors.hasMoreElements()){
                    Integer neighbor = (Integer) neighbors.nextElement();
                    // Nodes of the current level are skipped, so a parent is always one level up.
                    if (!visited.containsKey(neighbor) && !toVisit_Prev.contains(neighbor)){
                            toVisit.addElement(neighbor);
                        // A later node in the same level may overwrite the parent. It is at the
                        // same distance, so the path stays shortest.
                        pathParents[neighbor.intValue()] = value.intValue();
                    }
                }
            }
            toVisit_Prev = toVisit;
            toVisit = new Vector();
        }
        Vector path = new Vector();
        int node = j;
        // Callers must pass a j reachable from i, because this walk follows pathParents until it
        // meets i.
        while (!(node == i)){
            path.addElement(new Integer(node));
            node = pathParents[node];
        }
        path.addElement(new Integer(i));
        // Order is j first, i last. With edges 3-4 and 4-5, findPath(3,5) returns {5,4,3}.
        int[] result = new int[path.size()];
        Enumeration pathNodes = path.elements();
        int index = 0;
        while (pathNodes.hasMoreElements()){
            result[index++] = ((Integer) pathNodes.nextElement()).intValue();
        }
        return result;
	}
	public final boolean connected(int i, int j){
		return false;//dummy
	}
	
}
