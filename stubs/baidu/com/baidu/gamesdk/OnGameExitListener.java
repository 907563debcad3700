/*
 * Stand-in for the Baidu game SDK, which no registry serves: only the members that
 * com.syroro.mangosdk.plugins.Baidu calls. It signs no one in and takes no money.
 */
package com.baidu.gamesdk;

public interface OnGameExitListener {
    void onGameExit();
}
