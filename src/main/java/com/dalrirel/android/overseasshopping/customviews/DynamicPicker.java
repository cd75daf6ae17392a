/*
 * Shows two linked scroll wheels, one for states and one for cities, and tracks the ids of the
 * selected pair. The constructors only inflate the layout and find the wheels, so initData must
 * run before the getters report anything meaningful. initData fills both wheels and attaches one
 * listener to each. When the state wheel settles on a new row, the city wheel is refilled with the
 * cities of the state with the same name in the given Country, reset to its first row, and the
 * city id follows. The city listener records the city id by row index into the current city list.
 */
package com.dalrirel.android.overseasshopping.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.city.ScrollerNumberPicker;
import com.avoscloud.leanchatconversation.util.MeasureTextUtil;
import com.dalrirel.android.overseasshopping.R;
import com.dalrirel.android.overseasshopping.mvp.model.City;
import com.dalrirel.android.overseasshopping.mvp.model.Country;
import com.dalrirel.android.overseasshopping.mvp.model.State;

import java.util.ArrayList;

public class DynamicPicker extends LinearLayout {

	private Context mContext;
	private ScrollerNumberPicker statePicker;
	private ScrollerNumberPicker cityPicker;
	private OnSelectingListener onSelectingListener;
	private static final int REFRESH_VIEW = 0x001;
	/**
	 * -1 means no settled state row has been recorded yet; only a settle on a row different from
	 * the recorded one refills the city wheel.
	 */
	private int tempStateIndex = -1;
	private int tempCityIndex = -1;
	private ArrayList<State> mStates = new ArrayList<>();
	/**
	 * The list the city wheel's rows index into; it is replaced whenever the city wheel is
	 * refilled, so mCities.get(id) stays aligned with the visible rows.
	 */
	private ArrayList<City> mCities = new ArrayList<>();
	private int mCityId,mStateId;

	public DynamicPicker(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	public DynamicPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public DynamicPicker(Context context) {
		this(context, null);
	}

	private void init(Context context, AttributeSet attrs) {
		LayoutInflater.from(context).inflate(R.layout.city_picker, this);
		statePicker = (ScrollerNumberPicker) findViewById(R.id.province);
		cityPicker = (ScrollerNumberPicker) findViewById(R.id.city);
	}

	/**
	 * Both lists must be non-empty, because setState and setCities read element 0 to seed the ids;
	 * rootCountry is kept by the state listener and searched by state name on each state change.
	 */
	public void initData(ArrayList<State> states, final ArrayList<City> cities,final Country rootCountry){
		setState(states);
		setCities(cities);
		statePicker.setOnSelectListener(new ScrollerNumberPicker.OnSelectListener() {
			@Override
			public void endSelect(int id, String text) {
				if (MeasureTextUtil.isValidText(text)) {
					// The state id is refreshed on every valid settle, even when the row has not
					// changed; id is taken as an index into mStates, so the wheel rows must match
					// that list's order.
					mStateId = mStates.get(id).getId();
					if (tempStateIndex != id) {
						String selectedCity = cityPicker.getSelectedText();
						// Returning here skips the update of tempStateIndex, so the next settle on
						// the same state row tries the refill again.
						if (!MeasureTextUtil.isValidText(selectedCity))
							return;
						// States are matched by name, not by index; if no name matches, the city
						// wheel and mCities keep their previous contents.
						for (int i = 0; i < rootCountry.getStates().size(); i++) {
							if (text.equals(rootCountry.getStates().get(i).getName())) {
								ArrayList<City> listCity = rootCountry.getStates().get(i).getCities();
								mCities = listCity;
								ArrayList<String> cityNames =  new ArrayList<>();
								for (City item : listCity) {
									cityNames.add(item.getName());
								}
								cityPicker.setData(cityNames);
								cityPicker.setDefault(0);
								int stateCount = statePicker.getListSize();
								if (id > stateCount) {
									statePicker.setDefault(stateCount - 1);
								}
								// Reads the first city of the matched state to match the wheel's
								// reset to row 0, so the matched state is expected to have at
								// least one city.
								mCityId = listCity.get(0).getId();
								break;
							}
						}
					}
					tempStateIndex = id;
				}
			}
			@Override
			public void selecting(int id, String text) {

			}
		});
		cityPicker.setOnSelectListener(new ScrollerNumberPicker.OnSelectListener() {
			@Override
			public void endSelect(int id, String text) {
				if (MeasureTextUtil.isValidText(text)) {
					// The city id is looked up in mCities, which the state listener swaps along
					// with the wheel data, so a row index here maps to the matching city.
					mCityId = mCities.get(id).getId();
					if (tempCityIndex != id) {
						String selectedState = statePicker.getSelectedText();
						if (!MeasureTextUtil.isValidText(selectedState))
							return;
						int cityCount = cityPicker.getListSize();
						if (id > cityCount) {
							cityPicker.setDefault(cityCount - 1);
						}
					}
					tempCityIndex = id;
				}
			}

			@Override
			public void selecting(int id, String text) {

			}
		});

	}

	/**
	 * The two names are joined with no separator, e.g. "Ohio" and "Columbus" give "OhioColumbus".
	 */
	public String getSelectText(){
		return statePicker.getSelectedText()+cityPicker.getSelectedText();
	}

	public String getStateText(){
		return statePicker.getSelectedText();
	}

	public String getCityText(){
		return cityPicker.getSelectedText();
	}

	public int getStateId(){
		return mStateId;
	}

	public int getCityId(){
		return mCityId;
	}

	/**
	 * Stores the list, shows its names in order, selects row 0 and seeds mStateId from element 0,
	 * so the id agrees with the row shown first.
	 */
	private void setState(ArrayList<State> list) {
		mStates = list;
		ArrayList<String> stateNames = new ArrayList<>();
		for (State item : mStates) {
			stateNames.add(item.getName());
		}
		statePicker.setData(stateNames);
		statePicker.setDefault(0);
		mStateId = mStates.get(0).getId();
	}
	/**
	 * Same seeding as setState for the city wheel: row 0 is selected and mCityId comes from
	 * element 0.
	 */
	private void setCities(ArrayList<City> list){
		mCities = list;
		ArrayList<String> cityNames = new ArrayList<>();
		for (City item : mCities) {
			cityNames.add(item.getName());
		}
		cityPicker.setData(cityNames);
		cityPicker.setDefault(0);
		mCityId = mCities.get(0).getId();
	}

	public interface OnSelectingListener {

		public void selected(boolean selected);
	}


}
