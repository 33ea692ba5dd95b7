package app.skin.model.layout;

/**
 * One rectangle of the skin image, in pixels. The values are read both as fields and through the
 * accessor methods, which return the same numbers.
 */
public class FaceBox {
    public final int x;
    public final int y;
    public final int width;
    public final int height;

    public FaceBox(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public int x() {
        return x;
    }

    public int y() {
        return y;
    }

    public int width() {
        return width;
    }

    public int height() {
        return height;
    }
}
