/*
 * Lists the album titles and opens the matching album player when a row is tapped. Titles and
 * player classes are paired by index alone: row 15 shows album_titles[15] and starts
 * Audioplayer_1584034805_d72a9c78c0, which reads that same title for its name.
 */
package com.BrariTra.george_wassouf_2020;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The launcher: a list of the albums; a row opens its album player.
 */
public class MainActivity extends Activity {
    /** The album player of each row. */
    static final Class<?>[] ALBUMS = {
            Audioplayer_1584034751_f1edb855f0.class,
            Audioplayer_1584034764_71b8131aac.class,
            Audioplayer_1584034767_b221a9f8e4.class,
            Audioplayer_1584034770_99ea7b50e7.class,
            Audioplayer_1584034772_6e0d434a90.class,
            Audioplayer_1584034775_be2aa5de0a.class,
            Audioplayer_1584034777_994b747ecd.class,
            Audioplayer_1584034780_a7c4446e7a.class,
            Audioplayer_1584034782_265d9ed3eb.class,
            Audioplayer_1584034786_00dda2a561.class,
            Audioplayer_1584034788_46308194fd.class,
            Audioplayer_1584034792_37b03aa28f.class,
            Audioplayer_1584034795_7b4af4ff76.class,
            Audioplayer_1584034798_f0b0050d47.class,
            Audioplayer_1584034803_a751f0080f.class,
            Audioplayer_1584034805_d72a9c78c0.class,
            Audioplayer_1584034808_1442407329.class,
            Audioplayer_1584034810_a7f33da56a.class,
            Audioplayer_1584034813_bc8eccf0a8.class,
            Audioplayer_1584034817_7adb369fa9.class,
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // findViewById only finds the list after setContentView has inflated activity_main; before
        // that it returns null.
        ListView albumList = findViewById(R.id.album_list);
        albumList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1,
                getResources().getStringArray(R.array.album_titles)));
        // position indexes ALBUMS directly, so album_titles must not hold more than its 20
        // entries, or tapping a surplus row throws ArrayIndexOutOfBoundsException.
        albumList.setOnItemClickListener((parent, view, position, id) ->
                startActivity(new Intent(this, ALBUMS[position])));
    }
}
