package com.BrariTra.george_wassouf_2020;

import android.widget.Toast;

final class AudioplayerActivity$19 implements Runnable {
   final AudioplayerActivity this$0;

   AudioplayerActivity$19(final AudioplayerActivity activity) {
      this$0 = activity;
   }

   @Override
   public final void run() {
      this.this$0.removeDialog(3);
      // The value 1 is Toast.LENGTH_LONG. Dialog 3 is closed first so the message is not hidden
      // behind it.
      Toast.makeText(this.this$0, R.string.unable_to_get_track_info, 1).show();
   }
}
