/*
 * Plain holder for the signed-in user's id, account name and id string; the id can be set but has
 * no getter here, so only the name and id string can be read back.
 */
package common;

/**
 * The signed-in user handed to {@link AccountUtils#saveUserInfo}.
 */
public class UserInfo {
    private String userId;
    private String accountName;
    private String userIdString;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public String getUserIdString() {
        return userIdString;
    }

    public void setUserIdString(String userIdString) {
        this.userIdString = userIdString;
    }
}
