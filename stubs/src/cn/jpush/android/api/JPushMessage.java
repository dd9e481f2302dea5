// Stand-in for the JPush SDK's JPushMessage: the result of an alias or tag operation.
package cn.jpush.android.api;

import java.util.Set;

/**
 * Unlike the SDK class, this stub has no getters for tags or sequence; they show up only in
 * toString.
 */
public class JPushMessage {
    private final String alias;
    private final Set<String> tags;
    private final int errorCode, sequence;

    public JPushMessage(String alias, Set<String> tags, int errorCode, int sequence) {
        this.alias = alias; this.tags = tags; this.errorCode = errorCode; this.sequence = sequence;
    }

    public String getAlias() { return alias; }
    public int getErrorCode() { return errorCode; }

    @Override
    public String toString() {
        return "JPushMessage{alias='" + alias + "', tags=" + tags + ", errorCode=" + errorCode + ", sequence=" + sequence + "}";
    }
}
