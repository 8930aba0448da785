/*
 * Shows the track-info dialog for the captured item without a lookup result: it dismisses dialog
 * 3, resets the info fields, takes title and description from the item with the other fields
 * empty, and shows dialog 2.
 */
package com.BrariTra.george_wassouf_2020;

final class Audioplayer_1584034780_a7c4446e7a$18 implements Runnable
{
	final Audioplayer_1584034780_a7c4446e7a activity;
	final AudioItem item;

	Audioplayer_1584034780_a7c4446e7a$18(final Audioplayer_1584034780_a7c4446e7a activity, final AudioItem item)
	{
		this.activity = activity;
		this.item = item;
	}

	@Override
	public final void run()
	{
		this.activity.removeDialog(3);
		this.activity.clearTrackInfo();
		// Here the dialog is prepared before the fields are filled, the reverse of the order in
		// the result listener.
		this.activity.prepareTrackInfoDialog();
		this.activity.infoTitle = this.item.title;
		this.activity.infoArtist = "";
		this.activity.infoAlbum = "";
		this.activity.infoYear = "";
		this.activity.infoComment = "";
		this.activity.infoDescription = this.item.description;
		this.activity.updateTrackInfo();
		this.activity.trackInfoReady = true;
		this.activity.showDialog(2);
	}
}
