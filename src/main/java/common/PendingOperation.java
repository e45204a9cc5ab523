package common;

/**
 * The operation whose result the map screen is to tell next (0 none, 1 lock, 2 unlock, 3 whistle); read once.
 */
public final class PendingOperation {
    private static int operationType = 0;

    private PendingOperation() {
    }

    public static int getOperationType() {
        return operationType;
    }

    public static void setOperationType(int type) {
        operationType = type;
    }

    public static void clearOperationType() {
        operationType = 0;
    }
}
