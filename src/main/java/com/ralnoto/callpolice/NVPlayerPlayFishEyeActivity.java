package com.ralnoto.callpolice;

/**
 * Stand-in fish-eye player (cam types 1 and 2): like NVPlayerPlayActivity, it shows the device it
 * was opened for above a placeholder, as no renderer is rebuilt here.
 */
public class NVPlayerPlayFishEyeActivity extends NVPlayerPlayActivity {
}
