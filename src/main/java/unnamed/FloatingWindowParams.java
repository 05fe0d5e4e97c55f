/*
 * Immutable window settings for FloatingWindow, filled in through Builder's chained setters, which
 * FloatingWindow copies into its WindowManager.LayoutParams.
 */
package unnamed;

/**
 * Window type, position and size of a FloatingWindow.
 */
public class FloatingWindowParams {

    public final int type;
    public final int x;
    public final int y;
    public final int width;
    public final int height;

    /**
     * Package-private, so code outside the package gets instances only through Builder.build.
     */
    FloatingWindowParams(Builder builder) {
        type = builder.type;
        x = builder.x;
        y = builder.y;
        width = builder.width;
        height = builder.height;
    }

    public static class Builder {
        /**
         * Any setter left uncalled leaves its field at 0.
         */
        private int type;
        private int x;
        private int y;
        private int width;
        private int height;

        /** A WindowManager.LayoutParams window type, such as TYPE_APPLICATION_OVERLAY. */
        public Builder setType(int type) {
            this.type = type;
            return this;
        }

        public Builder setX(int x) {
            this.x = x;
            return this;
        }

        public Builder setY(int y) {
            this.y = y;
            return this;
        }

        public Builder setWidth(int width) {
            this.width = width;
            return this;
        }

        public Builder setHeight(int height) {
            this.height = height;
            return this;
        }

        public FloatingWindowParams build() {
            return new FloatingWindowParams(this);
        }
    }
}
