/* Stand-in for the AIHelp support SDK (net.aihelp): the identity given to login. */
package net.aihelp.config;

public final class LoginConfig {
    public final String userId;
    public final UserConfig userConfig;

    private LoginConfig(String userId, UserConfig userConfig) {
        this.userId = userId;
        this.userConfig = userConfig;
    }

    public static final class Builder {
        private String userId = "";
        private UserConfig userConfig;

        public Builder setUserId(String userId) { this.userId = userId; return this; }

        public Builder setUserConfig(UserConfig userConfig) { this.userConfig = userConfig; return this; }

        public LoginConfig build() { return new LoginConfig(userId, userConfig); }
    }
}
