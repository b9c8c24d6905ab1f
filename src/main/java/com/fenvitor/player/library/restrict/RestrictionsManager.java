package com.fenvitor.player.library.restrict;

/**
 * Keeps the bonus listening time that rewarded ads earn for restricted streams.
 */
public class RestrictionsManager {

    private static final RestrictionsManager instance = new RestrictionsManager();

    private int bonusTime = 0;

    public static RestrictionsManager getInstance() {
        return instance;
    }

    public synchronized void addBonusTime(int seconds) {
        bonusTime += seconds;
    }

    public synchronized int getBonusTime() {
        return bonusTime;
    }
}
