/*
 * Dialog for choosing a song list: setupViews starts a background load of the saved song lists,
 * and the result fills a list on the main thread. Picking a list, or tapping the create row,
 * reports through the inherited callback and then closes the dialog. dismiss cancels a pending
 * load and releases the adapter before the base class clears the callback. That is why each
 * callback here is made before dismiss is called.
 */
package com.pridalor.music.player.offline.dialog;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pridalor.music.player.offline.adapter.BaseListAdapter;
import com.pridalor.music.player.offline.adapter.OnItemClickListener;
import com.pridalor.music.player.offline.adapter.PlainSonglistAdapter;
import com.pridalor.music.player.offline.base.App;
import com.pridalor.music.player.offline.bean.Songlist;
import com.pridalor.music.player.offline.db.PlayerDataStore;
import com.dobimobi.offline.music.player.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

public class SonglistDialog extends BaseDialog {

  /**
   * Subscription for the load in progress; it is disposed and cleared in dismiss.
   */
  private Disposable disposable = null;
  private RecyclerView recyclerView;
  private BaseListAdapter adapter = null;

  /**
   * Create a dialog with the specified context.
   *
   * @param context The context where the dialog is displayed
   * @see Dialog#Dialog(Context)
   */
  public SonglistDialog(Context context) {
    super(context);
  }

  @Override
  void setupViews() {
    recyclerView = findViewById(R.id.recyclerView);
    findViewById(R.id.layoutCreate).setOnClickListener(new View.OnClickListener(){
      @Override
      public void onClick(View view){
        // The listener may be unset; the dialog closes either way.
        if(listener != null){
          listener.onCreateRequested();
        }
        dismiss();
      }
    });
    loadSonglists();
  }

  @Override
  public void dismiss() {
    // Disposing keeps a load that has not finished from delivering its result to a dialog that is
    // already closed.
    if(disposable != null){
      if(!disposable.isDisposed()){
        disposable.dispose();
      }
      disposable = null;
    }

    if(recyclerView != null){
      recyclerView.setAdapter(null);
    }
    if(adapter != null){
      adapter.clear();
    }
    adapter = null;

    super.dismiss();
  }

  @Override
  int getLayoutId() {
    return R.layout.songlist_select_dialog;
  }

  // loads the song lists in the background and shows them on the main thread
  private void loadSonglists(){

    // The emitted string only triggers the work: map ignores it and reads the song lists from the
    // data store. subscribeOn runs that read on the IO scheduler, and observeOn delivers the list
    // on the main thread, where views may be changed.
    disposable = Observable.just("songlist").map(new Function<String, ArrayList<Songlist>>() {
      @Override
      public ArrayList<Songlist> apply(String s) throws Exception {
        ArrayList<Songlist> songlists = PlayerDataStore.getInstance().getSonglists(App.getInstance());
        return songlists;
      }
    })
    .subscribeOn(Schedulers.io())
    .observeOn(AndroidSchedulers.mainThread())
    .subscribe(new Consumer<ArrayList<Songlist>>(){
      @Override
      public void accept(ArrayList<Songlist> songlists) throws Exception {
        // A NullPointerException thrown while showing the lists is printed and not rethrown.
        try{
          showSonglists(songlists);
        }catch (NullPointerException e){
          e.printStackTrace();
        }
      }
    }, new Consumer<Throwable>() {
      @Override
      public void accept(Throwable throwable) throws Exception {
        // load errors are ignored
      }
    });
  }

  private void showSonglists(ArrayList<Songlist> songlists) throws NullPointerException{
    // The first result builds the adapter and layout manager; a later result only replaces the
    // items.
    if(adapter == null){
      adapter = new PlainSonglistAdapter(songlists);
      adapter.setOnItemClickListener(new OnItemClickListener<Songlist>(){
        @Override
        public void onItemClick(Songlist songlist, int position){
          if(listener != null){
            listener.onSelected(songlist);
          }
          dismiss();
        }
      });
      LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
      recyclerView.setLayoutManager(layoutManager);
      recyclerView.setAdapter(adapter);
    } else {
      adapter.setItems(songlists);
    }
  }
}
