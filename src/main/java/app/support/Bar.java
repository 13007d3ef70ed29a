/*
 * Holds one spectrum bar, whose height is fixed when it is built and whose x position callers can
 * move through setX.
 */
package app.support;

/**
 * Barra do espectro: altura e posição
 */
public class Bar {
    private final int height;
    private int x;

    public Bar(int height, int x) {
        this.height = height;
        this.x = x;
    }

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getHeight() {
        return height;
    }
}
