/*
 * Stand-in for the platform's data center account: its id and whether it is the environment's
 * default.
 */
package kd.bos.dc.api.model;

public class Account {

    private final String accountId;
    private final boolean isDefault;

    public Account(String accountId, boolean isDefault) {
        this.accountId = accountId;
        this.isDefault = isDefault;
    }

    public String getAccountId() {
        return accountId;
    }

    public boolean isDefault() {
        return isDefault;
    }
}
