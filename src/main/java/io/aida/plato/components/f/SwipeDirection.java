/*
 * Classifies a swipe from (x1,y1) to (x2,y2) as up, down, left or right. It measures the angle in
 * degrees with y flipped, so upward motion on screen is 90, then matches the angle against
 * 90-degree sectors.
 */
package io.aida.plato.components.f;

public enum SwipeDirection {
            up,
            down,
            left,
            right;

            public static SwipeDirection directionOf(float x1, float y1, float x2, float y2) {

                double angle = angleBetween(x1,y1,x2,y2);

                return directionFromAngle(angle);
            }

            private static SwipeDirection directionFromAngle(double angle) {

                // Ranges are half-open, so the boundaries go 45 to up, 135 to left, 225 to down
                // and 315 to right.
                if (inRange(angle,45,135)) {
                    return SwipeDirection.up;

                } else if ((inRange(angle,0,45)) || (inRange(angle,315,360))) {
                    return SwipeDirection.right;

                } else if (inRange(angle,225,315)) {
                    return SwipeDirection.down;

                } else {
                    return SwipeDirection.left;
                }
            }

            private static double angleBetween(float x1, float y1, float x2, float y2) {

                // atan2 gives -π..π with upward screen motion positive; adding π here and 180
                // degrees below adds 360 in total, and % 360 brings the result into 0..360.
                double rads = Math.atan2(y1-y2,x2-x1) + Math.PI;

                // A straight downward swipe (y2 > y1, x equal) gives atan2 = -90, then 270, which
                // is down.
                return (rads*180/Math.PI + 180)%360;
            }

            private static boolean inRange(double angle, float initialAngle, float finalAngle) {

                return angle >= initialAngle && angle < finalAngle;
            }
        }
