/*
 * Holds equalizer settings (bass strength, a virtual value, a scene name, a present index and an
 * ordered map of bands keyed by tag) and round-trips them as one JSON string under a single
 * preferences key. saveTo and loadFrom use the same field names, so what one writes the other
 * reads back. The LinkedHashMap keeps bands in insertion order, so getBand(index) follows the
 * order bands were added or loaded, which is the order EqualizerController uses for band indices.
 */
package com.pridalor.music.player.offline.equalizer;

import android.content.Context;

import com.pridalor.music.player.offline.util.SharedPrefsUtil;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class EqualizerConfig {

    private int bassBoost;
    private int virtual;
    private String scene;
    private int present = 0;

    /**
     * Keyed by tag, so two bands with the same tag keep only the later one.
     */
    private Map<String, EqualizerBand> bands = new LinkedHashMap<>();

    public void loadFrom(Context context) throws Exception {
        // With nothing saved this is null, the JSONObject constructor fails, and the catch below
        // turns that into the generic exception.
        String equaliserStr = SharedPrefsUtil.getString(context, "_key_equalizer_data_", null);
        try {
            JSONObject source = new JSONObject(equaliserStr);
            // optInt yields 0 and optString yields an empty string for missing keys, so absent
            // fields load as defaults rather than failing.
            setBassBoost(source.optInt("bass_boost"));
            setVirtual(source.optInt("virtual"));
            setScene(source.optString("scene"));
            setPresent(source.optInt("present"));
            // The band list lives under "brand"; if it is missing, bandArray is null and the loop
            // fails into the catch. The map is not cleared first, so loading again replaces bands
            // with matching tags and keeps the others.
            JSONArray bandArray = source.optJSONArray("brand");
            for (int i = 0; i < bandArray.length(); i++) {
                JSONObject band = bandArray.optJSONObject(i);
                EqualizerBand equalizerBand = new EqualizerBand();
                String key = band.optString("tag");
                equalizerBand.setTag(key);
                equalizerBand.setMax(band.optInt("max"));
                equalizerBand.setProgress(band.optInt("progress"));
                equalizerBand.setMinEqualizer(band.optInt("minEqualizer"));
                equalizerBand.setMaxEqualizer(band.optInt("maxEqualizer"));
                bands.put(key, equalizerBand);
            }
        } catch (Exception e) {
            // The original cause is dropped, and any fields already set before the failure keep
            // their new values.
            throw new Exception("error to parse pre equalizer data");
        }
    }

    public int getBassBoost() {
        return bassBoost;
    }

    public void setBassBoost(int bassBoost) {
        this.bassBoost = bassBoost;
    }

    public int getVirtual() {
        return virtual;
    }

    public void setVirtual(int virtual) {
        this.virtual = virtual;
    }

    public String getScene() {
        // Null and empty both come back as "", so saveTo never writes a null scene.
        return scene == null || scene.length() == 0 ? "" : scene;
    }

    public void setScene(String scene) {
        this.scene = scene;
    }

    public EqualizerBand getBand(int index) {
        try {
            // Keys are copied to an array on each call so a position can be looked up in insertion
            // order; an index past the end is caught below and gives null.
            Object[] keys = bands.keySet().toArray();
            return bands.get(keys[index]);
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        } catch (IndexOutOfBoundsException iobe) {
            iobe.printStackTrace();
        }
        return null;
    }

    public void addBand(EqualizerBand band) {
        // Re-adding an existing tag replaces the band but keeps the tag's original position in the
        // map.
        this.bands.put(band.getTag(), band);
    }

    public int getPresent() {
        return present;
    }

    public void setPresent(int present) {
        this.present = present;
    }

    // save equalizer data
    public void saveTo(Context context) {
        try {
            JSONObject json = new JSONObject();
            json.put("bass_boost", getBassBoost());
            json.put("virtual", getVirtual());
            json.put("scene", getScene());
            json.put("present", getPresent());
            JSONArray bandArray = new JSONArray();
            Object[] keys = bands.keySet().toArray();
            for (int i = 0; i < keys.length; i++) {
                JSONObject band = new JSONObject();
                EqualizerBand equalizerBand = bands.get(keys[i]);
                band.put("tag", equalizerBand.getTag());
                band.put("max", equalizerBand.getMax());
                band.put("progress", equalizerBand.getProgress());
                band.put("minEqualizer", equalizerBand.getMinEqualizer());
                band.put("maxEqualizer", equalizerBand.getMaxEqualizer());
                bandArray.put(i, band);
            }
            json.put("brand", bandArray);
            // Only a JSON error skips this write; it is printed and nothing is stored.
            SharedPrefsUtil.putValue(context, "_key_equalizer_data_", json.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
