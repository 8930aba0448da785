package com.BrariTra.george_wassouf_2020;

import android.widget.Toast;

final class Audioplayer_1584034813_bc8eccf0a8$19 implements Runnable {

    Audioplayer_1584034813_bc8eccf0a8$19(Audioplayer_1584034813_bc8eccf0a8 audioplayer)
    {
        owner = audioplayer;
    }

    @Override
    public final void run()
    {
        owner.removeDialog(3);
        // Dismisses dialog 3 and shows the message, but leaves infoUrl, trackInfoReady and
        // the other track fields as they were.
        Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    final Audioplayer_1584034813_bc8eccf0a8 owner;
}
