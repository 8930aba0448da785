/*
 * Reports one AudioItem's load back to the activity: a finished load goes to onTrackLoaded with
 * that item, and an error with code -3 or -1 sets the activity's errorMessage.
 */
package com.BrariTra.george_wassouf_2020;

final class Audioplayer_1584034767_b221a9f8e4$16 implements AudioLoader.LoadListener
{
    final Audioplayer_1584034767_b221a9f8e4 activity;
    final AudioItem item;

    Audioplayer_1584034767_b221a9f8e4$16 (Audioplayer_1584034767_b221a9f8e4 activity, AudioItem item)
    {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onLoaded (PlaybackProgress progress)
        { activity.onTrackLoaded (item, progress); }

    @Override
    public final void onError (String message, int messageCode)
    {
        // Other message codes are ignored and leave the previous errorMessage in place.
        if    ((messageCode == -3) || (messageCode == -1))
            activity.errorMessage = message;
    }
}
