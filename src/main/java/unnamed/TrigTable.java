/*
 * Gives cosine and sine values scaled by 1000 from a fixed table with one row per 5 degrees.
 * create() builds an instance with its own table, and getX and getY map any angle in degrees to a
 * row through normalizeDegrees and return the cos or sin column.
 */
package unnamed;

import multime.MultiME;

public final class TrigTable {
    static {
        MultiME.classLoaded("dd");
    } 
    
    private TrigTable(int[][] table) {
        this.table = table;
    }

    /**
     * Rows are indexed by degrees / 5 for angles 0 to 355, 72 rows in all; column 0 is cos, column
     * 1 is sin.
     */
    private int[][] table;

    /**
     * Each call allocates a fresh table.
     */
    public static final TrigTable create() {
        // {cos, sin} scaled by 1000 (precision: 3 places), one row per 5 degrees
        int[][] table = {
            {1000, 0}, // 0
            {996, 87}, // 5
            {985, 174}, // 10
            {966, 259}, // 15
            {940, 342}, // 20
            {906, 423}, // 25
            {866, 500}, // 30
            {819, 574}, // 35
            {766, 643}, // 40
            {707, 707}, // 45
            {643, 766}, // 50
            {574, 819}, // 55
            {500, 866}, // 60
            {423, 906}, // 65
            {342, 940}, // 70
            {259, 966}, // 75
            {174, 985}, // 80
            {87, 996}, // 85

            {0, 1000}, // 90
            {-87, 996}, // 95
            {-174, 985}, // 100
            {-259, 966}, // 105
            {-342, 940}, // 110
            {-423, 906}, // 115
            {-500, 866}, // 120
            {-574, 819}, // 125
            {-643, 766}, // 130
            {-707, 707}, // 135
            {-766, 643}, // 140
            {-819, 574}, // 145
            {-866, 500}, // 150
            {-906, 423}, // 155
            {-940, 342}, // 160
            {-966, 259}, // 165
            {-985, 174}, // 170
            {-996, 87}, // 175

            {-1000, 0}, // 180
            {-996, -87}, // 185
            {-985, -174}, // 190
            {-966, -259}, // 195
            {-940, -342}, // 200
            {-906, -423}, // 205
            {-866, -500}, // 210
            {-819, -574}, // 215
            {-766, -643}, // 220
            {-707, -707}, // 225
            {-643, -766}, // 230
            {-574, -819}, // 235
            {-500, -866}, // 240
            {-423, -906}, // 245
            {-342, -940}, // 250
            {-259, -966}, // 255
            {-174, -985}, // 260
            {-87, -996}, // 265

            {0, -1000}, // 270
            {87, -996}, // 275
            {174, -985}, // 280
            {259, -966}, // 285
            {342, -940}, // 290
            {423, -906}, // 295
            {500, -866}, // 300
            {574, -819}, // 305
            {643, -766}, // 310
            {707, -707}, // 315
            {766, -643}, // 320
            {819, -574}, // 325
            {866, -500}, // 330
            {906, -423}, // 335
            {940, -342}, // 340
            {966, -259}, // 345
            {985, -174}, // 350
            {996, -87}, // 355
        };
        return new TrigTable(table);
    }

    /**
     * Wraps the angle into 0..359 by whole turns, then divides by 5 to get a row number, so angles
     * between rows round down: 47 gives row 9, the 45-degree row, and -10 becomes 350, row 70.
     */
    private static int normalizeDegrees(int degrees) {
        while (degrees >= 360) {
            degrees -= 360;
        }
        while (degrees < 0) {
            degrees += 360;
        }
        return degrees / 5;
    }

    public final int getY(int degrees) {
        degrees = normalizeDegrees(degrees);
        // For example getY(-10) returns -174 and getX(-10) returns 985.
        return table[(degrees)][1];
    }

    public final int getX(int degrees) {
        degrees = normalizeDegrees(degrees);
        return table[(degrees)][0];
    }

    /**
     * Repeats the static initializer's call; the class has no static fields to reset.
     */
    public static void staticClinitSuperClone() {
        MultiME.classLoaded("dd");
    }

    public static void staticSuperCleaningRoutine() {
    }
}
