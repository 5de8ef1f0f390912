/*
 * Lets the user pick a sleep timer: off, 10, 20, 30 or 60 minutes, or a custom minute count typed
 * into a field. optionIds and optionViews are parallel arrays whose index is the option number
 * stored in selectedOption, and clicks call selectOption, which highlights exactly one view.
 * initViews reads the current SleepTimer duration to preselect the matching option. onConfirm or
 * onButtonBack then pass the choice to applySleepTimer, which cancels the running timer and starts
 * a new one. A text watcher caps the custom field at 720.
 */
package com.pridalor.music.player.offline;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.pridalor.music.player.offline.base.BaseActivity;
import com.pridalor.music.player.offline.util.SleepTimer;
import com.dobimobi.offline.music.player.R;

public class TimerActivity extends BaseActivity {

    /**
     * Index order matters: 0 is off, 1 to 4 are the fixed durations and 5 is the custom entry.
     * These are the same numbers that applySleepTimer and onButtonBack switch on.
     */
    private int[] optionIds = new int[] {
            R.id.layoutNotOpen,
            R.id.layoutTimer_10,
            R.id.layoutTimer_20,
            R.id.layoutTimer_30,
            R.id.layoutTimer_60,
            R.id.tagCustom
    };
    private View[] optionViews = new View[6];

    private int selectedOption = 0;

    @SuppressWarnings("all")
    private EditText timerInput;

    public void onConfirm(View view) {
        applySleepTimer();
        finish();
    }

    /**
     * Back applies the choice just as confirm does, then shows a toast. Option 0 and custom text
     * that is not a positive number show none.
     */
    @Override
    public void onButtonBack(View view) {
        applySleepTimer();
        switch (selectedOption) {
            case 1:
                Toast.makeText(this, String.format("After %d minutes into sleep mode", 10), Toast.LENGTH_SHORT).show();
                break;
            case 2:
                Toast.makeText(this, String.format("After %d minutes into sleep mode", 20), Toast.LENGTH_SHORT).show();
                break;
            case 3:
                Toast.makeText(this, String.format("After %d minutes into sleep mode", 30), Toast.LENGTH_SHORT).show();
                break;
            case 4:
                Toast.makeText(this, String.format("After %d minutes into sleep mode", 60), Toast.LENGTH_SHORT).show();
                break;
            case 5:
                try {
                    // The text is parsed only to decide whether to show the toast. The message
                    // prints the raw text, so input 045 shows 045 rather than 45.
                    int time = Integer.valueOf(timerInput.getText().toString());
                    if (time > 0) {
                        Toast.makeText(this, String.format("After %s minutes into sleep mode", timerInput.getText()), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception ignore) {
                }
                break;
            default:

        }
        super.onButtonBack(view);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timer);
        initViews();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The watcher is added here and removed in onStop, so a stop and restart cycle never
        // registers it twice.
        timerInput.addTextChangedListener(inputWatcher);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (timerInput != null)
            timerInput.removeTextChangedListener(inputWatcher);
    }

    @Override
    protected void onDestroy() {
        // onStop has already detached the watcher from the field, so nothing still calls it when
        // the reference is dropped.
        inputWatcher = null;
        super.onDestroy();
    }

    @Override
    protected void initViews() {
        timerInput = (EditText) findViewById(R.id.editText);
        // Each listener captures its own final index, so clicking the fourth view selects option
        // 3.
        for (int i = 0; i < optionIds.length; i++) {
            optionViews[i] = findViewById(optionIds[i]);
            final int optionIndex = i;
            optionViews[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectOption(optionIndex);
                    if (timerInput != null)
                        timerInput.clearFocus();
                }
            });
        }

        timerInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectOption(5);
            }
        });
        // Starts from the off state; the lookup below then reselects from the stored duration.
        selectOption(0);

        // Milliseconds become whole minutes, the same unit applySleepTimer sets. 600000 ms gives
        // 10 and selects option 1. 900000 gives 15, which has no preset, so 15 is written into the
        // custom field and option 5 is selected.
        int minutes = (int) (SleepTimer.getInstance().getDuration() / 60 / 1000);
        if (minutes == 0) {
            selectOption(0);
        } else if (minutes == 10) {
            selectOption(1);
        } else if (minutes == 20) {
            selectOption(2);
        } else if (minutes == 30) {
            selectOption(3);
        } else if (minutes == 60) {
            selectOption(4);
        } else {
            timerInput.setText("" + minutes);
            selectOption(5);
        }
    }

    private void selectOption(int option) {
        selectedOption = option;
        for (int i = 0; i < optionViews.length; i++) {
            if (option == i) {
                optionViews[i].setSelected(true);
            } else {
                optionViews[i].setSelected(false);
            }
        }
    }

    /**
     * Each starting branch cancels first, so a new duration replaces a running timer rather than
     * overlapping it. Custom input 0 only cancels. Custom text that is not a number throws before
     * any cancel, so it leaves the timer as it was.
     */
    private void applySleepTimer() {
        switch (selectedOption) {
            case 0:
                SleepTimer.getInstance().cancel();
                break;
            case 1:
                SleepTimer.getInstance().cancel();
                SleepTimer.getInstance().setDuration(10 * 60 * 1000);
                SleepTimer.getInstance().start();
                break;
            case 2:
                SleepTimer.getInstance().cancel();
                SleepTimer.getInstance().setDuration(20 * 60 * 1000);
                SleepTimer.getInstance().start();
                break;
            case 3:
                SleepTimer.getInstance().cancel();
                SleepTimer.getInstance().setDuration(30 * 60 * 1000);
                SleepTimer.getInstance().start();
                break;
            case 4:
                SleepTimer.getInstance().cancel();
                SleepTimer.getInstance().setDuration(60 * 60 * 1000);
                SleepTimer.getInstance().start();
                break;
            case 5:
                try {
                    int minute = Integer.valueOf(timerInput.getText().toString());
                    if (minute == 0) {
                        SleepTimer.getInstance().cancel();
                    } else {
                        SleepTimer.getInstance().cancel();
                        // With the watcher's 720 cap this is at most 43,200,000 ms, which fits in
                        // an int.
                        SleepTimer.getInstance().setDuration(minute * 60 * 1000);
                        SleepTimer.getInstance().start();
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                break;
            default:
        }
    }

    private TextWatcher inputWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            Log.e("timer", "" + start);
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            Log.e("timer", "" + start);
        }

        @Override
        public void afterTextChanged(Editable s) {
            try {
                // A value over 720 is replaced by 720. Setting the text calls this watcher again,
                // and 720 passes unchanged, so the loop ends after one pass. Empty or non-numeric
                // text is ignored, and values below 1 are left as typed.
                int sleepTime = Integer.valueOf(s.toString());
                if (sleepTime < 1) {

                } else if (sleepTime > 720) {
                    timerInput.setText("720");
                }
            } catch (Exception ignore) {
            }
        }
    };
}
