/*
 * Finds a shortest path with Dijkstra's algorithm, where embedding[i] lists the edges leaving node
 * i with their lengths. A priority queue ordered by tentative cost may hold several entries for
 * one node, and outdated entries are skipped by comparing them with the node's current cost. When
 * the target leaves the queue, the predecessor chain is walked back and reversed into path.
 */
package com.torreza.pc_indoormapoverlaylib;

import java.util.Collections;
import java.util.List;
import java.util.PriorityQueue;

import junit.framework.Assert;

public class MyDijkstra {
  static private final int s_invalid = -1;

  static final boolean Calc(Info[][] embedding, int s, int t, List<Integer> path) {
    int n = embedding.length;
    Node [] nodes = new Node[n];
    boolean [] flagFixedCost = new boolean[n];
    // Only upper bounds are checked, so s and t must also be non-negative. path is appended to,
    // not cleared.
    Assert.assertTrue(s < n && t < n);
    PriorityQueue<Entry> queue = new PriorityQueue<>();
    for(int i = 0; i < s; ++i) {
      nodes[i] = new Node(i, Double.MAX_VALUE);
    }
    nodes[s] = new Node(s, 0);
    queue.add(new Entry(s, 0));
    for(int i = (s+1); i < n; ++i) {
      nodes[i] = new Node(i, Double.MAX_VALUE);
    }
    while(! queue.isEmpty()) {
      Entry e = queue.poll();
      int i2 = e.m_index;
      Node n2 = nodes[i2];
      if (n2.m_value != e.m_value) {
        // stale queue entry
        continue;
      }
      double v = n2.m_value;
      if(v == Double.MAX_VALUE) {
        return false;
      }
      int k = n2.m_index;
      Info[] arr = embedding[k];
      for(Info inf: arr) {
        int dest = inf.m_index;
        // Settled nodes are skipped, because with non-negative lengths their cost is final.
        if(flagFixedCost[dest]) { continue; }
        Node n4 = nodes[dest];
        double h1 = n4.m_value;
        double v2 = v + inf.m_dist;
        if (v2 < h1) {
          n4.m_value = v2;
          n4.m_prev = k;
          queue.add(new Entry(dest, v2));
        }
      }
      // The walk stops at s, whose m_prev stays -1. For s = 0 and t = 3 with predecessors 3→1→0,
      // path becomes [0, 1, 3]. When s equals t, path is [s].
      if(k == t) {
        for(;;){
          path.add(t);
          t = nodes[t].m_prev;
          if(t == s_invalid) break;
        }
        Collections.reverse(path);
        return true;
      }
      // Marked only after its edges are relaxed, so a later stale entry for k, or an edge back
      // into it, is ignored.
      flagFixedCost[k] = true;
    }
    // The queue emptied before t was settled, so t is unreachable from s.
    return false;
  }

  final static class Info {
    int m_index;
    double m_dist;

    Info(int i, double d) {
      m_index = i;
      m_dist = d;
    }
  }

  static private class Node {
    int m_index;
    double m_value;
    int m_prev;
    Node(int i, double v) {
      m_index = i;
      m_value = v;
      m_prev = s_invalid;
    }
  }

  /**
   * Ordered by cost alone, so the heap decides the order among entries of equal cost.
   */
  private static class Entry implements Comparable<Entry> {
    int m_index;
    double m_value;

    Entry(int i, double v) {
      m_index = i;
      m_value = v;
    }

    @Override
    public int compareTo(Entry that) {
      if(this.m_value < that.m_value) {
        return -1;
      } else if(this.m_value > that.m_value) {
        return 1;
      } else {
        return 0;
      }
    }
  };

}
