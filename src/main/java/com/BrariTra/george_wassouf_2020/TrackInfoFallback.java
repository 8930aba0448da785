package com.BrariTra.george_wassouf_2020;

final class TrackInfoFallback implements Runnable
{
    final AudioItem item;
    final Audioplayer_1584034808_1442407329 owner;

    TrackInfoFallback(final Audioplayer_1584034808_1442407329 enclosing, final AudioItem item1)
    {
        owner = enclosing;
        item = item1;
    }

    @Override
    public final void run()
    {
        owner.removeDialog(3);
        Audioplayer_1584034808_1442407329.access$5300(owner);
        Audioplayer_1584034808_1442407329.access$5500(owner);
        owner.infoTitle = item.title;
        owner.infoArtist = "";
        owner.infoAlbum = "";
        owner.infoGenre = "";
        owner.infoComment = "";
        owner.infoFile = item.file;
        Audioplayer_1584034808_1442407329.access$5100(owner);
        // infoReady is set before showDialog so the dialog is built from the fields set above.
        owner.infoReady = true;
        owner.showDialog(2);
    }
}
