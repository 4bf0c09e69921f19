package enumerators;

/**
 * How a control is located; getBy() is the name that the requests carry.
 */
public enum By {
    ID("id"),
    NAME("name"),
    CLASS_NAME("className"),
    TAG_NAME("tagName"),
    XPATH("xpath");

    private final String by;

    By(String by) {
        this.by = by;
    }

    public String getBy() {
        return by;
    }
}
