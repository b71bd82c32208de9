/*
 * Holds app-wide constants: a database version and the fixed list of ten track titles, whose
 * positions match the player's track indices.
 */
package com.fenrivan.thunderplayer;

import java.util.ArrayList;
import java.util.List;

public class CONST {
    public static final int DB_VERSION = 1;

    /**
     * Filled by an instance initializer. MainActivity reads titles by track index, so the order
     * here sets each track's title.
     */
    public static final List<String> SongList = new ArrayList<String>() {
        {
            add("01. 雨の音 1");
            add("02. 雨の音 2");
            add("03. 雨の音 3");
            add("04. 雨の音 4");
            add("05. 雨の音 5");
            add("06. 雨の音 6");
            add("07. 雨の音 7");
            add("08. 雨の音 8");
            add("09. 雨の音 9");
            add("10. 雨の音 10");
        }
    };
}
