/*
 * Collects a bank card's holder name, card number, bank name and region, then either creates a new
 * card or updates an existing one through AccountModel. The card id from the launching intent
 * selects the mode: with an id, the card is fetched and its fields prefilled before region data
 * loads; without one, only region data loads. Region data lives in static fields that the region
 * picker dialog reads and onDestroy clears. Saving from either the header text button or the
 * confirm button validates the inputs, sends the request, and on success opens ExtractPage and
 * finishes.
 */
package com.dalrirel.android.overseasshopping.mvp.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.extra.customviews.DEditText;
import com.avoscloud.leanchatconversation.view.DalrirelTextView;
import com.avoscloud.leanchatconversation.util.MeasureTextUtil;
import com.extra.utils.PageChange;
import com.dalrirel.android.overseasshopping.BaseActivity;
import com.dalrirel.android.overseasshopping.R;
import com.dalrirel.android.overseasshopping.customviews.DynamicPicker;
import com.dalrirel.android.overseasshopping.model.AccountModel;
import com.dalrirel.android.overseasshopping.model.AreaRequest;
import com.dalrirel.android.overseasshopping.mvp.model.City;
import com.dalrirel.android.overseasshopping.mvp.model.Country;
import com.dalrirel.android.overseasshopping.mvp.model.State;
import com.dalrirel.android.overseasshopping.mvp.model.bank.BankCard;
import com.dalrirel.android.overseasshopping.mvp.view.extractmoney.ExtractPage;
import com.dalrirel.android.overseasshopping.util.MeasureToast;
import com.dalrirel.android.overseasshopping.util.UActionBar;
import com.dalrirel.interfaces.IModelResponseComplete;
import com.dalrirel.utils.Log;

import java.util.ArrayList;

public class WithDrawEditActivity extends BaseActivity implements OnClickListener {
	private static String TAG = "WithDrawEditActivity";

	/**
	 * Filled in init and used to make the region dialog 80% of the screen width.
	 */
	int screenWidth = 0;

	// body
	private DEditText nameEdit, cardIdEdit, bankEdit;
	private DalrirelTextView bankRegionText;
	private Button confirmBut;
	/**
	 * Snapshot of the inputs, retaken on every save click; bankRegion is also set when the region
	 * dialog's OK is pressed.
	 */
	private String name, cardid, bank, bankRegion;
	/**
	 * Created only when the region dialog is opened, so it stays null until the user taps the
	 * region field.
	 */
	private DynamicPicker add_city_picker;
	
	private int mBankCardId = ExtractPage.VALUE_WRONG_BANK_CARD_ID; //没有值,就是新增,有值代表编辑

	// plus
	private AccountModel accountRequest = new AccountModel();
	/**
	 * Static area data shared with the picker dialog; null until loadAreaData succeeds, and reset
	 * to null in onDestroy.
	 */
	public static ArrayList<State> mStateList;
	public static ArrayList<City> mCityList;
	public static Country mCountry;
	/**
	 * State and city of the card as loaded in edit mode; in create mode they keep -1 and "", and
	 * updateBankInfo compares the picker's text against them.
	 */
	private int mDefaultStateId = -1;
	private int mDefaultCityId = -1;
	private String mDefaultStateText = "";
	private String mDefaultCityText = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_withdraw_edit);
		// A missing KEY_BANK_CARD_ID falls back to the sentinel, which puts the screen in create
		// mode.
		mBankCardId = getIntent().getBundleExtra("keybundle").getInt("KEY_BANK_CARD_ID",ExtractPage.VALUE_WRONG_BANK_CARD_ID);
		initActionBar();
		init();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The area lists are static, so they are cleared here to keep them from outliving this
		// screen.
		mStateList = null;
		mCityList = null;
		mCountry = null;
	}

	@Override
	protected void initActionBar() {
		super.initActionBar();
		// The right-hand text button acts as save and shares the click handler with the confirm
		// button.
		mUActionBar = new UActionBar(findViewById(R.id.custiom_header_holder));
		mUActionBar.getViewById(R.id.caction_back).setVisibility(View.VISIBLE);

		ImageView mLBack = (ImageView) mUActionBar.getViewById(R.id.caction_back);
		mLBack.setVisibility(View.VISIBLE);

		mUActionBar.setBackListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mUActionBar.setTitle("编辑银行卡");
		mUActionBar.getHolderView().setBackgroundColor(Color.WHITE);

		TextView saveTextView = (TextView) mUActionBar.getViewById(R.id.caction_right_textbtn);
		saveTextView.setText("保存");
		saveTextView.setVisibility(View.VISIBLE);
		saveTextView.setOnClickListener(this);
	}

	private void init() {
		screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		nameEdit = (DEditText) findViewById(R.id.receiver_edit);
		cardIdEdit = (DEditText) findViewById(R.id.bank_id);
		bankEdit = (DEditText) findViewById(R.id.bank_name);
		confirmBut = (Button) findViewById(R.id.withdraw);
		confirmBut.setOnClickListener(this);
		bankRegionText = (DalrirelTextView) findViewById(R.id.bank_region);
		bankRegionText.setOnClickListener(this);

		nameEdit.getEditText().setTextSize(15);
		nameEdit.getEditText().setTextColor(0xFF828585); // input text color
		cardIdEdit.getEditText().setTextSize(15);
		cardIdEdit.getEditText().setTextColor(0xFF828585); // input text color
		bankEdit.getEditText().setTextSize(15);
		bankEdit.getEditText().setTextColor(0xFF828585); // input text color

		//有传值代表编辑
		if(mBankCardId != ExtractPage.VALUE_WRONG_BANK_CARD_ID){
			loadBankInfo(mBankCardId);
		}else{
			loadAreaData();
		}
	}

	private void loadBankInfo(int cardId) {
		// On success the fields are prefilled and the saved region is kept as the default before
		// area data loads, and that load hides the loading page; on error the loading page is
		// hidden here.
		accountRequest.showBankCardInfo(cardId, new IModelResponseComplete<BankCard>() {
			@Override
			public void onSuccess(BankCard model, ArrayList<BankCard> modelAr, String jsonString) {
				nameEdit.setText(model.getUsername());
				cardIdEdit.setText(MeasureTextUtil.getNormalBankNum(model.getCard_number()));
				bankEdit.setText(model.getBank_name());
				// State and city names are joined with no separator for display.
				bankRegionText.setText(model.getState().getName() + model.getCity().getName());
				mDefaultStateId = model.getState().getId();
				mDefaultCityId = model.getCity().getId();
				mDefaultStateText =  model.getState().getName();
				mDefaultCityText = model.getCity().getName(); 
				loadAreaData();
			}

			@Override
			public void onError(String error_code, String error) {
				MeasureToast.showToast("网络错误");
				hideLoading(); //隐藏掉loading页面
			}
		});
	}

	private void createBankInfo() {
		cardid = cardid.replace(" ", ""); //中间非法字段过滤
		showHandleLoading();
		AccountModel account = new AccountModel();
		account.createBankCard(cardid, name, bank, bank, add_city_picker.getStateId(),add_city_picker.getCityId()
				,new IModelResponseComplete<BankCard>() {
					@Override
					public void onSuccess(BankCard model, ArrayList<BankCard> modelAr, String jsonString) {
						hideHandleLoading();
						// The new card is shown through ExtractPage; on error the screen stays
						// open so the user can retry.
						PageChange.changeActivity(WithDrawEditActivity.this, null,ExtractPage.class);
						finish();
					}

					@Override
					public void onError(String error_code, String error) {
						hideHandleLoading();
						MeasureToast.showToast("网络错误");
					}
				});
	}

	private void updateBankInfo() {
		cardid = cardid.replace(" ", ""); //中间非法字段过滤
		showHandleLoading();
		
		// The saved state id is kept unless the picker shows a non-empty state text different from
		// the loaded one; e.g. a loaded "A" with the picker on "A" keeps the old id, while "B"
		// takes the picker's id.
		if(add_city_picker !=null && MeasureTextUtil.isValidText(add_city_picker.getStateText()) && !add_city_picker.getStateText().equals(mDefaultStateText)){
			mDefaultStateId = add_city_picker.getStateId();
		}
		
		// The same rule applies to the city, independently of the state.
		if(add_city_picker !=null && MeasureTextUtil.isValidText(add_city_picker.getCityText()) && !add_city_picker.getCityText().equals(mDefaultCityText)){
			mDefaultCityId = add_city_picker.getCityId();
		}
		
		// mBankCardId tells the server which card to overwrite with the stripped number and chosen
		// region ids.
		accountRequest.updateBankCardInfo(this.mBankCardId,cardid, name, bank, bank, mDefaultStateId,mDefaultCityId ,new IModelResponseComplete<BankCard>() {
					@Override
					public void onSuccess(BankCard model, ArrayList<BankCard> modelAr, String jsonString) {
						hideHandleLoading();
						PageChange.changeActivity(WithDrawEditActivity.this, null,ExtractPage.class);
						finish();
					}

					@Override
					public void onError(String error_code, String error) {
						hideHandleLoading();
						MeasureToast.showToast("网络错误");
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.withdraw:
		case R.id.caction_right_textbtn:
			// The inputs are read fresh here so validation and the request see what is currently
			// on screen.
			name = nameEdit.getText().trim();
			cardid = cardIdEdit.getText().trim();
			bank = bankEdit.getText().trim();
			bankRegion = bankRegionText.getText().toString().trim();
			// Validation shows its own toast on failure, so nothing is sent when it returns false.
			if (isRightEditFormat()) {
				if(this.mBankCardId != ExtractPage.VALUE_WRONG_BANK_CARD_ID){
					updateBankInfo();
				}else{
					createBankInfo();
				}
			}
			break;

		case R.id.bank_region:
			// A new dialog is built on each tap; its width is 80% of the screen, e.g. 1080 px
			// becomes 864 px.
			final Dialog dlg = new Dialog(this, R.style.dialog);
			dlg.show();
			dlg.getWindow().setGravity(Gravity.CENTER);
			dlg.getWindow().setLayout((int) (screenWidth * 0.8), ViewGroup.LayoutParams.WRAP_CONTENT);
			dlg.getWindow().setContentView(R.layout.dialog_city_picker);
			add_city_picker = (DynamicPicker) dlg.findViewById(R.id.citypicker);
			// The picker gets whatever the static area fields hold at this moment, which is null
			// if the area load has not finished or failed.
			add_city_picker.initData(mStateList, mCityList, mCountry);
			DalrirelTextView add_tag_dialg_no = (DalrirelTextView) dlg.findViewById(R.id.add_tag_dialg_no);
			DalrirelTextView add_tag_dialg_ok = (DalrirelTextView) dlg.findViewById(R.id.add_tag_dialg_ok);
			add_tag_dialg_no.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dlg.dismiss();
				}

			});
			add_tag_dialg_ok.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// toggle input method panel
					((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,
							InputMethodManager.HIDE_NOT_ALWAYS);
					// The picker stays in a field after the dialog closes, so a later save can
					// read its state and city ids.
					bankRegion = add_city_picker.getSelectText();
					Log.d(TAG, bankRegion);
					bankRegionText.setText(bankRegion);
					dlg.dismiss();
				}

			});

			break;
		default:
			break;
		}
	}

	private void loadAreaData() {
		AreaRequest areaRequest = new AreaRequest();
		// On success the states come from the returned country and the city list starts as the
		// first state's cities; either way the loading page is hidden.
		areaRequest.loadCity(1, new IModelResponseComplete<Country>() {
			@Override
			public void onSuccess(Country model, ArrayList<Country> modelAr, String jsonString) {
				mStateList = model.getStates();
				mCityList = model.getStates().get(0).getCities();
				mCountry = model;
				hideLoading(); //隐藏掉loading页面
			}

			@Override
			public void onError(String error_code, String error) {
				MeasureToast.showToast("网络错误");
				hideLoading(); //隐藏掉loading页面
			}
		});
	}

	private boolean isRightEditFormat() {
		// Fields are checked in on-screen order, and only the first failure is reported by toast.
		boolean flag = false;
		if (!MeasureTextUtil.isValidText(name)) {
			MeasureToast.showToast("所填写内容不能为空");
		} else if (!MeasureTextUtil.isValidText(cardid)) {
			MeasureToast.showToast("所填写内容不能为空");
		}else if(cardid.length() <= 4){
			MeasureToast.showToast("卡号太短了");
		}  else if (!MeasureTextUtil.isValidText(bank)) {
			MeasureToast.showToast("所填写内容不能为空");
		} else if (!MeasureTextUtil.isValidText(bankRegion)) {
			MeasureToast.showToast("所填写内容不能为空");
		} else {
			flag = true;
		}
		return flag;
	}

}
