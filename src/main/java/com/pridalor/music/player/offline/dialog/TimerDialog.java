/*
 * Dialog for setting a sleep timer in whole minutes. It shows the timer's current duration on a
 * seek bar and a label, and keeps the chosen value in minutes. On OK it restarts the timer with
 * that value, and a value of zero cancels the timer. Cancel closes without changes.
 */
package com.pridalor.music.player.offline.dialog;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pridalor.music.player.offline.util.SleepTimer;
import com.dobimobi.offline.music.player.R;

public class TimerDialog extends BaseDialog {

  private int minutes = 0;
  private ImageView switchView;
  private TextView valueView;
  private TextView okButton, cancelButton;
  private SeekBar seekBar;

  /**
   * Create a dialog with the specified context.
   *
   * @param context The context where the dialog is displayed
   * @see Dialog#Dialog(Context)
   */
  public TimerDialog(Context context) {
    super(context);
  }

  @Override
  void setupViews() {
    switchView = findViewById(R.id.switch_fade);
    valueView = findViewById(R.id.valuse_text);
    seekBar = findViewById(R.id.seekbar);
    okButton = findViewById(R.id.ok);
    cancelButton = findViewById(R.id.cancel);

    // The timer holds milliseconds, so 900000 ms reads as 15 minutes; any part of a minute is
    // dropped.
    minutes = (int) (SleepTimer.getInstance().getDuration()/1000/60);
    valueView.setText(minutes+" Min");
    seekBar.setProgress(minutes);

    switchView.setOnClickListener(new View.OnClickListener(){
      @Override
      public void onClick(View view){
        // Switching off resets the value to 0 minutes; switching on changes only the switch.
        if(switchView.isSelected()){
          switchView.setSelected(false);
          valueView.setText("0 Min");
          minutes = 0;
          seekBar.setProgress(0);
        }else {
          switchView.setSelected(true);
        }
      }
    });

    okButton.setOnClickListener(new View.OnClickListener(){
      @Override
      public void onClick(View view){
        applySleepTimer();
        dismiss();
      }
    });
    cancelButton.setOnClickListener(new View.OnClickListener(){
      @Override
      public void onClick(View view){
        dismiss();
      }
    });
    seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser){
        // Keeps minutes in step with the seek bar, including the reset made by the switch.
        minutes = progress;
        valueView.setText(progress+" Min");
      }
      @Override
      public void onStartTrackingTouch(SeekBar seekBar){

      }
      @Override
      public void onStopTrackingTouch(SeekBar seekBar){

      }
    });
  }

  private void applySleepTimer(){
    try{
      int duration = Integer.valueOf(minutes);
      // Zero means no timer: any running timer is cancelled and nothing starts.
      if(duration == 0){
        SleepTimer.getInstance().cancel();
        return;
      }
      // Cancels any running timer before the new duration is set and the timer is started again.
      SleepTimer.getInstance().cancel();

      // Converts minutes to milliseconds, e.g. 15 → 900000.
      SleepTimer.getInstance().setDuration(duration*60*1000);
      SleepTimer.getInstance().start();
    }catch (NumberFormatException e){
      e.printStackTrace();
    }
  }

  @Override
  int getLayoutId() {
    return R.layout.dialog_timer;
  }
}
