package lorvivia.implement;

/**
 * The device that the hub relays the calls to, and the key that the caller uses.
 */
public class DeviceConnection {

    private String connectionId;
    private String apiKey;

    public String getConnectionId() {
        return connectionId;
    }

    public void setConnectionId(String connectionId) {
        this.connectionId = connectionId;
    }

    public String getApiKey() {
        return apiKey;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }
}
