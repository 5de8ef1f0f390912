package com.pridalor.music.player.offline.dialog;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.dobimobi.offline.music.player.R;

/**
 * Asks for the name of a new playlist. OK hands the text, possibly empty, to the callback; the
 * callers refuse an empty name.
 */
public class NewPlaylistDialog extends BaseDialog {

  public NewPlaylistDialog(Context context) {
    super(context);
  }

  @Override
  void setupViews() {
    final EditText nameInput = findViewById(R.id.editText);

    findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // The callback runs before dismiss(), which drops it.
        if (listener != null) {
          listener.onSelected(nameInput.getText().toString());
        }
        dismiss();
      }
    });
    findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        dismiss();
      }
    });
  }

  @Override
  int getLayoutId() {
    return R.layout.dialog_new_playlist;
  }
}
