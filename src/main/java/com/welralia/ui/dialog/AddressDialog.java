/*
 * Loads the whole region JSON once, when the builder is made, and drives three linked lists from
 * it. The province list is fixed. The city and area lists are adapters over two lists that the
 * builder empties and refills in place. The picked province and city are held in fields until an
 * area is picked. Both cancelling and picking dismiss the dialog first and tell the listener
 * after.
 */
package com.welralia.ui.dialog;

import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.g925.R;
import com.welralia.base.BaseDialog;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Picks a province, a city and an area from the region list shipped as raw/welralia_regions.json
 * (provinces with their cities, cities with their areas). Picking a province fills the city list,
 * picking a city fills the area list, and picking an area closes the dialog with the three names.
 */
public final class AddressDialog {

    public interface OnListener {
        void onSelected(BaseDialog dialog, String province, String city, String area);

        /**
         * Empty by default, so a listener needs to handle only a completed pick.
         */
        default void onCancel(BaseDialog dialog) {
        }
    }

    public static final class Builder extends BaseDialog.Builder<Builder> {
        private final TextView mTitleView;
        private final JSONArray mProvinces;
        private final List<String> mCityNames = new ArrayList<>();
        private final List<String> mAreaNames = new ArrayList<>();
        private final ArrayAdapter<String> mCityAdapter;
        private final ArrayAdapter<String> mAreaAdapter;
        /**
         * Cities of the province picked last; positions in the city list index into this array.
         */
        private JSONArray mCities;
        private String mProvince;
        private String mCity;
        private OnListener mListener;

        public Builder(Context context) {
            super(context);
            setContentView(R.layout.welralia_address_dialog);
            mTitleView = findViewById(R.id.welralia_tv_title);
            setOnClickListener(R.id.welralia_tv_cancel);
            // Reading happens here, on the thread that builds the dialog. An unreadable or
            // unparsable file throws IllegalStateException out of the constructor.
            mProvinces = readRegions(context);

            List<String> provinceNames = names(mProvinces);
            ListView provinceList = findViewById(R.id.welralia_lv_province);
            provinceList.setAdapter(newAdapter(provinceNames));
            mCityAdapter = newAdapter(mCityNames);
            mAreaAdapter = newAdapter(mAreaNames);
            ListView cityList = findViewById(R.id.welralia_lv_city);
            cityList.setAdapter(mCityAdapter);
            ListView areaList = findViewById(R.id.welralia_lv_area);
            areaList.setAdapter(mAreaAdapter);

            provinceList.setOnItemClickListener((parent, view, position, id) -> {
                mProvince = provinceNames.get(position);
                // The position maps straight into the JSON array because the names list was built
                // from it in the same order.
                mCities = mProvinces.optJSONObject(position).optJSONArray("cities");
                fill(mCityNames, names(mCities), mCityAdapter, cityList);
                // The areas are emptied too, so no area can be picked until a city of the new
                // province is. That keeps mCity belonging to mProvince.
                fill(mAreaNames, new ArrayList<>(), mAreaAdapter, areaList);
            });
            cityList.setOnItemClickListener((parent, view, position, id) -> {
                mCity = mCityNames.get(position);
                List<String> areas = new ArrayList<>();
                JSONArray array = mCities.optJSONObject(position).optJSONArray("areas");
                // A city without an "areas" array gives an empty area list.
                for (int i = 0; array != null && i < array.length(); i++) {
                    areas.add(array.optString(i));
                }
                fill(mAreaNames, areas, mAreaAdapter, areaList);
            });
            areaList.setOnItemClickListener((parent, view, position, id) -> {
                dismiss();
                if (mListener != null) {
                    mListener.onSelected(getDialog(), mProvince, mCity, mAreaNames.get(position));
                }
            });
        }

        public Builder setTitle(CharSequence title) {
            mTitleView.setText(title);
            return this;
        }

        public Builder setListener(OnListener listener) {
            mListener = listener;
            return this;
        }

        @Override
        public void onClick(View v) {
            // Only the cancel view is registered in the constructor, so this is the cancel path.
            // The dialog closes before the listener runs.
            dismiss();
            if (mListener != null) {
                mListener.onCancel(getDialog());
            }
        }

        private ArrayAdapter<String> newAdapter(List<String> items) {
            return new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_activated_1, items);
        }

        /**
         * target is the same list object the adapter was built over, so changing it in place and
         * notifying redraws the rows. clearChoices drops the activated highlight left on a row of
         * the old content.
         */
        private static void fill(List<String> target, List<String> items, ArrayAdapter<String> adapter, ListView list) {
            target.clear();
            target.addAll(items);
            list.clearChoices();
            adapter.notifyDataSetChanged();
        }

        private static List<String> names(JSONArray array) {
            List<String> names = new ArrayList<>();
            // A null array, such as a province without "cities", gives an empty list.
            for (int i = 0; array != null && i < array.length(); i++) {
                names.add(array.optJSONObject(i).optString("name"));
            }
            return names;
        }

        private static JSONArray readRegions(Context context) {
            try (InputStream in = context.getResources().openRawResource(R.raw.welralia_regions)) {
                // The whole file is collected as bytes and decoded once, so a UTF-8 character
                // split across two 4096-byte reads stays whole.
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
                return new JSONArray(out.toString("UTF-8"));
            } catch (IOException | JSONException e) {
                throw new IllegalStateException("region data unreadable", e);
            }
        }
    }
}
