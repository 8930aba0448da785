package com.BrariTra.george_wassouf_2020;

final class AudioPlayerActivity$16 implements AudioLoader.LoadListener {
	final AudioPlayerActivity this$0;
	final AudioItem item;
	AudioPlayerActivity$16(AudioPlayerActivity albumdisplay0, AudioItem audioitem) {
		this.this$0 = albumdisplay0;
		this.item = audioitem;
	}

	@Override
	public final void onProgress(PlaybackProgress playbackprogress) {
		AudioPlayerActivity.access$3300(this$0, item, playbackprogress);
	}

	@Override
	public final void onMessage(String s, int i) {
		// Only codes -3 and -1 are kept as the error message; any other message code is ignored.
		if (i == -3 || i == -1) {
			this.this$0.errorMessage = s;
		}
	}
}
