/*
 * Lets the user choose a fade duration from seven options: off, 1–5 seconds, or a custom number of
 * seconds typed in a field. The stored millisecond value under one preference key picks the
 * starting option. selectOption keeps one option highlighted and records its index, and
 * saveDuration turns that index back into milliseconds, stores it and sends it to BridgeClient.
 * Saving happens on the confirm button and on back.
 */
package com.pridalor.music.player.offline;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.pridalor.music.player.offline.base.BaseActivity;
import com.pridalor.music.player.offline.player.BridgeClient;
import com.pridalor.music.player.offline.util.SharedPrefsUtil;
import com.dobimobi.offline.music.player.R;

public class FadeActivity extends BaseActivity {


    /**
     * 时长输入框
     */
    private EditText durationEdit;
    /**
     * 选项的ID
     */
    private int[] optionIds = new int[]{R.id.layoutNotOpen, R.id.layoutTimer_1, R.id.layoutTimer_2, R.id.layoutTimer_3, R.id.layoutTimer_4,R.id.layoutTimer_5,R.id.layoutTimer_6};
    /**
     * 选项
     */
    private View[] optionViews = new View[7];

    /**
     * 当前选中的选项
     */
    private int selectedOption = 0;


    /**
     * Saves before finishing, so the choice is kept and applied.
     */
    public void onConfirm(View view) {
        saveDuration();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fade);
        initViews();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The watcher is attached in onStart and removed in onStop, so it runs only while the
        // screen is visible and is never added twice.
        durationEdit.addTextChangedListener(inputWatcher);

    }

    @Override
    protected void onStop() {
        super.onStop();
        if (durationEdit != null) {
            durationEdit.removeTextChangedListener(inputWatcher);
        }
    }

    @Override
    protected void onDestroy() {
        // Cleared after onStop has already detached it from the field.
        inputWatcher = null;
        super.onDestroy();
    }


    @Override
    protected void initViews() {
        durationEdit = findViewById(R.id.editText);

        for (int i = 0; i < optionIds.length; i++) {
            optionViews[i] = findViewById(optionIds[i]);
            final int position = i;
            optionViews[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectOption(position);
                    // Tapping any option also takes focus away from the custom field.
                    if (durationEdit != null) {
                        durationEdit.clearFocus();
                    }
                }
            });
        }

        // Resets the highlight before the stored value picks the real option.
        selectOption(0);

        // The stored milliseconds are turned into whole seconds by integer division, so 2500
        // becomes 2 and selects option 2. Any value outside 0..5 seconds selects option 6 and
        // shows its seconds in the field.
        int seconds = SharedPrefsUtil.getInt(this, "_key_music_fade_duration_", 0) / 1000;
        if (seconds == 0) {
            selectOption(0);
        } else if (seconds == 1) {
            selectOption(1);
        } else if (seconds == 2) {
            selectOption(2);
        } else if (seconds == 3) {
            selectOption(3);
        } else if (seconds == 4) {
            selectOption(4);
        } else if (seconds == 5) {
            selectOption(5);
        } else {
            selectOption(6);
            durationEdit.setText(String.valueOf(seconds));
        }
    }

    /**
     * Highlights only the given option and records its index, which saveDuration reads.
     */
    private void selectOption(int position) {
        selectedOption = position;

        for (int i = 0; i < optionViews.length; i++) {
            if (position == i) {
                optionViews[i].setSelected(true);
            } else {
                optionViews[i].setSelected(false);
            }
        }
    }



    @Override
    public void onButtonBack(View view) {
        // Back also saves, so leaving by either button keeps the choice.
        saveDuration();
        super.onButtonBack(view);
    }

    /**
     * Option n stores and sends n * 1000 ms; option 0 stores 0, option 6 the field's seconds.
     */
    private void saveDuration() {
        switch (selectedOption) {
            case 0:
                SharedPrefsUtil.putValue(this, "_key_music_fade_duration_", 0);
                BridgeClient.getInstance().setFadeDuration(0);
                break;
            case 1:
                SharedPrefsUtil.putValue(this, "_key_music_fade_duration_", 1000);
                BridgeClient.getInstance().setFadeDuration(1000);
                break;
            case 2:
                SharedPrefsUtil.putValue(this, "_key_music_fade_duration_", 2000);
                BridgeClient.getInstance().setFadeDuration(2000);
                break;
            case 3:
                SharedPrefsUtil.putValue(this, "_key_music_fade_duration_", 3000);
                BridgeClient.getInstance().setFadeDuration(3000);
                break;
            case 4:
                SharedPrefsUtil.putValue(this, "_key_music_fade_duration_", 4000);
                BridgeClient.getInstance().setFadeDuration(4000);
                break;
            case 5:
                SharedPrefsUtil.putValue(this, "_key_music_fade_duration_", 5000);
                BridgeClient.getInstance().setFadeDuration(5000);
                break;
            case 6:
                // The seconds typed in the field; with the field left empty, 6 seconds.
                int custom = 6000;
                try {
                    custom = Integer.valueOf(durationEdit.getText().toString()) * 1000;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                SharedPrefsUtil.putValue(this, "_key_music_fade_duration_", custom);
                BridgeClient.getInstance().setFadeDuration(custom);
                break;
            default:
                break;
        }
    }

    private TextWatcher inputWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        // Clamps the field to 1–20: 0 becomes 1, 35 becomes 20, and empty or non-numeric text
        // becomes 1. The setText calls re-enter this method, which then stops because the new text
        // is in range.
        @Override
        public void afterTextChanged(Editable s) {
            int value = 1;
            try {
                value = Integer.valueOf(s.toString());
                if (value < 1) {
                    durationEdit.setText("1");
                } else if (value > 20) {
                    durationEdit.setText("20");
                }
            } catch (Exception e) {
                durationEdit.setText("1");
            }

        }
    };
}
