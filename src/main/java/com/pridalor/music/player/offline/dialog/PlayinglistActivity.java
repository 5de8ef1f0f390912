/*
 * Screen listing the play queue. It reads the current song and the queue from the player client,
 * then shows the song's blurred art and the queue size. The user can jump to a track, remove one
 * or clear them all. The adapter lives only while the screen is visible: onStop detaches and drops
 * it, and onRestart reloads the queue so setupAdapter builds a fresh one.
 */
package com.pridalor.music.player.offline.dialog;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pridalor.music.player.offline.adapter.BaseListAdapter;
import com.pridalor.music.player.offline.adapter.OnItemClickWithViewListener;
import com.pridalor.music.player.offline.adapter.PlayingListAdapter;
import com.pridalor.music.player.offline.base.BaseActivity;
import com.pridalor.music.player.offline.bean.Music;
import com.pridalor.music.player.offline.player.BridgeClient;
import com.pridalor.music.player.offline.util.ImageLoader;
import com.dobimobi.offline.music.player.R;

import java.util.ArrayList;

@SuppressLint("Registered")
public final class PlayinglistActivity extends BaseActivity {

  private ImageView blurBackground;
  private ImageView backButton;
  private ImageView clearButton;
  private TextView titleView;
  private RecyclerView recyclerView;

  /**
   * Null whenever the screen is stopped; setupAdapter creates it on the first call after that.
   */
  private BaseListAdapter adapter = null;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.playing_list_activity);
    initViews();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
  }

  @Override
  protected void initViews() {
    blurBackground = findViewById(R.id.blurBackground);
    backButton = findViewById(R.id.backBtn);
    clearButton = findViewById(R.id.clearBtn);
    titleView = findViewById(R.id.title);
    recyclerView = findViewById(R.id.recyclerView);

    backButton.setOnClickListener(new View.OnClickListener(){
      @Override
      public void onClick(View view){
        finish();
      }
    });

    clearButton.setOnClickListener(new View.OnClickListener(){
      @Override
      public void onClick(View view){
        // The queue is cleared before playback stops, and then the screen closes.
        BridgeClient.getInstance().clearPlaylist();
        BridgeClient.getInstance().stop();
        finish();
      }
    });

    updateView();
  }

  /**
   * Back from the background: onStop dropped the adapter, so the queue is read and shown again.
   */
  @Override
  protected void onRestart(){
    super.onRestart();
    updateView();
  }

  @Override
  protected void onStop(){
    // Detaches the adapter from the list before clearing it, then drops it. Because of this,
    // setupAdapter builds a new adapter the next time it runs, in onRestart.
    if(recyclerView != null){
      recyclerView.setAdapter(null);
    }
    if(adapter != null){
      adapter.clear();
    }
    adapter = null;
    super.onStop();
  }

  private void updateView(){
    Music music = BridgeClient.getInstance().getCurrentMusic();
    // With no current song, the background image is left as it is.
    if(music != null) {
      ImageLoader.loadBlurImage(blurBackground.getContext(), blurBackground, music.pic);
    }
    ArrayList<Music> playlist = (ArrayList<Music>) BridgeClient.getInstance().getPlaylist();
    // A missing queue shows a count of 0.
    titleView.setText(String.format(getString(R.string.now_playing), playlist == null ? 0 : playlist.size()));
    setupAdapter(playlist);
  }

      /**
       * The first call builds the adapter, its click handlers and a vertical layout manager; later
       * calls only swap the items.
       */
      private void setupAdapter(final ArrayList<Music> songs){
        if(adapter == null){
          adapter = new PlayingListAdapter(songs);
          adapter.setOnItemClickListener(new OnItemClickWithViewListener<Music>() {
            @Override
            public void onItemClick(Music music, int position) {
              BridgeClient.getInstance().playIndex(position);
              finish();
            }
            @Override
            public void onItemClick(Music music, int position, View view) {
              BridgeClient.getInstance().removeMusic(music);
              songs.remove(music);
              adapter.notifyItemRemoved(position);
            }
          });
          LinearLayoutManager layoutManager = new LinearLayoutManager(this);
          recyclerView.setLayoutManager(layoutManager);
          recyclerView.setAdapter(adapter);
        } else {
          adapter.setItems(songs);
        }
      }
  }
