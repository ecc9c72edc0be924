package flogo.client;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Graph over 10*10 cell indices 0..99. union adds an undirected edge, and findPath searches it.
 */
public final class PathFinder extends DisjointSet{
	private Vector[] adjacency = new Vector[10*10];
	private int[] parents2;
	public PathFinder(int ySize){
		super(10*10);
		for (int i = 0; i < 10*10; i++) {
			adjacency[i] = new Vector();
		}
		parents2 = new int[10*10];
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
            Enumeration enumeration3 = toVisit_Prev.elements();
            while (enumeration3.hasMoreElements()){
                Integer value = (Integer) enumeration3.nextElement();
                visited.put(value,value);
                Enumeration neighbors = adjacency[value.intValue()].elements();
                while (neighbors.hasMoreElements()){
                    Integer neighbor = (Integer) neighbors.nextElement();
                    // Nodes of the current level are skipped, so a parent is always one level up.
                    if (!visited.containsKey(neighbor) && !toVisit_Prev.contains(neighbor)){
                            toVisit.addElement(neighbor);
                        // A later node in the same level may overwrite the parent. It is at the
                        // same distance, so the path stays shortest.
                        parents2[neighbor.intValue()] = value.intValue();
                    }
                }
            }
            toVisit_Prev = toVisit;
            toVisit = new Vector();
        }
        Vector path = new Vector();
        int firstPart = j;
        // Callers must pass a j reachable from i, because this walk follows parents2 until it
        // meets i.
        while (!(firstPart == i)){
            path.addElement(new Integer(firstPart));
            firstPart = parents2[firstPart];
        }
        path.addElement(new Integer(i));
        // Order is j first, i last. With edges 3-4 and 4-5, findPath(3,5) returns {5,4,3}.
        int[] path2 = new int[path.size()];
        Enumeration enumeration2 = path.elements();
        int indexPath2 = 0;
        while (enumeration2.hasMoreElements()){
            path2[indexPath2++] = (int)(((Integer) enumeration2.nextElement())).intValue();
        }
        return path2;
	}
	public final boolean connected(int i, int j){
		return false;//dummy
	}
	
}
