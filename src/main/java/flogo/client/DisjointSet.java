/*
 * Union-find over 0..maxValue, with path compression in find and union by rank in link. A parents
 * entry below rootValue is a parent index; an entry at or above it marks a root, its excess being
 * the rank.
 */
package flogo.client;

public class DisjointSet
{
    private int[] parents;
    private int rootValue;

    public int find(int i)
    {
        //Find root value
        int rootIndex = i;
        while(parents[rootIndex]<rootValue)
            rootIndex=parents[rootIndex];

        //Flatten
        while(i!=rootIndex)
        {
            int j = i;
            i=parents[i];
            parents[j] = rootIndex;
        }
        return rootIndex;
    }

    public DisjointSet(DisjointSet original)
    {
        rootValue=original.rootValue;
        parents=new int[original.parents.length];
        for(int i=0;i<original.parents.length;i++)
            parents[i]=original.parents[i];
    }

    public DisjointSet(int maxValue)
    {
        // DisjointSet(4) makes 5 slots, each starting at rootValue 5, so every element is its own
        // root.
        maxValue=maxValue+1;
        parents=new int[maxValue];
        for(int i=0;i<maxValue;i++)
            parents[i]=maxValue;

        rootValue=maxValue;
    }

    public void union(int p, int q)
    {
        int cp = find(p);
        int cq = find(q);
        if (cp != cq) link(cp, cq);
    }

    public boolean connected(int p, int q)
    { return find(p) == find(q); }

    public void link(int p, int q)
    {
        // For roots, the lower stored value means the lower rank.
        if     (parents[p] < parents[q]) parents[p] = q; // smaller-to-larger
        else if(parents[p] > parents[q]) parents[q] = p; // smaller-to-larger
        else                           { parents[q] = p; parents[p]++; }
    }
}
