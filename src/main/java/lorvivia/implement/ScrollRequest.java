package lorvivia.implement;

import enumerators.By;

/**
 * Payload for the "Scroll" hub call, to a position or to the control that by and query find.
 */
class ScrollRequest extends BaseRequest {

    private int x;
    private int y;
    private By by;
    private String query;

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    public By getBy() {
        return by;
    }

    public void setBy(By by) {
        this.by = by;
    }

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }
}
