package br.com.ralvofen.picturesprotectorlimited.util;

/**
 * Hears AppUpgrader's progress; the calls arrive on the upgrader's thread.
 */
public interface UpdateApplicationListener {

    enum StatusUpgrade {
        NOTHING,
        SUCCESS,
        FAIL
    }

    void onUpdateStarted();

    void onUpdateStatus(StatusUpgrade status);
}
