/*
 * Finds and draws a road route between a selected map object and a second object, using the node
 * and edge graph held in GameData. selectPoint fixes one end, snapping points and buildings onto
 * the closest edge. findRoute then runs searchRoute, a cost-sorted search that grows outward from
 * that end until it pops a node marked as a target for the other object. The result stays in
 * static state (path, pathLength, totalCost, names and connector coordinates) that paintRoute and
 * describeRoute read afterwards. selectPoint must run before findRoute, and
 * staticSuperCleaningRoutine resets everything to no selection.
 */
package com.synevio.mobimap;

import javax.microedition.lcdui.Graphics;

import multime.MultiME;

public class RouteFinder {
    static final int MODE_NONE = 0;
    static final int MODE_VIA = 1;
    static final int MODE_START = 2;
    static final int MODE_END = 3;
    private static int selectedNode; // 0 is inactive
    static short path[]; // Path as sequence of node numbers
    /**
     * Number of valid entries in path; path[0] is the reached target and path[pathLength - 1] is
     * the node the search started from.
     */
    static int pathLength;
    /**
     * startName names the object given to selectPoint, and endName names the object given to
     * findRoute.
     */
    private static String startName, endName;
    /**
     * Sum of the node-to-node distances plus both end connectors, scaled by GameData.nodeHeader;
     * it is set only when a route is found.
     */
    private static int totalCost;
    /**
     * destX/destY hold the selected position (node coordinates or the snapped road position), and
     * startX/startY hold the snapped position of the other end or -1. A value of 0 or below in
     * destX or startX leaves that connector out of both cost and drawing.
     */
    private static int destX, destY, startX, startY;
    // Road edge the selected point was snapped to, null if a node was selected
    private static int snapResult[]; 

    static {
        MultiME.classLoaded("com.synevio.mobimap.c");
    }

    /**
     * Marks user-selected point.
     *
     * @param id reference to map object
     *
     * @return 0 if everything is ok, 2 if specified object id is unknown
     */
    static int selectPoint(int id) {
        int result = 0;
        // Cleared first so that a node selection leaves snapResult null, which searchRoute reads
        // as starting from selectedNode alone.
        snapResult = null;
        // The top byte is the object type. For points and buildings, bits 16-23 and bits 0-15 hold
        // two indices, so 0x04030005 is point (3, 5).
        switch (id >>> 24) {
            case 1: // Node
                selectedNode = id & 0xffffff;
                startName = MapUtils.nodeName(selectedNode);
                destX = GameData.nodeX[selectedNode];
                destY = GameData.nodeY[selectedNode];
                break;

            case 4: // Point
                int x = (id & 0xffffff) >> 16;
                int y = id & 0xffff;
                // Points are not graph nodes, so the location is snapped onto the closest edge;
                // the search later seeds from that edge's end nodes and measures connectors from
                // the projected position.
                snapResult = snapToRoad(GameData.objectX[x][y], GameData.objectY[x][y]);
                selectedNode = snapResult[0];
                destX = snapResult[3];
                destY = snapResult[4];
                startName = MapUtils.pointName(x, y);
                break;

            case 16: // Building
                x = (id & 0xffffff) >> 16;
                y = id & 0xffff;
                snapResult = snapToRoad(GameData.layerX[x][y], GameData.layerY[x][y]);
                selectedNode = snapResult[0];
                destX = snapResult[3];
                destY = snapResult[4];
                startName = MapUtils.buildingName(x, y);
                break;

            default:
                result = 2;
        }
        return result;
    }

    static boolean hasSelection() {
        return selectedNode != 0;
    }

    static void clearRoute() {
        path = null;
    }

    static int findRoute(int startingType, boolean checkVehicle, boolean giveRussianRulesPriority) {
        int result = 0;
        // Returns 1 with no selection, no start object or no route to it, 3 if the search arrays
        // cannot be allocated, and 0 otherwise.
        if (selectedNode <= 0 || startingType <= 0) {
            result = 1;
        } else {
            try {
                searchRoute(startingType, checkVehicle, giveRussianRulesPriority);
                if (path == null) {
                    result = 1;
                }
            } catch (OutOfMemoryError e) {
                result = 3;
            }
        }
        // Requested after every outcome, so the large arrays of the finished search, no longer
        // referenced, can be reclaimed.
        System.gc();
        return result;
    }

    /**
     * Searches from the selected end toward any node marked as a target for startingType, and
     * leaves path set or null. An edge weighs twice its length, or its plain length on flagged
     * edges when giveRussianRulesPriority is set; checkVehicle enforces the direction bits of each
     * edge.
     */
    static void searchRoute(int startingType, boolean checkVehicle, boolean giveRussianRulesPriority) {
        short prev[] = new short[GameData.nodeCount]; // Previous node on the shortest path
        short queueSlot[] = new short[GameData.nodeCount]; // Index of the node in the queue or -1 if not queued
        byte nodeMark[] = new byte[GameData.nodeCount]; // 1 is a target node, -1 is a visited node
        // queueSlot must start at -1 (not queued), because 0 is a valid queue slot.
        for (int i = 0; i < GameData.nodeCount; ++i) {
            nodeMark[i] = 0;
            queueSlot[i] = -1;
        }
        int idx = startingType >>> 24;

        int x, y, id = (startingType & 0xffffff), subId, tmp[] = null;
        // Stays -1 for node and part targets, which have no connector.
        startX = startY = -1;
        switch (idx) {
            case 1: // Node
                nodeMark[id] = 1;
                endName = MapUtils.nodeName(id);
                break;

            case 2: // Part, all of its nodes are targets
                // Only the first street whose name id matches marks targets, taking the low 14
                // bits of each streetPaths entry as a node index. If no street matches, no target
                // is marked and the queue runs dry.
                for (int j = 0; j < GameData.streetCount; ++j) {
                    if (GameData.streetNameIds[j] == id) {
                        x = GameData.streetPathStarts[j];
                        y = GameData.streetPathStarts[j + 1];
                        for (long p; x < y; ++x) {
                            p = GameData.streetPaths[x];
                            nodeMark[(short) (p & 0x3fff)] = 1;
                        }
                        endName = MapUtils.partName(id);
                        break;
                    }
                }
                break;

            case 4: // Point
                x = (id & 0xffffff) >> 16;
                y = id & 0xffff;
                tmp = snapToRoad(GameData.objectX[x][y], GameData.objectY[x][y]);
                endName = MapUtils.pointName(x, y);
                break;

            case 16: // Building
                x = (id & 0xffffff) >> 16;
                y = id & 0xffff;
                tmp = snapToRoad(GameData.layerX[x][y], GameData.layerY[x][y]);
                endName = MapUtils.buildingName(x, y);
                break;
        }

        if (tmp != null) {
            subId = tmp[2];
            startX = tmp[3];
            startY = tmp[4];
            // With checkVehicle, a snapped edge of type 1 admits only its start node tmp[0] as a
            // target and type 2 admits only its end node tmp[1].
            if (checkVehicle && (subId == 1 || subId == 2)) {
                if ((subId & 1) > 0) {
                    nodeMark[tmp[0]] = 1;
                } else {
                    nodeMark[tmp[1]] = 1;
                }
            } else {
                nodeMark[tmp[0]] = 1;
                nodeMark[tmp[1]] = 1;
            }

            // Type 3 under checkVehicle drops the connector from the projected position, so it is
            // neither counted nor drawn.
            if (checkVehicle && subId == 3) {
                startX = -1;
            }
        }
        int queueCost[] = new int[GameData.nodeCount]; // Cost to reach the queued node
        short queue[] = new short[GameData.nodeCount]; // Nodes to visit, sorted by cost
        short via[] = new short[GameData.nodeCount]; // Node from which the queued node is reached
        short z;
        int pos = 0, rear = 1;
        // A node selection is seeded alone at cost 0; a snapped selection seeds the edge ends,
        // each costing its straight distance to the projected point.
        if (snapResult == null) {
            queue[0] = (short) selectedNode;
            queueCost[0] = 0;
            via[0] = 0;
            queueSlot[selectedNode] = 0;
        } else {
            subId = snapResult[2];
            // Under checkVehicle, type 1 seeds only the end node snapResult[1] and type 2 only the
            // start node snapResult[0].
            if (checkVehicle && (subId == 1 || subId == 2)) {
                if ((subId & 1) > 0) {
                    seedNode(queueSlot, queueCost, queue, via, snapResult[1], 0);
                } else {
                    seedNode(queueSlot, queueCost, queue, via, snapResult[0], 0);
                }
            } else {
                seedNode(queueSlot, queueCost, queue, via, snapResult[0], 0);
                seedNode(queueSlot, queueCost, queue, via, snapResult[1], 1);
                // The queue stays sorted by cost: the cheaper seed goes first.
                if (queueCost[1] < queueCost[0]) {
                    seedNode(queueSlot, queueCost, queue, via, snapResult[1], 0);
                    seedNode(queueSlot, queueCost, queue, via, snapResult[0], 1);
                }
                rear++;
            }
        }

        // If the queue empties without reaching a target, id stays 0 and no route is left.
        id = 0; // Node to end with
        // queue[pos..rear) holds reached but unvisited nodes in ascending cost, so queue[pos] is
        // always the cheapest, as in Dijkstra's algorithm.
        while (rear > pos) {
            y = queue[pos];
            int dy = queueCost[pos];
            x = via[pos++];

            // prev is written at pop time, when the entry's cost is final, so it records the
            // predecessor on the cheapest path. Seeds record 0, which ends the walk back below.
            prev[y] = (short) x;
            // Targets are detected when popped rather than when reached, so the first one popped
            // is the cheapest target under this weighting.
            if (nodeMark[y] > 0) {
                id = y;
                break;
            }

            nodeMark[y] = -1; // Visited
            for (int j = GameData.edgeStarts[y];
                    j < GameData.edgeStarts[y + 1]; ++j) {
                // The low 15 bits of edgeTargets give the neighbour, and a negative entry marks a
                // flagged edge. Visited nodes (mark -1) are skipped, while unmarked and target
                // nodes are relaxed.
                if (nodeMark[z = ((short) (GameData.edgeTargets[j] & 0x7fff))] >= 0) {
                    // Not visited
                    subId = (GameData.edgeStreets[j] >> 13) & 3;
                    // With checkVehicle, an edge whose bit value 2 is set cannot be taken forward.
                    if (!checkVehicle || (subId & 2) <= 0) {
                        rear = relaxNode(queue, via, queueCost, pos, rear, (short) y, dy, z, queueSlot, giveRussianRulesPriority && GameData.edgeTargets[j] < 0);
                    }
                }
            }

            // Reverse edges let the search walk an edge z->y backward from y. With checkVehicle,
            // this is allowed only when that edge's bit value 1 is clear, and it is skipped if no
            // matching edge is found because subId stays 1.
            for (int j = GameData.reverseEdgeStarts[y]; j < GameData.reverseEdgeStarts[y + 1]; ++j) {
                if (nodeMark[z = ((short) (GameData.reverseEdges[j] & 0x7fff))] >= 0) {
                    boolean en = false;
                    if (checkVehicle) {
                        // Look up the flags of the edge leading back to y
                        subId = 1;
                        for (int x1 = GameData.edgeStarts[z]; x1 < GameData.edgeStarts[z + 1]; ++x1) {
                            if ((GameData.edgeTargets[x1] & 0x7fff) == y) {
                                subId = (GameData.edgeStreets[x1] >> 13) & 3;
                                en = GameData.edgeTargets[x1] < 0;
                                break;
                            }
                        }
                        if ((subId & 1) != 0) {
                            continue; // Closed in this direction
                        }

                    }
                    rear = relaxNode(queue, via, queueCost, pos, rear, (short) y, dy, z, queueSlot, giveRussianRulesPriority && en);
                }
            }
        }

        if (id == 0) {
            path = null;
            return;
        }
        // The walk follows prev from the target back to a seed whose prev is 0, so the target
        // comes first and the selected node last; nodeCount entries always suffice.
        path = new short[GameData.nodeCount];
        pathLength = 0;
        totalCost = 0;
        short q = (short) id;
        do {
            path[pathLength] = q;
            q = prev[q];
            // Only plain distances count here, without the doubling used for ordering the search.
            if (q > 0) {
                totalCost += distanceBetween(q, path[pathLength]);
            }
            pathLength++;
        } while (q != 0);

        // Connector from the selected node to the selected position; for a node selection both are
        // the same point.
        if (destX > 0) {
            totalCost += MapUtils.distance(destX - GameData.nodeX[path[pathLength - 1]],
                    destY - GameData.nodeY[path[pathLength - 1]]);
        }
        if (startX > 0) {
            totalCost += MapUtils.distance(startX - GameData.nodeX[path[0]], startY - GameData.nodeY[path[0]]);
        }
        totalCost *= GameData.nodeHeader;
    }

    /**
     * Writes a seed into slot rear (0 or 1), costing the distance from the node to the selected
     * position, and records the slot in queueSlot. Calling it again for the same slot overwrites
     * that slot, which is how the two seeds are swapped.
     */
    private static void seedNode(short queueSlot[], int queueCost[], short queue[], short via[], int destNode, int rear) {
        queue[rear] = (short) destNode;
        queueCost[rear] = MapUtils.distance(GameData.nodeX[destNode] - destX, GameData.nodeY[destNode] - destY);
        via[rear] = 0; // Previous node
        queueSlot[destNode] = (short) rear;
    }

    /**
     * Inserts unvisited node to 'queue' where it is sorted by distance
     *
     * @param y         node from which we are moving
     * @param destNode  connected node to enqueue
     * @param dy        distance from start to node y
     */
    private static int relaxNode(short queue[], short via[], int queueCost[], int pos, int rear, short y, int dy, short destNode,
            short queueSlot[], boolean giveRussianRulesPriority) {
        int p;
        // An edge of length 50 reached with dy 120 costs 220, or 170 on a flagged edge when
        // priority is on.
        p = distanceBetween(y, destNode);
        if (!giveRussianRulesPriority) {
            p *= 2;
        }
        p += dy;

        // queueSlot gives the node's current index, so a cheaper path moves the existing entry
        // instead of adding a second one.
        int queued = queueSlot[destNode];
        if (queued < 0 || queueCost[queued] > p) {
            // Not queued yet or reached cheaper than before
            int i, ix0 = rear, ix1 = pos;
            // Picks a slot that keeps queueCost[pos..rear) ascending, with equal costs placed after
            // existing ones. Both ends are checked before the binary search.
            if (p < queueCost[ix1]) {
                i = ix1;
            } else if (p > queueCost[ix0 - 1]) {
                i = ix0;
            } else {
                // Keeps queueCost[ix1] <= p < queueCost[ix0], with slot rear counting as beyond
                // every cost. With costs [10, 20, 30], pos 0, rear 3 and p 25, i=1 moves ix1 to 1
                // and i=2 moves ix0 to 2, giving slot 2.
                do {
                    i = (ix0 + ix1) >> 1;
                    if (p < queueCost[i]) {
                        ix0 = i;
                    } else {
                        ix1 = i;
                    }
                } while (ix0 - ix1 > 1);
                i = ix0;
            }

            // Entries from i up to the old slot (or up to rear for a new node) shift up one place,
            // and their queueSlot values follow. For a queued node i never exceeds its old slot
            // because p is below its old cost, so the old entry is overwritten rather than
            // duplicated.
            for (ix1 = queued == -1 ? rear : queued; ix1 > i; --ix1) {
                queue[ix1] = queue[ix1 - 1];
                queueCost[ix1] = queueCost[ix1 - 1];
                via[ix1] = via[ix1 - 1];
                queueSlot[queue[ix1]]++;
            }
            queue[i] = destNode;
            queueCost[i] = p;
            via[i] = y;
            queueSlot[destNode] = (short) i;
            if (queued == -1) {
                ++rear;
            }
        }
        return rear;
    }

    /**
     * Distance between two nodes.
     */
    static int distanceBetween(int a, int b) {
        return MapUtils.distance(GameData.nodeX[b] - GameData.nodeX[a], GameData.nodeY[b] - GameData.nodeY[a]);
    }

    /**
     * Scans every node, including 0. The exact distance is computed only when the estimate is
     * below 500; otherwise the estimate itself is compared. Returns 0 when nothing beats 65535.
     */
    private static int nearestNode(int x, int y) {
        int result = 0, cost, bestCost = (1 << 16) - 1;
        for (int i = 0; i < GameData.nodeCount; ++i) {
            cost = MapUtils.approxDistance(x - GameData.nodeX[i], y - GameData.nodeY[i]);
            if (cost < 500) {
                cost = MapUtils.distance(x - GameData.nodeX[i], y - GameData.nodeY[i]);
            }
            if (cost < bestCost) {
                bestCost = cost;
                result = i;
            }
        }
        return result;
    }

    /**
     * Finds the road edge closest to the given location.
     *
     * @param x location x
     * @param y location y
     *
     * @return [0] - edge start node, [1] - edge end node, [2] - edge type,
     * [3] - projected x, [4] - projected y
     */
    private static int[] snapToRoad(int x, int y) {
        long cost, bestCost = (1 << 24) - 1, d1, d2;
        int x0, y0, res[] = new int[5];
        // Coordinates are scaled by 256 so the projection keeps fractional precision until the
        // final >> 8.
        x <<= 8;
        y <<= 8;
        for (int i = 1, k; i < GameData.nodeCount; ++i) {
            x0 = GameData.nodeX[i] << 8;
            y0 = GameData.nodeY[i] << 8;
            d1 = MapUtils.approxDistance(x0 - x, y0 - y);
            if (d1 <= 100000) {
                // Only edges leaving a nearby node are examined, each from its start end.
                for (int j = GameData.edgeStarts[i]; j < GameData.edgeStarts[i + 1]; ++j) {
                    k = GameData.edgeTargets[j] & 0x7fff;
                    int x1 = GameData.nodeX[k] << 8;
                    int y1 = GameData.nodeY[k] << 8;
                    long d0 = hypot(x0 - x1, y0 - y1);
                    if (d0 == 0) {
                        continue;
                    }
                    d1 = hypot(x - x0, y - y0);
                    d2 = hypot(x - x1, y - y1);

                    // cost is (d1 + d2) / d0 in 1/256 steps: 256 when the location lies on the
                    // segment, larger as the detour grows. Distances 30 and 40 to the ends of a
                    // 50-long edge give 70 * 256 / 50 = 358.
                    cost = ((d1 + d2) << 8) / d0;
                    if (cost < bestCost) {
                        bestCost = cost;
                        res[0] = i;
                        res[1] = k;
                        res[2] = (GameData.edgeStreets[j] >> 13) & 3;
                        // The snapped position lies d1/d0 of the way from the start node. Edges no
                        // longer than 10 scaled units use x0 + 1, which after >> 8 is the start
                        // node's own coordinate.
                        res[3] = (((d0 > 10) ? ((int) (x0 + (x1 - x0) * d1 / d0)) : (x0 + 1)) >> 8);
                        res[4] = (((d0 > 10) ? ((int) (y0 + (y1 - y0) * d1 / d0)) : (y0 + 1)) >> 8);
                    }
                }

            }
        }

        // When no edge was found, both ends become the nearest node and type and position stay 0,
        // so no connector is counted or drawn.
        if (res[0] == 0) {
            res[0] = res[1] = nearestNode(x >> 8, y >> 8);
        }

        return res;
    }

    /**
     * Integer square root of dx * dx + dy * dy by Newton's method.
     */
    static long hypot(long dx, long dy) {
        dx = dx * dx + dy * dy;
        dy = dx;

        long res = dx;
        // Inputs 0 and 1 are returned as they are. Otherwise the guess is halved with rounding up
        // until it stops shrinking: for 3 and 4, n is 25, the guesses are 13, 7, 5, then 5 again,
        // and 5 is returned.
        if (dx > 1) {
            long thresHold;
            while (true) {
                thresHold = (dx / dy + dy);
                dy = (thresHold >> 1) + (thresHold & 1);

                if (res > dy) {
                    res = dy;
                } else {
                    break;
                }
            }

        }
        return res;
    }

    static void paintRoute(Graphics g) {
        // Route segments, both connectors and the cross share this blue colour.
        g.setColor(0xff);
        if (path != null) {
            for (int i = 1; i < pathLength; ++i) {
                short src = path[i - 1], dst = path[i];
                short x0 = GameData.nodeX[src], y0 = GameData.nodeY[src];
                short x1 = GameData.nodeX[dst], y1 = GameData.nodeY[dst];
                g.drawLine(toScreenX(x0), toScreenY(y0), toScreenX(x1), toScreenY(y1));
            }
            if (startX > 0) {
                g.drawLine(toScreenX(GameData.nodeX[path[0]]), toScreenY(GameData.nodeY[path[0]]),
                        toScreenX(startX), toScreenY(startY));
            }
            if (destX > 0) {
                g.drawLine(toScreenX(GameData.nodeX[path[pathLength - 1]]), toScreenY(GameData.nodeY[path[pathLength - 1]]),
                        toScreenX(destX), toScreenY(destY));
            }
        }

        // The cross is drawn whenever a selection exists, even when no route was found.
        if (selectedNode != 0) {
            int x0 = toScreenX(destX), y0 = toScreenY(destY);
            // A 9x2 and a 2x9 rectangle centred on the selected position form the cross.
            g.fillRect(x0 - 4, y0 - 1, 9, 2);
            g.fillRect(x0 - 1, y0 - 4, 2, 9);
        }
    }

    /**
     * Converts a map x coordinate to a screen x coordinate.
     */
    static int toScreenX(int x) {
        return (x - GameData.viewX) / GameData.viewScale;
    }

    /**
     * Converts a map y coordinate to a screen y coordinate.
     */
    static int toScreenY(int y) {
        // Screen y grows downward, so the scaled map offset is subtracted from screenBottom; the
        // division truncates toward zero.
        return GameData.screenBottom - (y - GameData.viewY) / GameData.viewScale;
    }

    static String describeRoute() {
        // The cost is rounded down to a multiple of ten, so 1237 shows as 1230; a null path shows
        // locale string 89 alone.
        return path == null ? msrt.localeStrings[89]
                : msrt.localeStrings[90] + " \"" + startName + "\" - \"" + endName + "\". "
                + msrt.localeStrings[91] + (totalCost / 10 * 10);
    }

    public static void staticClinitSuperClone() {
        MultiME.classLoaded("com.synevio.mobimap.c");
    }

    /**
     * Restores every static field to its starting value, so hasSelection returns false and
     * describeRoute reports no route.
     */
    public static void staticSuperCleaningRoutine() {
        path = null;
        pathLength = 0;
        selectedNode = 0;
        startName = null;
        endName = null;
        totalCost = 0;
        snapResult = null;
        destX = 0;
        destY = 0;
        startX = 0;
        startY = 0;
    }
}
