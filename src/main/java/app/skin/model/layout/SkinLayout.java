package app.skin.model.layout;

/**
 * The rectangles (x, y, width, height) of the standard 64x64 skin image. Rows 32 to 63 (the left
 * limbs and the second layer of body, arms and legs) exist only on 64x64 skins, so a 64x32 skin
 * is expanded by NotificationUtils.composeAvatar before they are read.
 */
public class SkinLayout {

    /**
     * The six 8x8 faces of a head-sized cube, in the order front, right, back, left, top, bottom.
     */
    public static class Cube {
        public final FaceBox[] faces;

        public Cube(FaceBox... faces) {
            this.faces = faces;
        }
    }

    public static final Cube HEAD = new Cube(
            new FaceBox(8, 8, 8, 8),
            new FaceBox(0, 8, 8, 8),
            new FaceBox(24, 8, 8, 8),
            new FaceBox(16, 8, 8, 8),
            new FaceBox(8, 0, 8, 8),
            new FaceBox(16, 0, 8, 8));

    // The hat layer is the head shifted 32 px to the right.
    public static final Cube HAT = new Cube(
            new FaceBox(40, 8, 8, 8),
            new FaceBox(32, 8, 8, 8),
            new FaceBox(56, 8, 8, 8),
            new FaceBox(48, 8, 8, 8),
            new FaceBox(40, 0, 8, 8),
            new FaceBox(48, 0, 8, 8));

    public static class Body {
        public static final FaceBox frontView = new FaceBox(20, 20, 8, 12);
        public static final FaceBox backView = new FaceBox(32, 20, 8, 12);
    }

    // Arms and legs are 4 px wide. The side view is the outer side, the top view a 4x4 square.
    public static class RightArm {
        public static final FaceBox frontView = new FaceBox(44, 20, 4, 12);
        public static final FaceBox backView = new FaceBox(52, 20, 4, 12);
        public static final FaceBox sideView = new FaceBox(40, 20, 4, 12);
        public static final FaceBox topView = new FaceBox(44, 16, 4, 4);
    }

    public static class LeftArm {
        public static final FaceBox frontView = new FaceBox(36, 52, 4, 12);
        public static final FaceBox backView = new FaceBox(44, 52, 4, 12);
        public static final FaceBox sideView = new FaceBox(32, 52, 4, 12);
        public static final FaceBox topView = new FaceBox(36, 48, 4, 4);
    }

    public static class RightLeg {
        public static final FaceBox frontView = new FaceBox(4, 20, 4, 12);
        public static final FaceBox backView = new FaceBox(12, 20, 4, 12);
        public static final FaceBox sideView = new FaceBox(0, 20, 4, 12);
        public static final FaceBox topView = new FaceBox(4, 16, 4, 4);
    }

    public static class LeftLeg {
        public static final FaceBox frontView = new FaceBox(20, 52, 4, 12);
        public static final FaceBox backView = new FaceBox(28, 52, 4, 12);
        public static final FaceBox sideView = new FaceBox(16, 52, 4, 12);
        public static final FaceBox topView = new FaceBox(20, 48, 4, 4);
    }

    // The second layer: jacket, sleeves and pants sit over the body, arms and legs.
    public static class Jacket {
        public static final FaceBox frontView = new FaceBox(20, 36, 8, 12);
        public static final FaceBox backView = new FaceBox(32, 36, 8, 12);
    }

    public static class RightSleeve {
        public static final FaceBox frontView = new FaceBox(44, 36, 4, 12);
        public static final FaceBox backView = new FaceBox(52, 36, 4, 12);
    }

    public static class LeftSleeve {
        public static final FaceBox frontView = new FaceBox(52, 52, 4, 12);
        public static final FaceBox backView = new FaceBox(60, 52, 4, 12);
    }

    public static class RightPants {
        public static final FaceBox frontView = new FaceBox(4, 36, 4, 12);
        public static final FaceBox backView = new FaceBox(12, 36, 4, 12);
    }

    public static class LeftPants {
        public static final FaceBox frontView = new FaceBox(4, 52, 4, 12);
        public static final FaceBox backView = new FaceBox(12, 52, 4, 12);
    }

    // Slim skins have 3 px wide arms; only their front views are read.
    public static class SlimRightArm {
        public static final FaceBox frontView = new FaceBox(44, 20, 3, 12);
    }

    public static class SlimLeftArm {
        public static final FaceBox frontView = new FaceBox(36, 52, 3, 12);
    }

    public static class SlimRightSleeve {
        public static final FaceBox frontView = new FaceBox(44, 36, 3, 12);
    }

    public static class SlimLeftSleeve {
        public static final FaceBox frontView = new FaceBox(52, 52, 3, 12);
    }
}
