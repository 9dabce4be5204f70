package com.qualabex.services.common.exception;

/**
 * A failure that may be handed on to the Flex client. Unchecked, since several DAO methods call
 * the DMS without declaring it. The code, when set, becomes the client's fault code.
 */
public class RemotableException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    private final String _code;

    public RemotableException(String message, String code) {
        super(message);
        _code = code;
    }

    public RemotableException(String message, String code, Throwable cause) {
        super(message, cause);
        _code = code;
    }

    public String getCode() {
        return _code;
    }
}
