package lorvivia.implement;

/**
 * A key to press on the page, named as the device knows it (Enter, a, ...).
 */
public class KeyToPress {

    private String key;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
