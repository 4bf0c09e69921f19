package enumerators;

/**
 * Code of a hub reply; on the wire a code is the constant's ordinal.
 */
public enum ResultCode {
    SUCCESS,
    ERROR
}
