// Stand-in for cloth-basic-math's Point (REI dependency, not served here): only what this project calls.
package me.shedaniel.math;

public class Point {
    public int x;
    public int y;

    public Point(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
