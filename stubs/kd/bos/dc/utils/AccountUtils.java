/*
 * Stand-in for the platform's account lookup: the accounts of this environment are those of the
 * stand-in host's configuration.
 */
package kd.bos.dc.utils;

import java.util.List;

import kd.bos.dc.api.model.Account;
import kd.bos.standin.StandInConfig;

public class AccountUtils {

    private AccountUtils() {
    }

    public static List<Account> getAllAccountsOfCurrentEnv() {
        return StandInConfig.accounts();
    }
}
