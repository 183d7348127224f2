package unnamed;

public final class Offset {
    public static final Offset ZERO = new Offset(3);
    public final float dx;
    public final float dy;

    public Offset(float dx, float dy) {
        this.dx = dx;
        this.dy = dy;
    }

    // bit 0 of defaults selects 0 for dx, otherwise 1; dy is always 0
    public Offset(int defaults) {
        this((defaults & 1) != 0 ? 0.0F : 1.0F, 0.0F);
    }
}
