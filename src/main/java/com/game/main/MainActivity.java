/*
 * The launcher activity: the game activity with the LaiGu channel's platform.
 */
package com.game.main;

public class MainActivity extends BaseMainActivity {

    @Override
    public SDKPlatform createPlatform() {
        return new LaiGuPlatform().init(this, objectName);
    }
}
