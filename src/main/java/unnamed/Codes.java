/*
 * Declares one constant jagged int table whose seventeen rows differ in length, two of them empty.
 */
package unnamed;

public interface Codes {

    public static final int[][] dataTable = {
        {3, -1},
        {-1},
        {5, 6},
        {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0},
        {57},
        {0},
        {7, 8, 10, 11, 13, 12, 9, 14, 15, 1},
        new int[0],
        new int[0],
        {42, 53, 52, 51, 2, 43, 51},
        {16, 17},
        {54, 55},
        {3},
        {59},
        {54},
        {60},
        {56}
    };

}
