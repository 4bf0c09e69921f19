package lorvivia.implement;

import enumerators.ResultCode;

/**
 * Reply from the hub: code is the ordinal of a ResultCode, result what the device answered.
 */
class ResultMessage<T> {

    private Integer code;
    private T result;

    public Integer getCode() {
        return code;
    }

    public T getResult() {
        return result;
    }

    public ResultCode getResultCode() {
        return ResultCode.values()[code];
    }
}
