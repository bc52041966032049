/*
 * Holds Transform, an immutable snapshot of a position, a uniform scale, per-axis scales and a
 * rotation angle.
 */
package com.zenretia.carebears.ui.photosorter;

public class TouchController {

    /**
     * A position, uniform and per-axis scale, and an angle in radians, fixed when made.
     */
    public static class Transform {
        /**
         * The uniform scale and the per-axis scales are stored independently, and nothing here
         * keeps them consistent with each other.
         */
        private final float posX, posY, scale, scaleX, scaleY, angle;

        /**
         * All six parameters are floats, so two swapped arguments still compile; keep the order of
         * the fields.
         */
        public Transform(float posX, float posY, float scale, float scaleX, float scaleY, float angle) {
            this.posX = posX;
            this.posY = posY;
            this.scale = scale;
            this.scaleX = scaleX;
            this.scaleY = scaleY;
            this.angle = angle;
        }

        public float getPosX() {
            return posX;
        }

        public float getPosY() {
            return posY;
        }

        public float getScale() {
            return scale;
        }

        public float getScaleX() {
            return scaleX;
        }

        public float getScaleY() {
            return scaleY;
        }

        public float getAngle() {
            return angle;
        }
    }
}
