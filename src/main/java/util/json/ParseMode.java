package util.json;

/**
 * How JsonAssert compares: LENIENT allows extra keys in the actual object and any array order.
 */
public enum ParseMode {
    LENIENT
}
