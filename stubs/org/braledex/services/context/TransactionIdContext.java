// Framework stand-in (see README).
package org.braledex.services.context;

public final class TransactionIdContext extends Context {
    private final String transactionId;

    public TransactionIdContext(Context parent, String transactionId) {
        super(parent);
        this.transactionId = transactionId;
    }

    public String getTransactionId() {
        return transactionId;
    }
}
