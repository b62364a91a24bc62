/*
 * Holds a rectangle as integer left, top, right and bottom edges, which the constructor takes in
 * that order.
 */
package megvii.facepass.types;

public class FacePassRect {
    public int left;
    public int top;
    public int right;
    public int bottom;

    public FacePassRect(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }
}
