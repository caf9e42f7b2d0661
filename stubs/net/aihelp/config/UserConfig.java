/* Stand-in for the AIHelp support SDK (net.aihelp): a user's display name and custom data. */
package net.aihelp.config;

public final class UserConfig {
    public final String userName, customData;

    private UserConfig(String userName, String customData) {
        this.userName = userName;
        this.customData = customData;
    }

    public static final class Builder {
        private String userName = "", customData = "";

        public Builder setUserName(String userName) { this.userName = userName; return this; }

        public Builder setCustomData(String customData) { this.customData = customData; return this; }

        public UserConfig build() { return new UserConfig(userName, customData); }
    }
}
