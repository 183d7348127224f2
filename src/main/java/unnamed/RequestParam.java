package unnamed;

/** One name/value parameter of a server call. */
public final class RequestParam {
    public final String name;
    public final String value;

    public RequestParam(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
