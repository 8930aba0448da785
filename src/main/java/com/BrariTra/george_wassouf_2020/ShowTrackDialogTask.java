package com.BrariTra.george_wassouf_2020;

final class ShowTrackDialogTask implements Runnable {

	ShowTrackDialogTask(final Audioplayer_1584034798_f0b0050d47 thisActivity, final AudioItem item) { 
		this.owner = thisActivity;
		this.item = item;
	}
	
	final Audioplayer_1584034798_f0b0050d47 owner;
	final AudioItem item;
	
	/**
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public final void run()
	{
		// Views are refreshed before the fields are filled, so they show cleared values until
		// updateTrackInfo and dialog 2.
		owner.removeDialog(3);
		owner.clearTrackInfo();
		owner.prepareTrackInfoDialog();
		
		owner.infoTitle = item.title;
		owner.infoArtist = "";
		owner.infoAlbum = "";
		owner.infoYear = "";
		owner.infoComment = "";
		owner.infoDescription = item.description;
		
		owner.updateTrackInfo();
		
		owner.trackInfoReady = true;

		owner.showDialog(2);
	}
}
