package lorvivia.implement;

/**
 * Payload for the "search" hub call, a search in the whole page.
 */
class SearchRequest extends BaseRequest {

    private String by;
    private String param;
    private boolean returnList;

    public String getBy() {
        return by;
    }

    public void setBy(String by) {
        this.by = by;
    }

    public String getParam() {
        return param;
    }

    public void setParam(String param) {
        this.param = param;
    }

    public boolean isReturnList() {
        return returnList;
    }

    public void setReturnList(boolean returnList) {
        this.returnList = returnList;
    }
}
