package com.BrariTra.george_wassouf_2020;

/**
 * Callback for loading an audio item; passes the result on to the player activity.
 */
final class ItemLoadCallback implements AudioLoader.LoadListener {
		
		ItemLoadCallback(final Audioplayer_1584034798_f0b0050d47 thisActivity, final AudioItem item) {
			this.owner = thisActivity;
			this.item = item;
		}
		
		final Audioplayer_1584034798_f0b0050d47 owner;
		final AudioItem item;

		@Override
		public final void onLoaded(final PlaybackProgress progress) {
			owner.onTrackLoaded(item, progress);
		}

		@Override
		public final void onError(final String message, final int code) {
			// Only codes -3 and -1 keep the message.
			if (code == -3 || code == -1) {
				owner.errorMessage = message;
			}
		}
}
