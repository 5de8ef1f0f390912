/*
 * Builds the equalizer screen: a master switch, a preset spinner, five vertical band bars, and two
 * knobs, each with its own switch, for bass boost and virtualizer. Band, preset and knob values
 * live in one EqualizerConfig. It is loaded from storage when the views are set up, updated by the
 * listeners and saved back in onDestroy. Switch states are kept in shared preferences under three
 * keys, and each toggle is also broadcast on the "com.equalizer.switch" action. Band bars turn
 * their progress into hardware levels through EqualizerController, while the knobs scale 0–100 to
 * 0–1000 for the bass and virtualizer controllers.
 */
package com.pridalor.music.player.offline;

import android.content.Intent;
import android.media.audiofx.Equalizer;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.pridalor.music.player.offline.base.BaseActivity;
import com.pridalor.music.player.offline.equalizer.BassBoostController;
import com.pridalor.music.player.offline.equalizer.EqualizerBand;
import com.pridalor.music.player.offline.equalizer.EqualizerConfig;
import com.pridalor.music.player.offline.equalizer.EqualizerController;
import com.pridalor.music.player.offline.equalizer.EqualizerPreset;
import com.pridalor.music.player.offline.equalizer.VirtualizerManager;
import com.pridalor.music.player.offline.util.SharedPrefsUtil;
import com.pridalor.music.player.offline.view.TempControlView;
import com.pridalor.music.player.offline.view.vertical.ProgressListener;
import com.pridalor.music.player.offline.view.vertical.VerticalSeekbar;
import com.dobimobi.offline.music.player.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 均衡器面板
 */
public class EqualizerActivity extends BaseActivity {
    /**
     * 均衡器开关
     */
    private ImageView equalizerSwitch;
    /**
     * 预设值选择器
     */
    private Spinner presetSpinner;
    /**
     * 低音设置Croller
     */
    private TempControlView bassCroller;
    /**
     * 环绕声设置Croller
     */
    private TempControlView virtualizerCroller;
    /**
     * 低音设置进度
     */
    private TextView bassValueText;
    /**
     * 环绕声设置进度
     */
    private TextView virtualizerValueText;
    /**
     * 低音开关
     */
    private ImageView bassSwitch;
    /**
     * 环绕声开关
     */
    private ImageView virtualizerSwitch;

    /**
     * 均衡条的ID
     */
    private int[] seekbarIds = new int[]{R.id.vseek_1, R.id.vseek_2, R.id.vseek_3, R.id.vseek_4, R.id.vseek_5};
    /**
     * 均衡条
     */
    private VerticalSeekbar[] seekbars = new VerticalSeekbar[5];

    /**
     * 标签的ID
     */
    private int[] tagIds = new int[]{R.id.tag_1, R.id.tag_2, R.id.tag_3, R.id.tag_4, R.id.tag_5};
    /**
     * 标签
     */
    private TextView[] tagViews = new TextView[5];

    /**
     * 均衡器设置保存类
     */
    private EqualizerConfig settings = null;

    /**
     * 忽略选择事件
     */
    private boolean ignoreSpinnerEvent = false;

    /**
     * 以下比例数组未被使用
     */
    private float[] defaultBandRatio1 = new float[]{
            0.318f, 0.815f, 0.259f, 0.395f, 0.847f
    };
    private float[] defaultBandRatio2 = new float[]{
            0.79f, 0.425f, 0.832f, 0.489f, 0.5F
    };
    private float[] defaultBandRatio3 = new float[]{
            0.487f, 0.608f, 0.862f, 0.569f, 0.359f
    };
    private float[] defaultBandRatio4 = new float[]{
            0.432f, 0.261f, 0.675f, 0.629f, 0.345f
    };
    private float[] defaultBandRatio5 = new float[]{
            0.521f, 0.603f, 0.7f, 0.558f, 0.4f
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_equalizer);

        // Order matters: restoreSwitchStates works on the views found in initViews, and the master
        // switch listener is bound only after the saved state has been applied.
        initViews();
        restoreSwitchStates();
        bindEqualizerSwitch();
    }

    @Override
    protected void onDestroy() {
        // Persists the band, preset and knob values gathered while the screen was open; a null
        // settings object is caught so destruction still reaches super.onDestroy.
        try {
            settings.saveTo(this);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        //释放均衡条并清空预设适配器
        try {
            // A null entry in the bar array throws out of this loop and skips the adapter reset,
            // but the catch lets onDestroy go on.
            for (int i = 0; i < seekbars.length; i++) {
                seekbars[i].release();
            }
            if (presetSpinner != null) {
                presetSpinner.setAdapter(null);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }


        super.onDestroy();
    }

    @Override
    protected void initViews() {
        equalizerSwitch = findViewById(R.id.switchState);
        presetSpinner = findViewById(R.id.spinner);

        bassCroller = findViewById(R.id.croller);
        virtualizerCroller = findViewById(R.id.croller1);
        bassValueText = findViewById(R.id.progressBassBoot);
        virtualizerValueText = findViewById(R.id.progressVirtualizer);

        bassSwitch = findViewById(R.id.switch_bass);
        virtualizerSwitch = findViewById(R.id.switch_vir);


        // Toggles on the view's selected state. Switching on saves true, puts the stored bass
        // value back on the knob and enables it; switching off saves false and disables the knob,
        // leaving the stored value as it is.
        bassSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean enabled;
                if (v.isSelected()) {
                    SharedPrefsUtil.putValue(EqualizerActivity.this, "_key_equalizer_SWITCH_B_", false);
                    bassSwitch.setSelected(false);
                    enabled = false;
                } else {
                    SharedPrefsUtil.putValue(EqualizerActivity.this, "_key_equalizer_SWITCH_B_", true);
                    bassSwitch.setSelected(true);
                    enabled = true;
                    bassCroller.setProgress(0, 100, settings.getBassBoost());
                }
                // The broadcast carries the same preference key and the new state, so receivers of
                // this action can follow the change.
                Intent intent = new Intent("com.equalizer.switch");
                intent.putExtra("key", "_key_equalizer_SWITCH_B_");
                intent.putExtra("data", enabled);
                sendBroadcast(intent);
                bassCroller.setEnable(enabled);
                // The live bass effect is switched only after the preference and the knob have
                // been updated.
                BassBoostController.getInstance().setEnabled(enabled);
            }
        });


        // Same toggle pattern as the bass switch, using the virtualizer key, knob and controller.
        virtualizerSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean enabled;
                if (v.isSelected()) {
                    SharedPrefsUtil.putValue(EqualizerActivity.this, "_key_equalizer_SWITCH_V_", false);
                    virtualizerSwitch.setSelected(false);
                    enabled = false;
                } else {
                    SharedPrefsUtil.putValue(EqualizerActivity.this, "_key_equalizer_SWITCH_V_", true);
                    virtualizerSwitch.setSelected(true);
                    enabled = true;
                    virtualizerCroller.setProgress(0, 100, settings.getVirtual());
                }
                virtualizerCroller.setEnable(enabled);

                Intent intent = new Intent("com.equalizer.switch");
                intent.putExtra("key", "_key_equalizer_SWITCH_V_");
                intent.putExtra("data", enabled);
                sendBroadcast(intent);
                VirtualizerManager.getInstance().setEnabled(enabled);
            }
        });

        bassCroller.setAngleRate(0.5F);
        bassCroller.setHidetext(true);
        bassCroller.setOnTempChangeListener(new TempControlView.OnTempChangeListener() {
            @Override
            public void onTempChanged(int progress) {
                // Values above 100 are clamped, so the stored percentage stays within 0–100.
                if (progress > 100) {
                    progress = 100;
                }

                settings.setBassBoost(progress);
                // Strength is the percentage times ten, so 75% sends 750 and the full knob covers
                // 0–1000.
                BassBoostController.getInstance().setStrength((short) (progress * 10));
                bassValueText.setText(progress + "%");
            }
        });

        virtualizerCroller.setAngleRate(0.5F);
        virtualizerCroller.setHidetext(true);
        virtualizerCroller.setOnTempChangeListener(new TempControlView.OnTempChangeListener() {
            @Override
            public void onTempChanged(int progress) {
                if (progress > 100) {
                    progress = 100;
                }
                // Same clamp and times-ten scaling as the bass knob, applied to the virtualizer.
                virtualizerValueText.setText(progress + "%");
                settings.setVirtual(progress);
                VirtualizerManager.getInstance().setStrength((short) (progress * 10));
            }
        });


        // The id and view arrays are index-aligned: bar i and tag i belong to band i, which
        // initBands and bindSavedBands rely on.
        for (int i = 0; i < seekbarIds.length; i++) {
            seekbars[i] = findViewById(seekbarIds[i]);
        }

        for (int i = 0; i < tagIds.length; i++) {
            tagViews[i] = findViewById(tagIds[i]);
        }

        // Settings are created once here; enableEqualizer checks the same field, so it reuses this
        // instance instead of loading again.
        if (settings == null) {
            settings = new EqualizerConfig();
            //读取均衡器配置
            try {
                settings.loadFrom(this);


                // Both knobs run from 0 to 100, and the labels show the stored percentages with a
                // percent sign.
                virtualizerCroller.setProgress(0, 100, settings.getVirtual());
                bassCroller.setProgress(0, 100, settings.getBassBoost());
                bassValueText.setText(settings.getBassBoost() + "%");
                virtualizerValueText.setText(settings.getVirtual() + "%");
            } catch (Exception e) {
                // A failed load resets both knobs to 0 before the bands are rebuilt.
                virtualizerCroller.setProgress(0, 100, 0);
                bassCroller.setProgress(0, 100, 0);
                // 读取失败时按当前均衡器初始化频段
                initBands();
                e.printStackTrace();
            }
        }
    }

    /**
     * Each click flips the master state. It saves the state under the master key, applies it to
     * the bars and presets through setEqualizerEnabled, then broadcasts the key and the new value.
     */
    private void bindEqualizerSwitch() {

        equalizerSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.isSelected()) {
                    SharedPrefsUtil.putValue(EqualizerActivity.this, "_key_equalizer_", false);
                    equalizerSwitch.setSelected(false);
                    setEqualizerEnabled(false);
                    Intent intent = new Intent("com.equalizer.switch");
                    intent.putExtra("key", "_key_equalizer_");
                    intent.putExtra("data", false);
                    sendBroadcast(intent);
                } else {
                    SharedPrefsUtil.putValue(EqualizerActivity.this, "_key_equalizer_", true);
                    equalizerSwitch.setSelected(true);
                    setEqualizerEnabled(true);
                    Intent intent = new Intent("com.equalizer.switch");
                    intent.putExtra("key", "_key_equalizer_");
                    intent.putExtra("data", true);
                    sendBroadcast(intent);
                }
            }
        });

    }

    /**
     * Applies the saved switch states without broadcasting; all three default to off when nothing
     * is stored.
     */
    private void restoreSwitchStates() {
        boolean enabled = SharedPrefsUtil.getBoolean(this, "_key_equalizer_", false);
        setEqualizerEnabled(enabled);

        boolean bassBoostOn = SharedPrefsUtil.getBoolean(this, "_key_equalizer_SWITCH_B_", false);
        boolean virtualizerOn = SharedPrefsUtil.getBoolean(this, "_key_equalizer_SWITCH_V_", false);


        bassSwitch.setSelected(bassBoostOn);
        virtualizerSwitch.setSelected(virtualizerOn);

        bassCroller.setEnable(bassBoostOn);
        virtualizerCroller.setEnable(virtualizerOn);
        Log.e("equalizer", bassBoostOn + "-----" + virtualizerOn);
        // The controllers are told only to enable, and only when their switch was on; an off state
        // leaves them as they are.
        if (bassBoostOn) {
            BassBoostController.getInstance().setEnabled(bassBoostOn);
        }
        if (virtualizerOn) {
            VirtualizerManager.getInstance().setEnabled(virtualizerOn);
        }
    }

    /**
     * Bars are set active or inactive either way, but their values are not reset. Turning on loads
     * the presets and saved bands; turning off swaps the spinner to a single NORMAL entry.
     */
    private void setEqualizerEnabled(boolean enabled) {
        equalizerSwitch.setSelected(enabled);

        for (int i = 0; i < seekbars.length; i++) {
            seekbars[i].setActive(enabled);
        }


        if (enabled) {
            enableEqualizer();
        } else {
            showDefaultPreset();
        }
    }

    private void enableEqualizer() {
        if (settings == null) {
            settings = new EqualizerConfig();
            //读取均衡器配置
            try {
                settings.loadFrom(this);
            } catch (Exception e) {
                // 读取失败时按当前均衡器初始化频段
                initBands();
                e.printStackTrace();
            }
        }

        // The preset list comes first, then the saved band values are bound onto the bars, and
        // last the knobs are refreshed from settings.
        loadPresetSpinner();
        bindSavedBands();
        applyStoredVirtualizer();
        refreshCrollers();
    }

    private void applyStoredVirtualizer() {
        try {
            setVirtualizerStrength(settings.getPresent());
        } catch (Exception e) {
            try {
                setVirtualizerStrength(0);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            e.printStackTrace();

        }

    }


    private void setVirtualizerStrength(int strength) throws Exception {
    }

    /**
     * Reads the level range and each band's current level from the live equalizer and rebuilds the
     * bar, label and stored band for each band. With no equalizer available it returns without
     * changing anything.
     */
    private void initBands() {
        Equalizer equalizer = EqualizerController.getInstance().getEqualizer();
        if (equalizer == null) {
            return;
        }
        final short minBandLevel = equalizer.getBandLevelRange()[0];
        final short maxBandLevel = equalizer.getBandLevelRange()[1];

        short numberOfBands = equalizer.getNumberOfBands();
        for (short i = 0; i < numberOfBands; i++) {
            // getCenterFreq reports milliHertz, so 60000 becomes 60.
            int frequency = equalizer.getCenterFreq(i) / 1000;
            int currentBandLevel = equalizer.getBandLevel(i);
            // Band i fills tag i and bar i, so this expects no more bands than the five bars and
            // tags.
            setupBand(i, minBandLevel, maxBandLevel, currentBandLevel, formatFrequency(frequency), tagViews[i], seekbars[i]);
        }

    }

    /**
     * Builds an EqualizerBand whose bar runs from 0 to max − min, with progress offset from the
     * level. For the range −1500..1500 the bar max is 3000; level 300 gives 300 − (−1500) = 1800,
     * and level −300 gives −300 + 1500 = 1200. The band is bound to its bar and added to settings
     * when settings exist.
     */
    private void setupBand(final int bandIndex, short min, short max, int currentBandLevel, String text,
                           TextView textView, VerticalSeekbar seekbar) {

        EqualizerBand equalizerBand = new EqualizerBand();
        equalizerBand.setMinEqualizer(min);
        equalizerBand.setMaxEqualizer(max);
        equalizerBand.setMax(max - min);
        equalizerBand.setProgress(currentBandLevel >= 0 ? currentBandLevel - min : currentBandLevel + max);
        equalizerBand.setTag(text);
        bindBandSeekbar(equalizerBand, bandIndex, textView, seekbar);
        if (settings != null) {
            settings.addBand(equalizerBand);
        }

    }

    /**
     * Shows the band's tag and progress on its bar. A null band, as bindSavedBands may pass,
     * leaves the bar untouched. On drag, the band's progress is updated and the band is re-added
     * to settings.
     */
    private void bindBandSeekbar(final EqualizerBand band, final int bandIndex, TextView textView, VerticalSeekbar seekbar) {

        if (band == null) {
            return;
        }
        textView.setText(band.getTag());
        seekbar.setMax(band.getMax());
        seekbar.setProgress(band.getProgress());
        seekbar.setListener(new ProgressListener() {
            @Override
            public void onProgressChanged(int progress) {
                if (settings != null) {
                    band.setProgress(progress);
                    settings.addBand(band);
                }
                // The hardware level is min plus progress, so bar progress 1800 with min −1500
                // sets level 300, reversing setupBand.
                EqualizerController.getInstance().setBandLevel((short) bandIndex, (short) (band.getMinEqualizer() + progress));
            }
        });

    }

    /**
     * Values of 1000 and up are shown in kilohertz. Because the float prints with a decimal, 60
     * gives "60.0Hz" and 14000 gives "14.0KHz".
     */
    private String formatFrequency(float freq) {
        if (freq >= 1000F) {
            return (freq / 1000F) + "KHz";
        } else {
            return freq + "Hz";
        }
    }

    private void refreshCrollers() {
        bassCroller.setProgress(0, 100, settings.getBassBoost());
        virtualizerCroller.setProgress(0, 100, settings.getVirtual());
    }

    /**
     * Replaces the spinner contents with a single NORMAL entry shown while the equalizer is off;
     * dropdown rows use their own layout and show the preset name.
     */
    private void showDefaultPreset() {
        final List<EqualizerPreset> presets = new ArrayList<>();

        EqualizerPreset preset = new EqualizerPreset();
        preset.index = 0;
        preset.name = "NORMAL";
        presets.add(preset);

        ArrayAdapter<EqualizerPreset> adapter = new ArrayAdapter<EqualizerPreset>(
                this, R.layout.spinner_item, presets) {
            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                TextView textItem = (TextView) LayoutInflater.from(parent.getContext()).inflate(R.layout.spinner_item_item, parent, false);
                textItem.setText(presets.get(position).name);
                return textItem;
            }
        };

        presetSpinner.setAdapter(adapter);
        // Raising the flag makes a listener attached by loadPresetSpinner ignore the selection
        // event this call may trigger.
        ignoreSpinnerEvent = true;
        presetSpinner.setSelection(0, false);
    }

    /**
     * Lists each preset from EqualizerController, upper-cased, and preselects the one whose name
     * equals the saved scene, else index 0.
     */
    private void loadPresetSpinner() {
        String scene = "";
        try {
            scene = settings.getScene();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        int selection = 0;
        final List<EqualizerPreset> presets = new ArrayList<>();
        short numberOfPreset = EqualizerController.getInstance().getNumberOfPresets();
        // try to restore present scene
        try {
            for (short i = 0; i < numberOfPreset; i++) {
                // Saved scenes come from preset.name, which is upper-cased here too, so the equals
                // check can match a stored scene.
                String presetName = EqualizerController.getInstance().getPresetName(i).toUpperCase();
                EqualizerPreset preset = new EqualizerPreset();
                preset.index = i;
                preset.name = presetName;
                if (presetName.equals(scene)) {
                    selection = i;
                }
                presets.add(preset);
            }
            presetSpinner.setPrompt(scene);
            ArrayAdapter<EqualizerPreset> adapter = new ArrayAdapter<EqualizerPreset>(
                    this, R.layout.spinner_item, presets) {
                @Override
                public View getDropDownView(int position, View convertView, ViewGroup parent) {
                    TextView textItem = (TextView) LayoutInflater.from(parent.getContext()).inflate(R.layout.spinner_item_item, parent, false);
                    textItem.setText(presets.get(position).name);
                    return textItem;
                }
            };

            presetSpinner.setAdapter(adapter);
            presetSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Swallows the event caused by the programmatic selection below, so restoring
                    // the saved preset does not re-apply it over the saved band levels.
                    if (ignoreSpinnerEvent) {
                        ignoreSpinnerEvent = false;
                        return;
                    }

                    EqualizerPreset preset = presets.get(position);
                    // Applying a preset changes the live band levels, so initBands rereads them
                    // into the bars and settings before the scene name is stored.
                    EqualizerController.getInstance().usePreset(preset.index);
                    initBands();

                    settings.setScene(preset.name);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            ignoreSpinnerEvent = true;
            presetSpinner.setSelection(selection, true);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }


    }

    /**
     * Binds stored bands 0–4 to the five bars; a band that comes back null leaves its bar
     * unchanged.
     */
    private void bindSavedBands() {
        for (int bandIndex = 0; bandIndex < 5; bandIndex++) {
            EqualizerBand band = settings.getBand(bandIndex);
            bindBandSeekbar(band, bandIndex, tagViews[bandIndex], seekbars[bandIndex]);
        }

    }


}
