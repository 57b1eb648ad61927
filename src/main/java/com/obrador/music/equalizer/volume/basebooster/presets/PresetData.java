package com.obrador.music.equalizer.volume.basebooster.presets;

public class PresetData {

    /**
     * Each array holds one band's dB values for the nine presets, by preset index. The last
     * preset is 0 in all five.
     */
    public static final int[] presetBands14k = new int[]{6, 10, 10, 2, -4, 14, 0, 8, 0};
    public static final int[] presetBands230 = new int[]{2, 6, 6, 0, 4, 4, 2, 6, 0};
    public static final int[] presetBands36k = new int[]{2, 6, 6, 8, 2, 2, 6, 8, 0};
    public static final int[] presetBands60 = new int[]{6, 10, 10, 12, -2, 12, 8, 10, 0};
    public static final int[] presetBands910 = new int[]{0, 0, -2, 4, 10, -6, 15, -4, 0};

    /**
     * Not assigned here. PresetAdapter reads its length and entries, so it must be set first.
     */
    public static String[] presetNames;
}
