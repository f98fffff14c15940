/*
 * Infers the sense of a circular drag from the quadrant of a width x height area holding the start
 * point and the swipe direction from start to end. Screen coordinates are assumed, with y growing
 * downward.
 */
package io.aida.plato.components.f;

public enum RotationDirection {
    clockwise,
    anticlockwise;

    /**
     * Examples: a start in TopLeft with a rightward swipe gives clockwise, and a start in
     * BottomRight with a leftward swipe also gives clockwise; BottomRight is the else branch.
     */
    public static RotationDirection rotationOf(float x1, float y1, float x2, float y2, int width, int height) {

        String quadrant = quadrantOf(x1,y1,width,height);

        SwipeDirection swipeDirection = SwipeDirection.directionOf(x1,y1,x2,y2);

        if (quadrant.equals("TopLeft") ) {

            if (swipeDirection.equals(SwipeDirection.down) || swipeDirection.equals(SwipeDirection.left)) {
                return RotationDirection.anticlockwise;

            } else {
                return RotationDirection.clockwise;
            }

        } else if (quadrant.equals("BottomLeft")) {

            if (swipeDirection.equals(SwipeDirection.down) || swipeDirection.equals(SwipeDirection.right)) {
                return RotationDirection.anticlockwise;

            } else {
                return RotationDirection.clockwise;
            }

        } else if (quadrant.equals("TopRight")) {

            if (swipeDirection.equals(SwipeDirection.down) || swipeDirection.equals(SwipeDirection.right)) {
                return RotationDirection.clockwise;

            } else {
                return RotationDirection.anticlockwise;
            }

        } else {

            if (swipeDirection.equals(SwipeDirection.down) || swipeDirection.equals(SwipeDirection.left)) {
                return RotationDirection.clockwise;

            } else {
                return RotationDirection.anticlockwise;
            }
        }
    }

    /**
     * width/2 and height/2 use integer division; a point on the vertical midline counts as right,
     * and one on the horizontal midline counts as top, so width 101 puts x = 50 on the right.
     */
    private static String quadrantOf(double x, double y, int width, int height) {

        if (x >= width/2) {

            if (y > height/2) {

                return "BottomRight";

            } else {

                return "TopRight";
            }

        } else {

            if (y > height/2) {

                return "BottomLeft";

            } else {

                return "TopLeft";
            }
        }
    }
}
