// Stand-in for CityPickerView's CityPicker (com.lljjcoder.citypickerview): lists of provinces, then their cities, then their districts (from ../cities.json); the three names picked are handed back.
package com.lljjcoder.citypickerview.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class CityPicker {
    private final Context context;
    private OnCityItemClickListener listener;

    public interface OnCityItemClickListener {
        void onSelected(String... citySelected);

        void onCancel();
    }

    /** The look setters are kept for the callers; the plain list dialogs have their own look. */
    public static class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder textSize(int textSize) {
            return this;
        }

        public Builder titleTextColor(String titleTextColor) {
            return this;
        }

        public Builder backgroundPop(int backgroundPop) {
            return this;
        }

        public Builder textColor(int textColor) {
            return this;
        }

        public Builder cancelTextColor(String cancelTextColor) {
            return this;
        }

        public Builder provinceCyclic(boolean provinceCyclic) {
            return this;
        }

        public Builder cityCyclic(boolean cityCyclic) {
            return this;
        }

        public Builder districtCyclic(boolean districtCyclic) {
            return this;
        }

        public Builder visibleItemsCount(int visibleItemsCount) {
            return this;
        }

        public Builder itemPadding(int itemPadding) {
            return this;
        }

        public CityPicker build() {
            return new CityPicker(context);
        }
    }

    private CityPicker(Context context) {
        this.context = context;
    }

    public void setOnCityItemClickListener(OnCityItemClickListener listener) {
        this.listener = listener;
    }

    /** Backing out of any of the three lists reports onCancel. */
    public void show() {
        // Shows three list dialogs one after another rather than the library's single popup of
        // three linked wheels.
        final JSONArray provinces = loadProvinces();
        pick("选择省份", provinces, new Picked() {
            @Override
            public void on(final JSONObject province) {
                pick("选择城市", province.optJSONArray("city"), new Picked() {
                    @Override
                    public void on(final JSONObject city) {
                        final JSONArray areas = city.optJSONArray("area");
                        show("选择区县", names(areas), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (listener != null) {
                                    // Passes three names only, while the library's picker also
                                    // hands back the zip code as a fourth value, so a caller
                                    // reading citySelected[3] fails here.
                                    listener.onSelected(province.optString("name"), city.optString("name"), areas.optString(which));
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    private interface Picked {
        void on(JSONObject entry);
    }

    private void pick(String title, final JSONArray entries, final Picked picked) {
        String[] labels = new String[entries.length()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = entries.optJSONObject(i).optString("name");
        }
        show(title, labels, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                picked.on(entries.optJSONObject(which));
            }
        });
    }

    private String[] names(JSONArray values) {
        String[] names = new String[values.length()];
        for (int i = 0; i < names.length; i++) {
            names[i] = values.optString(i);
        }
        return names;
    }

    private void show(String title, String[] labels, DialogInterface.OnClickListener onPick) {
        new AlertDialog.Builder(context).setTitle(title).setItems(labels, onPick)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (listener != null) {
                            listener.onCancel();
                        }
                    }
                }).show();
    }

    /** The province/city/district list shipped next to this package: [{name, city: [{name, area: [...]}]}]. */
    private static JSONArray loadProvinces() {
        InputStream in = CityPicker.class.getResourceAsStream("/com/lljjcoder/citypickerview/cities.json");
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            in.close();
            return new JSONArray(out.toString("UTF-8"));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("cities.json unreadable", e);
        }
    }
}
