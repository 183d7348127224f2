package unnamed;

/** Joins the pieces of an SQL text. */
public final class SqlBuilder {
    private SqlBuilder() {
    }

    public static String build(String first, String second, String third) {
        return first + second + third;
    }
}
